/*
 * Lets the user write a text post and send it to the web service. onCreate reads the pager
 * position from the launching intent, sets up the toolbar with an up arrow, then wires the body
 * field and the floating button. A click checks connectivity, then checks that the body is not
 * empty. An empty body turns the field red and shows an error snackbar. A non-empty body is
 * wrapped in a Post carrying the stored user's name, picture and id, and sent through
 * WebServiceTask. The up arrow, the back key and a server response all end in finishActivity,
 * which reopens MainActivity on the remembered pager position.
 */
package com.valneren.bibleapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.imageutils.AsyncTask;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.parse.SubmitPost;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.utils.NetworkConnectivity;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.bibleapp.view.SnackBarView;
import com.valneren.malayalees.en.R;

public class WritePostActivity extends AppCompatActivity {


    /**
     * Bundle key used both to read the incoming tab position and to hand it back to MainActivity.
     */
    private final String INTENT_EXTRA_PAGER = "pager";
    /**
     * Set to true only after an empty submission is rejected, and never set back to false. From
     * then on, every touch on the field restores its normal background.
     */
    private boolean error = false;
    private EditText inputPost;
    private CoordinatorLayout mCoordinatorLayout;
    private PreferenceManager pref;
    private FloatingActionButton fab;
    /**
     * Stays 0 when the launching intent carries no extras.
     */
    private int pagerPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);


        retrieveExtra();
        // Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setupActionBar();

        // Must be assigned before a click can reach submitPost, which reads the current user from
        // it.
        pref = MyApplication.getInstance().getPreferenceManager();
        initUI();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like back, so it also reopens MainActivity instead of just
        // popping this screen.
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds a short snackbar on the coordinator layout, recolours its text view to the error
     * colour and adds a 24 error icon with padding 8. It needs initUI to have run so
     * mCoordinatorLayout is set.
     */
    public void showSnackbar(String text) {
        SnackBarView sb = SnackBarView.make(mCoordinatorLayout, text, Snackbar.LENGTH_SHORT);

        View sbView = sb.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(sbView.getResources().getColor(R.color.error_color));
        sb.setIconLeft(R.drawable.ic_error_24dp, 24).setIconPadding(8).show();
    }

    private void initUI() {
        inputPost = (EditText) findViewById(R.id.field_body);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        inputPost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (error) {
                    inputPost.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                }
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the text, so an offline click shows only the
                // toast, even for an empty field.
                if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {

                    String postField = inputPost.getText().toString();

                    // Only zero-length text counts as empty, so a body of just spaces is still
                    // submitted.
                    if (isFieldEmpty(postField)) {
                        inputPost.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_error));
                        showSnackbar("Comment Field is Empty");
                        error = true;
                    } else {
                        submitPost(postField);
                    }
                } else
                    Toast.makeText(getApplicationContext(), "You cannot Login, you need connect to the internet", Toast.LENGTH_LONG).show();

            }
        });

    }

    private void submitPost(String postField) {
        // The same SubmitPost object is the client given to the task and its execute parameter.
        // doInBackground runs the request through the first role and parses the reply through the
        // second.
        SubmitPost submitPost = new SubmitPost(Constants.WEB_SERVICE_URL_CREATE_POST, "post");

        Post post = new Post();
        post.setBody(postField);
        post.setAuthor(pref.getUser().getName());
        post.setAuthorPicture(pref.getUser().getPicture());
        post.setUser_id(pref.getUser().getUid());
        submitPost.setPost(post);

        WebServiceTask webServiceTask = new WebServiceTask(submitPost);
        webServiceTask.execute(submitPost);

    }

    /**
     * Tests length alone. For example, "" returns true and " " (length 1) returns false.
     */
    private boolean isFieldEmpty(String postField) {
        if (postField.length() == 0) {
            return true;
        }

        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is redirected to onBackPressed. Repeats
        // from a held key fall through to the default handling.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back never simply pops this activity. It always goes through finishActivity so
        // MainActivity gets the pager position.
        finishActivity();
    }

    /**
     * Starts MainActivity with the pager position in a bundle, finishes this activity, then sets
     * the left-enter and right-out transition. The transition call follows startActivity and
     * finish so it applies to this switch.
     */
    public void finishActivity() {
        Intent goMain = new Intent(this, MainActivity.class);
        Bundle b = new Bundle();
        b.putInt(INTENT_EXTRA_PAGER, getPagerPosition());
        goMain.putExtras(b);
        startActivity(goMain);
        finish();
        overridePendingTransition(R.anim.left_enter, R.anim.right_out);
    }

    public int getPagerPosition() {
        return this.pagerPosition;
    }

    protected void retrieveExtra() {
        // retrieve the extra about the selected tab position
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // getInt yields 0 when the bundle lacks the key.
            pagerPosition = extra.getInt(INTENT_EXTRA_PAGER);
        }
    }


    /**
     * Runs the submit request off the main thread. The reply arrives through an OnGetResult
     * callback rather than the return value, so doInBackground returns null and onPostExecute
     * receives null. The other lifecycle overrides only call super.
     */
    private class WebServiceTask extends AsyncTask<SubmitPost, Integer, String> {
        private Context mContext;
        private SimpleWebServiceMethod mClient;

        /**
         * @param client : the WebServiceMethod to execute
         *               Pre: client != null;
         */
        private WebServiceTask(SimpleWebServiceMethod client) {
            this.mContext = mContext;
            this.mClient = client;
        }


        @Override
        protected String doInBackground(final SubmitPost... params) {
            mClient.executeMethod(new OnGetResult() {
                @Override
                public void getResult(String s1) {
                    String str = params[0].parseResponse(s1);
                    // A null or empty parsed message shows no toast, but the activity is finished
                    // either way.
                    if (str != null && str.length() > 0) {
                        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    }
                    finishActivity();

                }
            });
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
