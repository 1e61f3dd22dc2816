/*
 * Shows the about screen by inflating fragment_about and placing a preference list from
 * about_preference into its preferences_container. The nested PreferenceFragment attaches a click
 * handler to each entry. Profile opens ProfileActivity with the extra pager set to 3 and finishes
 * the host when the user is logged in, and otherwise shows a toast. Rate opens a store page
 * through ACTION_VIEW, and feedback opens a mail composer only if some app resolves it. Privacy
 * and website open pages through ExternalLinkActivity. Every handler returns false.
 */
package com.valneren.bibleapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valneren.bibleapp.activity.ExternalLinkActivity;
import com.valneren.bibleapp.activity.ProfileActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.malayalees.en.R;

public class AboutFragment extends Fragment
{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The platform FragmentManager is needed because PreferenceFragment is a framework
        // fragment, not a support one. The commit runs asynchronously, so the layout returned
        // below is attached before the container is looked up.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.preferences_container, new MyPreferenceFragment()).commit();

        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    public static class MyPreferenceFragment extends PreferenceFragment
    {

        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.about_preference);

            // findPreference returns null for a key absent from about_preference, and each result
            // is dereferenced below, so these keys must match the XML.
            final Preference profilePref = findPreference("preference_profile");
            final Preference ratePref = findPreference("preference_rate");
            final Preference feedbackPref = findPreference("preference_feedback");
            final Preference privacyPref = findPreference("preference_privacy");
            final Preference websitePref = findPreference("preference_website");
            final Preference versionPref = findPreference("preference_version");
            // The summary is fixed text rather than read from package info.
            versionPref.setSummary("2.3");
            profilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {

                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Login state comes from the application-wide preference manager.
                    if (MyApplication.getInstance().getPreferenceManager().isLoggedIn())
                    {
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("pager",3);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing the host means back from the profile screen does not return
                        // here.
                        getActivity().finish();

                    } else
                    {
                        Toast.makeText(getActivity(), "you need to login to get your profile", Toast.LENGTH_LONG).show();
                    }

                    // Returning false leaves the default preference click handling to run as well.
                    return false;
                }
            });
            ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valneren.malayalees.en"));
                    startActivity(intent);

                    return false;
                }
            });

            feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@scripture-reader.example"));
                    boolean emailAppAvailable = false;
                    // resolveActivityInfo returns null when no installed activity accepts the
                    // mailto intent. Checking first avoids the ActivityNotFoundException that
                    // startActivity would throw.
                    if (emailIntent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null)
                        emailAppAvailable = true;

                    if (emailAppAvailable)
                    {
                        startActivity(emailIntent);
                    } else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.preference_error1), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });


            privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The screen title comes from a string resource, and
                    // ExternalLinkActivity.launch loads the given page.
                    ExternalLinkActivity.launch(getActivity(), getString(R.string.action_privacy), "http://www.scripture-reader.example/PrivacyPolicy.html");
                    return false;
                }
            });

            websitePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    ExternalLinkActivity.launch(getActivity(), getString(R.string.action_website), "http://www.scripture-reader.example/");
                    return false;
                }
            });

        }
    }

}
