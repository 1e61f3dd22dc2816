/*
 * Maps rows of the posts table to Post objects and back by overriding the AbstractDb hooks for
 * table name, primary key and columns. Unlike the alarm and quote mappers, the key is the post_id
 * column, which comes from the Post itself. buildColumns therefore writes that key along with the
 * other fields. loadColumns reads the rows back into a list.
 */
package com.valneren.bibleapp.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.valneren.bibleapp.db.AbstractDb;
import com.valneren.bibleapp.model.Post;

import java.util.ArrayList;

public class PostAccess extends AbstractDb {

    private static final String KEY_ID = "_id";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_POST_BODY = "body";
    private static final String KEY_AUTHOR_NAME = "author";
    private static final String KEY_AUTHOR_PICTURE = "author_picture";
    private static final String KEY_COUNTS = "counts";
    public static final String KEY_CREATED = "created";

    private static final String TABLE_NAME = "posts";

    @Override
    protected String getPrimaryKey() {
        // Posts are keyed by the string post_id, not by the _id column.
        return KEY_POST_ID;
    }

    @Override
    protected String[] getColumns() {
        // The projection has no _id column; a Post is identified only by post_id.
        return new String[]{
                KEY_POST_ID,KEY_POST_BODY,KEY_AUTHOR_NAME,KEY_AUTHOR_PICTURE,
                KEY_COUNTS,KEY_CREATED
        };
    }

    @Override
    protected String getTablename() {
        return TABLE_NAME;
    }

    @Override
    protected Object loadColumns(Cursor crs) {
        // A null or empty cursor gives an empty list rather than null.
        ArrayList<Post> posts = new ArrayList<>();
        if(crs != null && crs.getCount() > 0){
            crs.moveToFirst();
            do{
                Post post = new Post();
                // The post id is read as a string, matching getPrimaryKey.
                post.setId(crs.getString(crs.getColumnIndex(KEY_POST_ID)));
                post.setBody(crs.getString(crs.getColumnIndex(KEY_POST_BODY)));
                post.setAuthor(crs.getString(crs.getColumnIndex(KEY_AUTHOR_NAME)));
                post.setAuthorPicture(crs.getString(crs.getColumnIndex(KEY_AUTHOR_PICTURE)));
                // counts is the only numeric column here and is read with getInt.
                post.setCount(crs.getInt(crs.getColumnIndex(KEY_COUNTS)));
                post.setCreated(crs.getString(crs.getColumnIndex(KEY_CREATED)));
                posts.add(post);
            }while(crs.moveToNext());
        }
       return posts;
    }

    @Override
    protected ContentValues buildColumns(Object object) {
        Post pst = (Post)object;
        ContentValues pstCv = new ContentValues();
        // post_id is put along with the other fields, so every written row carries its own key.
        pstCv.put(KEY_POST_ID,pst.getId());
        pstCv.put(KEY_POST_BODY,pst.getBody());
        pstCv.put(KEY_AUTHOR_NAME,pst.getAuthor());
        pstCv.put(KEY_AUTHOR_PICTURE,pst.getAuthorPicture());
        pstCv.put(KEY_COUNTS,pst.getCount());
        pstCv.put(KEY_CREATED,pst.getCreated());
        return pstCv;
    }
}
