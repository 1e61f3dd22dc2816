/*
 * Builds the app's main screen. Once the local database is open, and restored in the background
 * when needed, initUI fills a four-page pager (quotes, alarms, posts, about) tied to tabs. It also
 * sets up a floating button whose icon and action follow the selected tab, and banner and
 * interstitial ads. On the posts tab a signed-out user gets a bottom-sheet sign-in form; a valid
 * entry sends a login request through WebServiceTask. The sign-in button's progress run and the
 * server's answer meet in onComplete, which either reports errorMsg or opens the post editor. fab
 * and adView stay null until initUI runs, so the connectivity receiver and lifecycle methods check
 * them first.
 */
package com.valneren.bibleapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.fragment.AboutFragment;
import com.valneren.bibleapp.fragment.AlarmFragment;
import com.valneren.bibleapp.fragment.PostFragment;
import com.valneren.bibleapp.fragment.QuoteFragment;
import com.valneren.bibleapp.imageutils.Utils;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.GetUser;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.service.QuoteNotification;
import com.valneren.bibleapp.utils.ConvertUtils;
import com.valneren.bibleapp.utils.NetworkConnectivity;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.bibleapp.utils.ProgressGenerator;
import com.valneren.bibleapp.view.SnackBarView;
import com.valneren.malayalees.en.R;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four-tab pager and the sign-in sheet; as ProgressGenerator's listener it receives
 * onComplete when the sign-in button's progress run ends and, once the server has answered, acts
 * on isError and errorMsg.
 */
