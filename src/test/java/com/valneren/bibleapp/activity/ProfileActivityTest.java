/*
 * Drives ProfileActivity under Robolectric against the server reached through Host, checking what
 * the profile shows and how its edit dialogs, picture upload and sign-out change the stored user.
 * Before each test a new account is registered, given one post, and stored in the app's
 * PreferenceManager; ProfileActivity reads that manager, and the tests read it back after each
 * action. The helpers take the latest AlertDialog, type into its first EditText and press its
 * positive button, so every edit goes through the same dialog path the screen uses.
 */
package com.valneren.bibleapp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.SubmitPost;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.malayalees.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {
    /**
     * Read again after each action to see what the app kept for the user.
     */
    private PreferenceManager pref;
    private User user;

    @Before
    public void signInAUserWithAPost() {
        // The single post submitted below is what lets the first test expect a post count of "1".
        user = Host.registerUser("Priscilla", "pw");
        SubmitPost submit = new SubmitPost(Constants.WEB_SERVICE_URL_CREATE_POST, "post");
        Post post = new Post();
        post.setBody("Pray for the church in Corinth");
        post.setAuthor(user.getName());
        post.setAuthorPicture("");
        post.setUser_id(user.getUid());
        submit.setPost(post);
        Host.call(submit);
        pref = MyApplication.getInstance().getPreferenceManager();
        // Stored last, after the post is sent, so the user is in preferences before any test
        // builds the activity.
        pref.storeUser(user);
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the view itself if it is an EditText, otherwise the first
     * match in child order, or null when the tree holds none; a view that is not a ViewGroup ends
     * the loop at once because the loop condition checks the type on every pass.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Passing null only presses the positive button, for dialogs whose fields the caller fills by
     * id or that have no text field; Host.idle(50) follows the click so the work it starts can run
     * before the caller checks results.
     */
    private static void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            // Text must be null for a dialog without an EditText, since firstEditText would return
            // null and this call would throw.
            firstEditText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
    }

    @Test
    public void showsTheUserAndEditsTheNameOnTheServer() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(user.getName(), text(activity, R.id.name_title));
        assertEquals(user.getEmail(), text(activity, R.id.email_title));
        // The post count depends on the server's answer, so it is waited for rather than asserted
        // right after setup.
        Host.waitUntil("the post count", () -> "1".equals(text(activity, R.id.post_no)));

        activity.findViewById(R.id.name_view).performClick();
        confirm("Priscilla Aquila");
        // The new name is read from preferences once the server's reply has been handled; the uid
        // check shows the same account was updated, not replaced.
        Host.waitUntil("the server's user", () -> "Priscilla Aquila".equals(pref.getUser().getName()));
        assertEquals(user.getUid(), pref.getUser().getUid());

        // A second account owns this email, so the email edit below collides with an existing
        // address and the server refuses it.
        User other = Host.registerUser("Aquila", "pw");
        activity.findViewById(R.id.email_view).performClick();
        confirm(other.getEmail());
        Host.waitUntil("the server's message",
                () -> "Sorry, this email already existed".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.password_view).performClick();
        // This dialog holds two password fields, so both are filled by id here and confirm gets
        // null so it only presses the button.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password)).setText("one");
        ((EditText) password.findViewById(R.id.confirm_password)).setText("two");
        confirm(null);
        // Mismatched passwords are rejected without a server answer: the toast is asserted right
        // after confirm, with no wait.
        assertEquals("Make sure your password is correct", ShadowToast.getTextOfLatestToast());
        // keys other than back, such as volume, are left to the system
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void uploadsANewPictureThatTheProfileThenShows() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.btn_change_image).performClick();
        // Host.pickAndCropPicture supplies the image; the ok button of the dialog that follows
        // starts the upload.
        Host.pickAndCropPicture(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The stored picture becomes an address under Constants.DOWNLOAD_IMAGE_URL only once the
        // upload has been answered.
        Host.waitUntil("the new picture on the server",
                () -> pref.getUser().getPicture().startsWith(Constants.DOWNLOAD_IMAGE_URL));

        // A freshly built instance shows the new picture is taken from the stored user, not kept
        // from the first activity's views.
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ImageView picture = reopened.findViewById(R.id.image_view);
        Host.waitUntil("the picture loaded by ImageFetcher", () -> picture.getDrawable() != null);
    }

    @Test
    public void signOutForgetsTheUser() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.sign_out_view).performClick();
        // Sign-out goes through a confirm dialog; afterwards preferences hold no user and
        // MainActivity is the next activity started.
        confirm(null);
        assertFalse(pref.isLoggedIn());
        assertNull(pref.getUser());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
