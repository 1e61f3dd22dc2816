/*
 * Tests the About tab of MainActivity, a PreferenceFragment whose entries are clicked by calling
 * their click listeners directly, with each resulting intent read from the activity's shadow. It
 * checks the version summary, links opened in the app through ExternalLinkActivity, the store link
 * for rating, the profile entry's login rule, and that feedback needs an app able to handle
 * mailto.
 */
package com.valneren.bibleapp.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.activity.ExternalLinkActivity;
import com.valneren.bibleapp.activity.MainActivity;
import com.valneren.bibleapp.activity.ProfileActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.User;
import com.valneren.malayalees.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AboutFragmentTest {
    private MainActivity activity;
    private PreferenceFragment about;

    @Before
    public void openAboutTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        Host.idle(100);
        about = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.preferences_container);
    }

    /**
     * Calls the listener rather than clicking a view; returns null when the click starts no
     * activity, as when only a toast is shown.
     */
    private Intent click(String key) {
        Preference preference = about.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensPrivacyAndWebsiteInTheAppAndRatesInTheStore() {
        assertEquals("2.3", about.findPreference("preference_version").getSummary());
        Intent privacy = click("preference_privacy");
        // The privacy intent is handed to a real ExternalLinkActivity to check its title and the
        // page its WebView loads.
        ExternalLinkActivity page = Robolectric.buildActivity(ExternalLinkActivity.class, privacy).setup().get();
        assertEquals(activity.getString(R.string.action_privacy), page.getSupportActionBar().getTitle());
        assertEquals("http://www.scripture-reader.example/PrivacyPolicy.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The website entry passes its address in the "url" extra.
        assertEquals("http://www.scripture-reader.example/", click("preference_website").getStringExtra("url"));
        Intent rate = click("preference_rate");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valneren.malayalees.en", rate.getDataString());
    }

    @Test
    public void profileNeedsALoginAndFeedbackNeedsAnEmailApp() {
        click("preference_profile");
        // With no stored user, a toast is shown instead of opening the profile.
        assertEquals("you need to login to get your profile", ShadowToast.getTextOfLatestToast());
        // A user marked as logged in must be stored first; the profile intent then carries pager 3
        // and MainActivity finishes.
        User user = new User("Lois", "lois@test.org", "", null);
        user.setUid("7");
        user.setLoggedIn(true);
        MyApplication.getInstance().getPreferenceManager().storeUser(user);
        Intent profile = click("preference_profile");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("pager", 0));
        assertTrue(activity.isFinishing());

        click("preference_feedback");
        // With no activity handling mailto, feedback only shows an error toast.
        assertEquals(activity.getString(R.string.preference_error1), ShadowToast.getTextOfLatestToast());
        // Registering a compose activity with a SENDTO filter for mailto gives the intent
        // somewhere to resolve, so the second click returns it.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        assertEquals("mailto:feedback@scripture-reader.example", click("preference_feedback").getDataString());
    }
}
