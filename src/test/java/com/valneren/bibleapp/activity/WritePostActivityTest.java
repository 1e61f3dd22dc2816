/*
 * Tests WritePostActivity: a signed-in user's post is sent to the server, after which the screen
 * returns to MainActivity with the pager value it was opened with, while an empty body or a
 * missing network stops the send. The sent post is then read back through GetUserPosts to confirm
 * its body, author and picture reached the server. open builds every instance with the pager extra
 * set to 2.
 */
package com.valneren.bibleapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.GetUserPosts;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WritePostActivityTest {

    @Test
    public void sendsThePostAndGoesBackToThePrayerTab() throws Exception {
        User user = Host.registerUser("Ruth", "secret");
        // The user stored here is who the post is credited to.
        MyApplication.getInstance().getPreferenceManager().storeUser(user);

        WritePostActivity activity = open();
        // nanoTime makes the body unique so the read-back compares against this run's post.
        String body = "Please pray for my exam " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.field_body)).setText(body);
        activity.findViewById(R.id.fab).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable it captures.
        Intent[] next = new Intent[1];
        Host.waitUntil("MainActivity started", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The pager value given in open comes back unchanged; the default of -1 would show the
        // extra missing.
        assertEquals(2, next[0].getIntExtra("pager", -1));
        assertEquals("Post created successfully", ShadowToast.getTextOfLatestToast());

        GetUserPosts mine = new GetUserPosts(
                "http://api.example/BibleAppProject/BibleEnglish/index/index.php/user/posts/" + user.getUid(), "get");
        // getObj()[0] holds the user's posts; the account was registered in this test and has only
        // this post, so get(0) is it.
        Post post = ((List<Post>) mine.parseResponse(Host.call(mine)).getObj()[0]).get(0);
        assertEquals(body, post.getBody());
        assertEquals("Ruth", post.getAuthor());
        // The post carries the user's stored picture as its author picture.
        assertEquals(user.getPicture(), post.getAuthorPicture());
    }

    @Test
    public void emptyBodyOrNoNetworkSendsNothing() throws Exception {
        WritePostActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        Host.idle(500);
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        // The empty-body check comes first: it fires while the network is still up.
        assertEquals("Comment Field is Empty", snackbar.getText().toString());

        // With the network cleared, a non-empty body gets the connection toast and no next
        // activity is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.field_body)).setText("Amen");
        activity.findViewById(R.id.fab).performClick();
        Host.idle(1500);
        assertEquals("You cannot Login, you need connect to the internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static WritePostActivity open() {
        // The pager value set here is the one the first test expects handed back to MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class).putExtra("pager", 2);
        return Robolectric.buildActivity(WritePostActivity.class, intent).setup().get();
    }
}
