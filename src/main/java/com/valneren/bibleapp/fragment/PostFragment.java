/*
 * Shows the posts table as a list sorted on the created column, highest first. Each onResume reads
 * it again through PostAccess and replaces the adapter, and getView fills author, body, creation
 * text and count into an item_post row.
 */
package com.valneren.bibleapp.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneren.bibleapp.access.PostAccess;
import com.valneren.bibleapp.model.Post;
import com.valneren.malayalees.en.R;

import java.util.List;

/**
 * Lists the prayer posts table, newest first, read again each time the page is shown.
 */
public class PostFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The query sorts on the created column, with " DESC" putting the highest value first.
        List<Post> posts = (List) new PostAccess().selectAll(PostAccess.KEY_CREATED + " DESC");
        setListAdapter(new ArrayAdapter<Post>(getActivity(), R.layout.item_post, R.id.post_body, posts) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView first puts the item's toString into post_body, and setText below
                // replaces it with the body.
                View view = super.getView(position, convertView, parent);
                Post post = getItem(position);
                ((TextView) view.findViewById(R.id.post_author)).setText(post.getAuthor());
                ((TextView) view.findViewById(R.id.post_body)).setText(post.getBody());
                ((TextView) view.findViewById(R.id.post_created)).setText(post.getCreated());
                ((TextView) view.findViewById(R.id.post_count)).setText(String.valueOf(post.getCount()));
                return view;
            }
        });
    }
}
