package com.valneren.bibleapp.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.access.PostAccess;
import com.valneren.bibleapp.activity.MainActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.fragment.PostFragment;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.parse.SubmitPost;
import com.valneren.bibleapp.service.DownloadPosts;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent change = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

    @Test
    public void downloadsAPostThatPostFragmentLists() throws Exception {
        String body = "Pray for rain " + System.nanoTime();
        Post post = new Post();
        post.setBody(body);
        post.setAuthor("Anna");
        post.setAuthorPicture("");
        SubmitPost submit = new SubmitPost(Constants.WEB_SERVICE_URL_CREATE_POST, "post");
        submit.setPost(post);
        Host.call(submit);

        MyApplication.sqLiteDatabase = null;
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.startNextService() instanceof DownloadPosts);
        Host.waitUntil("post stored", () -> find(posts(), body) >= 0);

        Intent prayer = new Intent(app, MainActivity.class).putExtra("pager", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, prayer).setup().get();
        PostFragment page = Host.listPage(main, PostFragment.class);
        assertEquals(posts().size(), page.getListAdapter().getCount());
        View row = null;
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            if (body.equals(((Post) page.getListAdapter().getItem(i)).getBody())) row = Host.row(page, i);
        }
        assertEquals("Anna", ((TextView) row.findViewById(R.id.post_author)).getText().toString());
        assertEquals(body, ((TextView) row.findViewById(R.id.post_body)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.post_count)).getText().toString());
    }

    @Test
    public void startsNothingOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @SuppressWarnings("unchecked")
    private static List<Post> posts() {
        return MyApplication.sqLiteDatabase == null ? new java.util.ArrayList<>() : (List<Post>) new PostAccess().selectAll("_id");
    }

    private static int find(List<Post> posts, String body) {
        for (int i = 0; i < posts.size(); i++) if (body.equals(posts.get(i).getBody())) return i;
        return -1;
    }
}
