/*
 * Robolectric tests of the main screen: the four tab titles, the FAB's visibility on each tab, and
 * the sign-in sheet opened from the Prayer tab's FAB. The sign-in tests first register a fresh
 * user on the web service through Host and then sign in with its email. On success, MainActivity
 * finishes, WritePostActivity is requested and the user is stored in preferences. The failure test
 * checks each toast in turn and that no login is stored.
 */
package com.valneren.bibleapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.service.QuoteNotification;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheFourTabsWithTheFabOnAlarmAndPrayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the activity requests the QuoteNotification service, which Robolectric records
        // but does not run.
        assertEquals(QuoteNotification.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Setup has already opened the shared database.
        assertTrue(MyApplication.sqLiteDatabase.isOpen());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Quotes", "Alarm", "Prayer", "About"};
        // The FAB shows only on Alarm and Prayer, at the same index as the titles.
        int[] fab = {View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textTab)).getText().toString());
            tabs.getTabAt(i).select();
            // Half a second of real time lets the tab change and its callbacks settle before the
            // FAB is read.
            Host.idle(500);
            // The title serves as the assertion message, naming the tab that failed.
            assertEquals(titles[i], fab[i], activity.findViewById(R.id.fab).getVisibility());
        }
    }

    /** Opens the Prayer tab and taps its FAB while logged out: the sign-in sheet. */
    private static Dialog openSignInSheet(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        activity.findViewById(R.id.fab).performClick();
        // The most recent dialog is the sheet that the click just showed.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        return sheet;
    }

    private static void signIn(Dialog sheet, String email, String password) {
        ((EditText) sheet.findViewById(R.id.email)).setText(email);
        ((EditText) sheet.findViewById(R.id.password)).setText(password);
        sheet.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void signsInAndOpensThePostScreen() {
        User user = Host.registerUser("Lydia", "pw1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the button's progress run ends before the server has answered
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // Stopping Volley's queue holds the login request back, so the button's ten 150 ms steps
        // can finish first.
        queue.stop();
        signIn(openSignInSheet(activity), user.getEmail(), "pw1");
        // Advancing the looper 2 seconds passes the 1.5 seconds the progress run takes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Restarting the queue sends the held request, and the server's answer then arrives in
        // real time.
        queue.start();

        // Polls the looper in real time until handling the login answer finishes the activity.
        Host.waitUntil("the post screen", activity::isFinishing);
        assertEquals(WritePostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager pref = MyApplication.getInstance().getPreferenceManager();
        assertTrue(pref.isLoggedIn());
        // The stored uid must match the one the server returned at registration.
        assertEquals(user.getUid(), pref.getUser().getUid());
    }

    @Test
    public void signInRejectsEmptyFieldsBadEmailWrongPasswordAndNoNetwork() {
        User user = Host.registerUser("Lydia", "pw1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = openSignInSheet(activity);
        // Empty fields are refused before any request is made.
        signIn(sheet, "", "");
        assertEquals("Email and password cannot be empty.", ShadowToast.getTextOfLatestToast());
        signIn(sheet, "not-an-email", "pw1");
        assertEquals("Email is invalid.", ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, whose message arrives asynchronously, hence the
        // wait instead of a direct assert.
        signIn(sheet, user.getEmail(), "wrong");
        Host.waitUntil("the server's message",
                () -> "Login credentials are incorrect. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, valid credentials are refused at once with the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn(sheet, user.getEmail(), "pw1");
        assertEquals("You cannot login, you need connect to the internet", ShadowToast.getTextOfLatestToast());
        // After all four refusals nothing is logged in and the main screen stays open.
        assertFalse(MyApplication.getInstance().getPreferenceManager().isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
