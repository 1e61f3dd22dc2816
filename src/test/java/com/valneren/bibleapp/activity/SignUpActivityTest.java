/*
 * Tests SignUpActivity under Robolectric: picture upload, the order of its form checks, and a full
 * sign-up that stores the new user and moves on to writing a post. Each test builds the activity
 * after granting read-storage permission, fills the four fields and presses sign up through fill,
 * then reads the outcome from snackbars, the activity's fileUrl field and the app's
 * PreferenceManager. The checks are driven in a fixed order, each call fixing just the error
 * before it so the next message appears.
 */
package com.valneren.bibleapp.activity;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.User;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpActivityTest {

    private SignUpActivity open() {
        // Granted before the activity is built, so the screen starts with storage already
        // readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /**
     * Sets all four fields on every call and then submits, so no value from an earlier call
     * carries over.
     */
    private void fill(SignUpActivity activity, String name, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.full_name)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(confirm);
        activity.findViewById(R.id.btn_sign_up).performClick();
    }

    private void expectSnackbar(SignUpActivity activity, String text) {
        // Snackbars appear after the button's work runs, so Host.showsSnackbar is polled for the
        // exact text.
        Host.waitUntil("snackbar " + text, () -> Host.showsSnackbar(activity, text));
    }

    @Test
    public void signsUpWithAnUploadedPicture() throws Exception {
        SignUpActivity activity = open();
        activity.findViewById(R.id.upload_layout).performClick();
        Host.pickAndCropPicture(activity);

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        // fileUrl holds the uploaded picture's address and stays null until the upload is
        // answered.
        Host.waitUntil("the upload", () -> activity.fileUrl != null);
        assertTrue(activity.fileUrl.startsWith("http://api.example/BibleAppProject/user_picture/"));
        // Pressing text_result is expected to leave the chosen picture on profile_pic.
        confirm.findViewById(R.id.text_result).performClick();
        assertNotNull(((ImageView) activity.findViewById(R.id.profile_pic)).getDrawable());

        // nanoTime keeps the email unique on a shared server, since a reused address is refused as
        // already existing.
        String email = "u" + System.nanoTime() + "@test.org";
        fill(activity, "Ruth", email, "secret", "secret");
        Host.waitUntil("the post screen", () -> activity.isFinishing());
        assertEquals(WritePostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User stored = MyApplication.getInstance().getPreferenceManager().getUser();
        assertEquals(email, stored.getEmail());
        // The picture stored with the new user is the same address the upload produced.
        assertEquals(activity.fileUrl, stored.getPicture());
        assertTrue(MyApplication.getInstance().getPreferenceManager().isLoggedIn());
    }

    @Test
    public void checksFieldsThenPictureThenPasswordsThenEmailThenServer() {
        SignUpActivity activity = open();
        // An empty email trips the first check; each later call changes one thing to reach the
        // next message: no picture, then different passwords, then an email with no @ sign, all
        // before any server call.
        fill(activity, "Ruth", "", "secret", "secret");
        expectSnackbar(activity, "Make sure you enter all the info!");
        fill(activity, "Ruth", "bad", "secret", "other");
        expectSnackbar(activity, "make sure to upload your picture!");
        // Assigning fileUrl directly passes the picture check without an upload.
        activity.fileUrl = "http://api.example/BibleAppProject/user_picture/none.png";
        fill(activity, "Ruth", "bad", "secret", "other");
        expectSnackbar(activity, "Make sure the confirm password and password are correct!");
        fill(activity, "Ruth", "bad", "secret", "secret");
        expectSnackbar(activity, "Make sure your email content email symbol!");

        User taken = Host.registerUser("Naomi", "pw");
        // the button's progress run ends before the server has answered
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // Stopping the queue keeps the request unsent while two seconds of main-looper time pass;
        // restarting it lets the reply arrive only after that.
        queue.stop();
        fill(activity, "Ruth", taken.getEmail(), "secret", "secret");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        queue.start();
        expectSnackbar(activity, "Sorry, this email already existed");
        // A refused email leaves the user on the sign-up screen.
        assertTrue(!activity.isFinishing());
    }
}