public class MainActivity extends AppCompatActivity implements ProgressGenerator.OnCompleteListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String INTENT_EXTRA_PAGER = "pager";
    public PreferenceManager pref;
    /**
     * Set once a validation check in submitUser has flagged a field; while it is true, touching
     * either field puts its normal background back.
     */
    boolean error = false;
    public String errorMsg = "";
    /**
     * Holds the response's error flag: true means sign-in failed and onComplete shows errorMsg,
     * false means the user was stored and the post screen opens.
     */
    public boolean isError = true;
    /**
     * Set by the server's answer and by the end of the button's progress run; onComplete acts
     * once both are set.
     */
    private boolean isAnswered, isProgressDone;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private FloatingActionButton fab;
    private CoordinatorLayout mCoordinatorLayout;
    private ViewPagerAdapter adapter;
    private InterstitialAd adInterstitial;
    private AdView adView;
    private BottomSheetDialog bottomSheetAddDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    private ActionProcessButton signIn;
    /**
     * Its listener is this activity, so the end of each run calls onComplete; after a failed
     * sign-in onComplete replaces it, and the next attempt starts the new instance.
     */
    private ProgressGenerator progressGenerator = new ProgressGenerator(this);
    /**
     * Fires on every connectivity change while registered, not only when the network returns, so
     * each event with a network reloads both ads through setupAdView.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fab is null until initUI runs, for example while RestoreDatabaseTask is still
            // restoring, so early events do nothing.
            if (fab != null) {
                if (!NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                    // With no network the button's bottom margin is 16dp.
                    marginParams.setMargins(0, 0, ConvertUtils.dpToPx(MainActivity.this, 16), ConvertUtils.dpToPx(MainActivity.this, 16));
                    fab.setLayoutParams(marginParams);
                } else {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                    // With a network the bottom margin becomes 64dp, and the ads are requested
                    // again below.
                    marginParams.setMargins(0, 0, ConvertUtils.dpToPx(MainActivity.this, 16), ConvertUtils.dpToPx(MainActivity.this, 64));
                    fab.setLayoutParams(marginParams);
                    setupAdView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.enableStrictMode();
        // Started on every creation of this activity, not only the first.
        startService(new Intent(this, QuoteNotification.class));
        MyApplication.getInstance().openDatabase(this);
        pref = MyApplication.getInstance().getPreferenceManager();
        checkDbAndContinue();
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "start the receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered in onStart and unregistered in onStop, so a pause without a stop keeps it.
        registerReceiver(networkReceiver, intentFilter);

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "destroy the receiver");
        // adView is null until initUI has run, so a destroy during a restore skips it; onPause and
        // onResume check it for the same reason.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "pause the receiver");
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver isn't registered; the catch only logs that
            // and lets onStop finish.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            Log.e("hgc", e.toString());
        }
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Runs on the main thread once the database is ready, called straight from checkDbAndContinue
     * or from RestoreDatabaseTask.onPostExecute. Fragments are added in the order the tab icons,
     * page titles and button logic assume: 0 quotes, 1 alarms, 2 posts, 3 about.
     */
    private void initUI() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Starts hidden; the page listener below fades it in only on positions 1 and 2.
        fab.setVisibility(View.INVISIBLE);
        setupAdView();
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_coordinator_layout);

        mViewPager = (ViewPager) findViewById(R.id.body_container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        adapter.addFragment(new QuoteFragment());
        adapter.addFragment(new AlarmFragment());
        adapter.addFragment(new PostFragment());
        adapter.addFragment(new AboutFragment());
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages 1 and 2 use the button; 0 and 3 fade it out through hideFabAnimation.
                if (position == 2 || position == 1) {
                    showFabAnimation();

                } else {
                    hideFabAnimation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs 0 and 3 change nothing here; the page listener already hides the button on them.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each branch sets its page's icon and click action.
                if (tab.getPosition() == 1) {
                    fab.setImageResource(R.drawable.ic_access_alarm_black_24dp);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNewAddActivity(AddAlarmActivity.class);
                        }
                    });
                } else if (tab.getPosition() == 2) {
                    fab.setImageResource(R.drawable.ic_create_24dp);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A signed-in user goes straight to the editor; otherwise a new
                            // sign-in sheet is built, shown and expanded fully.
                            if (pref.isLoggedIn()) {
                                openNewAddActivity(WritePostActivity.class);
                            } else {
                                showBottomSheetDialog(MainActivity.this);
                                bottomSheetAddDialog.show();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }

                        }
                    });
                }
            }
        });
        setupTabIcons();
        // getInt returns 0 when the key is absent, so such an extra lands on the first tab;
        // openNewAddActivity writes this key with the page it left from.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d(TAG, "" + extras.getInt(INTENT_EXTRA_PAGER));
            mViewPager.setCurrentItem(extras.getInt(INTENT_EXTRA_PAGER));
        }
    }

    /**
     * Called from initUI and again on every connectivity event that finds a network. Each call
     * initializes MobileAds, finds the banner again and loads a new request into it. It also
     * creates and loads a new interstitial that replaces the previous field.
     */
    private void setupAdView() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //For Banner AD
        adView = (AdView) findViewById(R.id.lnAd);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        //For Interstitial AD
        adInterstitial = new InterstitialAd(this);
        adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adItRequest = new AdRequest.Builder().build();
        adInterstitial.loadAd(adItRequest);
    }

    /**
     * Stores the current page index under the key initUI reads, then finishes this activity, so it
     * leaves the back stack and must be started again to show the tabs.
     */
    private void openNewAddActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_EXTRA_PAGER, mViewPager.getCurrentItem());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Gives each of the four tabs its own inflated tab_icon view with text and icon.
     * getTabAt(0..3) relies on setupWithViewPager having already made one tab per adapter page, so
     * this must follow it. These texts differ from getPageTitle's, e.g. "Quotes" versus "Quote".
     */
    private void setupTabIcons() {
        View one = LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
        TextView textOne = (TextView) one.findViewById(R.id.textTab);
        ImageView imgOne = (ImageView) one
                .findViewById(R.id.imgTab);
        textOne.setText("Quotes");
        imgOne.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_format_quote_24dp));
        tabLayout.getTabAt(0).setCustomView(one);

        View two = LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
        TextView textTwo = (TextView) two.findViewById(R.id.textTab);
        ImageView imgTwo = (ImageView) two
                .findViewById(R.id.imgTab);
        textTwo.setText("Alarm");
        imgTwo.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_access_alarm_black_24dp));
        tabLayout.getTabAt(1).setCustomView(two);

        View three = LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
        TextView textThree = (TextView) three.findViewById(R.id.textTab);
        ImageView imgThree = (ImageView) three
                .findViewById(R.id.imgTab);
        textThree.setText("Prayer");
        imgThree.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_prayer_24dp));
        tabLayout.getTabAt(2).setCustomView(three);

        View four = LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
        TextView textFour = (TextView) four.findViewById(R.id.textTab);
        ImageView imgFour = (ImageView) four
                .findViewById(R.id.imgTab);
        textFour.setText("About");
        imgFour.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_info_outline_24dp));
        tabLayout.getTabAt(3).setCustomView(four);
    }

    /**
     * Builds a fresh dialog, fields and sign-in button on each call, so listeners from an earlier
     * sheet go with it; submitUser must run after signIn is found here.
     */
    public void showBottomSheetDialog(Context mContext) {
        bottomSheetAddDialog = new BottomSheetDialog(mContext);
        View sheetView = getLayoutInflater().inflate(R.layout.sign_in_dialog, null);
        TextView goToSignUP = (TextView) sheetView.findViewById(R.id.go_sign_up);
        EditText emailInput = (EditText) sheetView.findViewById(R.id.email);
        EditText passwordInput = (EditText) sheetView.findViewById(R.id.password);
        signIn = (ActionProcessButton) sheetView.findViewById(R.id.btnSignIn);
        goToSignUP.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Sign-up also needs the network; the sheet is dismissed before openNewAddActivity
                // finishes this activity.
                if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
                    bottomSheetAddDialog.dismiss();
                    openNewAddActivity(SignUpActivity.class);
                } else {
                    Toast.makeText(getApplicationContext(), "You cannot login, you need connect to the internet", Toast.LENGTH_LONG).show();

                }
            }
        });
        emailInput.setOnTouchListener(new View.OnTouchListener()

        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText, so focus and cursor handling
                // still happen.
                if (error) {
                    emailInput.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                }
                return false;
            }
        });
        passwordInput.setOnTouchListener(new View.OnTouchListener()

        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (error) {
                    passwordInput.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                }
                return false;
            }
        });
        submitUser(emailInput, passwordInput);
        bottomSheetAddDialog.setContentView(sheetView);
        // sheetView has a parent only after setContentView, which is why the behavior is looked up
        // after it; setHideable(false) stops a downward swipe from hiding the sheet.
        bottomSheetBehavior =
                BottomSheetBehavior.from((View) sheetView.getParent());
        bottomSheetBehavior.setHideable(false);
    }

    /**
     * On each click the checks run in order (network, both fields empty, email format), and only
     * the first that fails is reported.
     */
    private void submitUser(EditText emailInput, EditText passwordInput) {
        signIn.setMode(ActionProcessButton.Mode.ENDLESS);
        signIn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
                            String email = emailInput.getText().toString();
                            String password = passwordInput.getText().toString();

                            // Only both-empty is caught here; an empty email with a password
                            // filled in falls through to the User.isEmailValid check.
                            if (email.length() == 0 && password.length() == 0) {
                                emailInput.setBackground(getResources().getDrawable(
                                        R.drawable.bg_edit_text_error
                                ));
                                passwordInput.setBackground(getResources().getDrawable(
                                        R.drawable.bg_edit_text_error
                                ));
                                emailInput.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.shake));
                                passwordInput.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.shake));
                                error = true;
                                Toast.makeText(getApplicationContext(), "Email and password cannot be empty.", Toast.LENGTH_LONG).show();
                            } else if (!User.isEmailValid(email)) {
                                emailInput.setBackground(getResources().getDrawable(
                                        R.drawable.bg_edit_text_error
                                ));
                                emailInput.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.shake));
                                error = true;
                                Toast.makeText(getApplicationContext(), "Email is invalid.", Toast.LENGTH_LONG).show();
                            } else {
                                signInUser(email, password);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "You cannot login, you need connect to the internet", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * The same GetUser object is the client the task calls and the parameter whose parseResponse
     * reads the answer. It carries the credentials in its user field, with the URL constant and
     * "post".
     */
    private void signInUser(String email, String password) {
        GetUser getUser = new GetUser(Constants.WEB_SERVICE_URL_LOGIN_USER, "post");
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        getUser.user = user;


        WebServiceTask webServiceTask = new WebServiceTask(getUser);
        webServiceTask.execute(getUser);

    }

    /**
     * The progress shown on the button comes from progressGenerator; once it has ended and the
     * server has answered, onComplete reads the isError and errorMsg that getResult has written.
     */
    private class WebServiceTask extends com.valneren.bibleapp.imageutils.AsyncTask<GetUser, Integer, String> {

        private Context mContext;
        private SimpleWebServiceMethod mClient;

        /**
         * client is kept as mClient and called by doInBackground.
         */
        private WebServiceTask(SimpleWebServiceMethod client) {
            mContext = mContext;
            mClient = client;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Starts the button's progress animation; onComplete acts once it has ended and the
            // server has answered.
            isAnswered = false;
            isProgressDone = false;
            progressGenerator.start(signIn);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Sets the button to the first reported value.
            signIn.setProgress(values[0]);
            Log.d(TAG, values[0] + "hello");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(final GetUser... params) {
            // executeMethod takes a callback, so the login result arrives through getResult rather
            // than through this method's return value; the null returned below is what
            // onPostExecute receives.
            mClient.executeMethod(new OnGetResult() {
                @Override
                public void getResult(String result) {

                    // A null parse gives errorMsg "Error". Otherwise the first element of getObj()
                    // is read as the User on success or as the message string on failure.
                    final Response res = params[0].parseResponse(result);
                    if (res != null) {
                        if (!res.isError()) {
                            isError = res.isError();
                            pref.storeUser((User) res.getObj()[0]);

                        } else {
                            isError = res.isError();
                            errorMsg = (String) res.getObj()[0];
                        }
                    } else {
                        isError = true;
                        errorMsg = "Error";
                    }
                    // Whichever of the answer and the progress run finishes last triggers the full
                    // onComplete. If the progress already ended, the call is made here; if not,
                    // its own end will find isAnswered set.
                    isAnswered = true;
                    if (isProgressDone) {
                        onComplete();
                    }
                }
            });

            return null;

        }
    }

    /**
     * Needs mCoordinatorLayout, so it works only after initUI. The text is recolored with
     * error_color and an error icon is set on the left, sized 24 with padding 8 in SnackBarView's
     * units.
     */
    public void showSnackbar(String message) {
        SnackBarView snackBar = SnackBarView.make(mCoordinatorLayout, message, Snackbar.LENGTH_SHORT);
        View snackBarView = snackBar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(snackBarView.getResources().getColor(R.color.error_color));

        snackBar
                .setIconLeft(R.drawable.ic_error_24dp, 24)
                .setIconPadding(8)
                .show();
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * List order is page order; getItem reads it by position.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private Context mContext;

        public ViewPagerAdapter(FragmentManager manager, Context context) {
            super(manager);
            this.mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public int getCount() {
            // Fixed at 4 rather than the list's size, so four addFragment calls must come before
            // the pager asks for pages, or getItem would run past the list's end.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone whenever notifyDataSetChanged
            // is called, so it rebuilds them all.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";

            // Position 3 has no case and falls to default, giving "Option".
            switch (position) {
                case 0:
                    tabTitle = "Quote";
                    break;
                case 1:
                    tabTitle = "Alarm";
                    break;
                case 2:
                    tabTitle = "Prayer";
                    break;
                default:
                    tabTitle = "Option";
            }
            return tabTitle;
        }
    }

    /**
     * restoreDatabase runs on a worker thread, then onPostExecute builds the UI on the main
     * thread, so the tabs appear only after the restore ends.
     */
    private class RestoreDatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            MyApplication.getInstance().restoreDatabase();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // An exception from initUI is printed and not rethrown.
                initUI();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void hideFabAnimation() {
        // Moves up 5 pixels while fading to alpha 0, and is set INVISIBLE when the animation ends.
        fab.animate()
                .translationY(-5)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void showFabAnimation() {
        // Runs from INVISIBLE or mid-hide (still VISIBLE but fading), so switching between tabs 1
        // and 2 doesn't replay a finished fade-in.
        if (fab.getVisibility() == View.INVISIBLE || fab.getAlpha() < 1.0f) {
            // Made VISIBLE at alpha 0 first, so the fade always starts from transparent, also when
            // a hide was still running.
            fab.setVisibility(View.VISIBLE);
            fab.setAlpha(0.0f);

            fab.animate()
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fab.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void checkDbAndContinue() {
        // Picks the path: restore first through RestoreDatabaseTask, or build the UI now.
        if (MyApplication.getInstance().isRestoreRequired()) {
            new RestoreDatabaseTask().execute();
            Log.e(TAG, "restore");
        } else {
            Log.e(TAG, "don't restore");
            initUI();
        }

    }

    @Override
    public void onComplete() {
        isProgressDone = true;
        if (!isAnswered) {
            return;
        }
        if (isError) {
            // After a failure the button's mode, label and color are reset and a new generator
            // serves the next try.
            progressGenerator = new ProgressGenerator(this);
            signIn.setMode(ActionProcessButton.Mode.ENDLESS);
            signIn.setText("Sign In");
            signIn.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

        } else {
            // On success pref already holds the User stored in getResult; the sheet closes, then
            // the editor opens and this activity finishes.
            bottomSheetAddDialog.dismiss();
            openNewAddActivity(WritePostActivity.class);
        }
    }

    /**
     * Builds root/MyPersonalAppFolder/log/logcat<current millis>.txt. mkdir makes one level at a
     * time, so the folder is made before its log child. logcat -f runs as a separate process
     * writing to that file, and an IOException from exec is only printed.
     */
    public void saveLogcatToFile() {

        File root = android.os.Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/MyPersonalAppFolder");
        File file = new File(dir + "/log");
        File logFile = new File(file, "logcat" + System.currentTimeMillis() + ".txt");
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!file.exists()) {
            file.mkdir();
        }
        Log.d(TAG, logFile.toString());
        try {
            Runtime.getRuntime().exec("logcat -f " + logFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
