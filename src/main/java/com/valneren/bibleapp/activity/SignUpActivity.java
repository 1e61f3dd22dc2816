/*
 * Runs the sign-up screen, which collects a name, email, password, confirmation and profile
 * picture, then registers the user with the web service. The picture goes through several steps: a
 * storage-permission check, an image pick, a square crop and a confirm dialog. It then goes out in
 * a multipart upload, and the JSON reply to that upload supplies fileUrl. Submitting checks the
 * fields in a fixed order, then sends a SubmitUser request in WebServiceTask while
 * progressGenerator animates the button. The server answer and the end of the animation meet in
 * onComplete through isAnswered and isProgressDone. Back, home and a successful sign-up all leave
 * through finishActivity, which carries the pager position forward.
 */
package com.valneren.bibleapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.imageutils.AsyncTask;
import com.valneren.bibleapp.imageutils.ImageUtility;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.SubmitUser;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.bibleapp.utils.ProgressGenerator;
import com.valneren.bibleapp.utils.UploadFile;
import com.valneren.bibleapp.view.BezelImageView;
import com.valneren.bibleapp.view.SnackBarView;
import com.valneren.malayalees.en.R;
import com.dd.processbutton.iml.ActionProcessButton;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity
        implements ProgressGenerator.OnCompleteListener {

    /**
     * Log tag for every Log call in this class, including the upload and permission traces.
     */
    public static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * Bundle key used both to read the incoming pager position in retrieveExtra and to pass it
     * back out in finishActivity and the home action.
     */
    private final String INTENT_EXTRA_PAGER = "pager";
    /**
     * Static so that the static showSnackbar can reach it; onCreate assigns it before any handler
     * that shows a snackbar can run.
     */
    public static CoordinatorLayout mCoordinatorLayout;
    /**
     * Request code that onRequestPermissionsResult matches for the storage-permission request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    public AnimatedCircleLoadingView animatedCircleLoadingView;
    public Toolbar toolbar;
    /**
     * Local path of the cropped image, set by showAlertDialog and read by the preview, the upload
     * task and the doneText click.
     */
    public String filePath;
    public boolean isError;
    /**
     * Set by the server's answer and by the end of the button's progress run; onComplete acts
     * once both are set.
     */
    private boolean isAnswered, isProgressDone;
    /**
     * True only after the latest upload reply parsed with error false; the doneText click uses it
     * to decide whether the picture is copied onto the form.
     */
    public boolean isUpload;
    /**
     * Server-side picture address taken from the upload reply; it stays null until an upload reply
     * has no error, and submitUser refuses to register while it is null.
     */
    public String fileUrl;
    /**
     * Belongs to the most recently built confirm dialog; UploadFileToServer writes its result text
     * there.
     */
    public TextView doneText;
    public String errorMsg;
    private View uploadView;
    /**
     * Each errorXInput flag is set when its field is painted with the error background; that
     * field's touch listener restores the normal background once and clears the flag.
     */
    public boolean errorNameInput;
    public boolean errorEmailInput;
    /**
     * Byte length of the multipart body; uploadFile sets it before sending, and the progress
     * listener divides by it.
     */
    public long totalSize = 0;
    public boolean errorPasswordInput;
    public boolean errorConfirmPassInput = false;
    private EditText inputName;
    private EditText inputEmail;
    private EditText inputPassword;
    private EditText inputRePassword;
    private FragmentManager fragmentManager;
    /**
     * Created with this activity as its completion listener; onComplete replaces it after a failed
     * registration.
     */
    private ProgressGenerator progressGenerator = new ProgressGenerator(this);
    private ActionProcessButton btnSignUp;
    private ImageView userPicture;
    private int pagerPosition;
    /**
     * Preferences file "PermissionStatus"; getDocumentPermission records in it that read-storage
     * permission has been asked for.
     */
    private SharedPreferences permissionStatus;
    /**
     * Application-wide preference store, used only to save the registered user on success.
     */
    private PreferenceManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // retrieveExtra runs before initUI, and the coordinator layout is found before any
        // listener exists that could call showSnackbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        retrieveExtra();
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        permissionStatus = getSharedPreferences("PermissionStatus", MODE_PRIVATE);
        initUI();
    }

    /**
     * Binds the views, turns the toolbar into an action bar with an up button, and installs every
     * listener the screen uses.
     */
    private void initUI() {

        pref = MyApplication.getInstance().getPreferenceManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        uploadView = findViewById(R.id.upload_layout);
        inputName = (EditText) findViewById(R.id.full_name);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        inputRePassword = (EditText) findViewById(R.id.confirm_password);
        userPicture = (ImageView) findViewById(R.id.profile_pic);
        btnSignUp = (ActionProcessButton) findViewById(R.id.btn_sign_up);

        permissionStatus = getPermissionStatus();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Each touch listener returns false, so the touch is not consumed and the EditText still
        // gets focus and cursor handling.
        inputName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (errorNameInput) {
                    inputName.setBackground(getResources().
                            getDrawable(R.drawable.bg_edit_text));
                    errorNameInput = false;
                }
                return false;
            }
        });

        inputEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (errorEmailInput) {
                    inputEmail.setBackground(getResources().
                            getDrawable(R.drawable.bg_edit_text));
                    errorEmailInput = false;
                }
                return false;
            }
        });

        inputPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (errorPasswordInput) {
                    inputPassword.setBackground(getResources().
                            getDrawable(R.drawable.bg_edit_text));
                    errorPasswordInput = false;
                }
                return false;
            }
        });

        inputRePassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (errorConfirmPassInput) {
                    inputRePassword.setBackground(getResources().getDrawable(R.drawable.bg_edit_text));
                    errorConfirmPassInput = false;
                }
                return false;
            }
        });


        btnSignUp.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyBoard();
                String name = inputName.getText().toString();
                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();
                String confirmPassword = inputRePassword.getText().toString();
                // Passes fileUrl, the uploaded picture's server address, and not the local
                // filePath; it is null when no upload has succeeded yet.
                submitUser(name,email,fileUrl,password,confirmPassword);
            }
        });

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture area starts the permission, pick, crop and upload chain.
                getDocumentPermission();
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: all four fields
     * non-empty, then picture uploaded, then passwords equal, then email valid. For example, an
     * empty name together with mismatched passwords only produces the "enter all the info"
     * message. Only when every check passes is the registration request sent.
     */
    private void submitUser(String name, String email, String picture, String password, String confPassword) {

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(confPassword)) {


            // A null picture means no upload reply has yet been accepted in
            // UploadFileToServer.onPostExecute.
            if (picture == null) {
                showSnackbar("make sure to upload your picture!");
                userPicture.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));

            } else if (!TextUtils.equals(password, confPassword)) {

                inputPassword.setBackground(getResources().
                        getDrawable(R.drawable.bg_edit_text_error));
                inputRePassword.setBackground(getResources().
                        getDrawable(R.drawable.bg_edit_text_error));

                inputRePassword.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                inputPassword.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));

                showSnackbar("Make sure the confirm password and password are correct!");
                // Both password fields are flagged so that touching either one clears its own red
                // background.
                errorConfirmPassInput = true;
                errorPasswordInput = true;


            } else if (!User.isEmailValid(email)) {

                inputEmail.setBackground(getResources().
                        getDrawable(R.drawable.bg_edit_text_error));
                inputEmail.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));

                showSnackbar("Make sure your email content email symbol!");
                errorEmailInput = true;

            } else {

                // The same SubmitUser object is the client whose executeMethod sends the request
                // and, as params[0], the parser of its reply. The User carries the uploaded
                // picture's URL, not the local file.
                SubmitUser submitUser = new SubmitUser(Constants.WEB_SERVICE_URL_REGISTER_USER, "post");
                User user = new User(name, email, picture, password);
                submitUser.setUser(user);
                WebServiceTask asyncTask = new WebServiceTask(submitUser);
                asyncTask.execute(submitUser);
            }

        } else {
            // Any empty field marks all four fields as errors, not just the empty ones.
            inputName.setBackground(getResources().
                    getDrawable(R.drawable.bg_edit_text_error));
            inputEmail.setBackground(getResources().
                    getDrawable(R.drawable.bg_edit_text_error));
            inputPassword.setBackground(getResources().
                    getDrawable(R.drawable.bg_edit_text_error));
            inputRePassword.setBackground(getResources().
                    getDrawable(R.drawable.bg_edit_text_error));

            inputName.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            inputEmail.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            inputRePassword.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            inputPassword.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));

            showSnackbar("Make sure you enter all the info!");
            errorNameInput = true;
            errorEmailInput = true;
            errorPasswordInput = true;
            errorConfirmPassInput = true;

        }
    }

    /**
     * Returns the preferences loaded in onCreate; initUI reassigns the field from this getter.
     */
    public SharedPreferences getPermissionStatus() {
        return permissionStatus;
    }

    /**
     * Static so that code without an activity reference can use it; it depends on
     * mCoordinatorLayout having been set. Text is tinted with the error colour, and a 24-size
     * error icon is placed to its left with padding 8.
     */
    public static void showSnackbar(String string) {

        SnackBarView snackbar = SnackBarView.make(mCoordinatorLayout, string, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(snackbarView.getResources().getColor(R.color.error_color));
        snackbar.setIconLeft(R.drawable.ic_error_24dp, 24).setIconPadding(8).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sign_up, menu);
        return true;
    }

    /**
     * The home arrow does the same as finishActivity(MainActivity.class), returning the saved
     * pager position; any other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                Bundle b = new Bundle();
                b.putInt(INTENT_EXTRA_PAGER, getPagerPosition());
                intent.putExtras(b);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left_enter, R.anim.right_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Build.VERSION.SDK is a numeric string, parsed on each key press. Only the first back event
     * goes to onBackPressed; repeats from a held key, and all other keys, fall through to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Back does not just pop this screen; it starts MainActivity with the pager position and
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        finishActivity(MainActivity.class);
    }

    /**
     * Starts the given activity with the pager position in its extras, finishes this one, and
     * plays the left-enter / right-out transition. Back and a successful registration both use it.
     */
    public void finishActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        Bundle b = new Bundle();
        b.putInt(INTENT_EXTRA_PAGER, getPagerPosition());
        intent.putExtras(b);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_enter, R.anim.right_out);
    }

    public int getPagerPosition() {
        return pagerPosition;
    }

    /**
     * With no extras, pagerPosition keeps its default of 0.
     */
    @SuppressWarnings("ConstantConditions")
    protected void retrieveExtra() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            pagerPosition = b.getInt(INTENT_EXTRA_PAGER);
        }
    }

    /**
     * If permission is already granted, the picker opens at once. Otherwise, when a rationale
     * would be shown, Crop.pickImage is called directly with no request; if not, the permission is
     * requested with code 100 and the result arrives in onRequestPermissionsResult.
     */
    private void getDocumentPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Crop.pickImage(this);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            }

            // Written only on the not-granted path; commit writes the flag synchronously before
            // returning.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true);
            editor.commit();

        } else {
            Log.e(TAG, "Permission Granted");
            Crop.pickImage(this);
        }
    }

    /**
     * For code 100, a grant opens the picker. A denial asks again when the system would show a
     * rationale, and otherwise ends with a snackbar. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Permission Granted");
                    Crop.pickImage(this);

                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    } else {
                        showSnackbar("Unable to get Permission");
                    }
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Picking and cropping are two round trips. A picked image starts the crop, and a finished
        // crop opens the confirm dialog, and a failed crop shows its error. Other results are
        // ignored.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // getData holds the content URI of the chosen image, which beginCrop turns into a crop
            // request.
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * Resolves a filesystem path for the picked URI only to reuse its file name. The crop output
     * goes to ImageUtility's cache directory under that name, and the crop is square. For example,
     * "/storage/Pictures/photo.jpg" crops to cacheDir/photo.jpg. Document URIs use the API-19
     * helper; other URIs use the API-11-to-18 helper.
     */
    private void beginCrop(Uri source) {

        try {
            Log.v(TAG, "" + source);
            String path;

            if (DocumentsContract.isDocumentUri(getApplicationContext(), source)) {
                Log.d(TAG, "isDocumentURI");
                path = ImageUtility.getRealPathFromURI_API19(getApplicationContext(), source);
                Log.d(TAG, "Document Path: " + path);
            } else {
                Log.d(TAG, "isGalleryURI");
                path = ImageUtility.getRealPathFromURI_API11to18(getApplicationContext(), source);
                Log.d(TAG, "Gallery Path: " + path);
            }

            try {
                // new File(null) throws NullPointerException, so a path the helper cannot resolve
                // drops into the catch below.
                String nameFile = new File(path).getName();
                Uri destination = Uri.fromFile(new File(ImageUtility.getInstance(getApplicationContext()).getCacheDir() + File.separator + nameFile));
                Crop.of(source, destination).asSquare().start(this);
            } catch (Exception ex) {

                ex.printStackTrace();
                Log.d(TAG, source.getPath());
                // Fallback names the destination after the last segment of the URI's own path.
                String nameFile = new File(source.getPath()).getName();
                Uri destination = Uri.fromFile(new File(ImageUtility.getInstance(getApplicationContext()).getCacheDir() + File.separator + nameFile));
                Crop.of(source, destination).asSquare().start(this);
            }
        } catch (Exception ex) {

            // Any failure here, including in the fallback, is only printed, and no crop starts.
            ex.printStackTrace();
        }

    }

    /**
     * A successful crop opens the confirm dialog, and Crop.RESULT_ERROR shows the crop's error
     * message; any other result code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            showAlertDialog(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            showSnackbar(Crop.getError(result).getMessage());
        }
    }

    /**
     * Sets filePath first, because the preview, the upload and the doneText click all read it. The
     * dialog is not cancelable, so only its own buttons close it.
     */
    private void showAlertDialog(Intent result) {

        filePath = Crop.getOutput(result).getPath();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_upload_picture, null);
        final BezelImageView picture = (BezelImageView) view.findViewById(R.id.user_icon);
        final TextView text = (TextView) view.findViewById(R.id.textView);
        final TextView btnUpload = (TextView) view.findViewById(R.id.btn_ok);
        final TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView btnChange = (TextView) view.findViewById(R.id.btn_change);
        final View buttonView = view.findViewById(R.id.button_view);
        doneText = (TextView) view.findViewById(R.id.text_result);
        animatedCircleLoadingView = (AnimatedCircleLoadingView) view.findViewById(R.id.circle_loading_view);


        // This is called from onActivityResult on the UI thread, where runOnUiThread runs the
        // Runnable immediately, so the preview is decoded before the dialog is shown.
        SignUpActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtility.decodeBitmapFromFile(filePath);
                rotationImage(picture, filePath, bitmap);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview, text and buttons are hidden and the loading circle shown, so the
                // dialog can only be closed through doneText once the task finishes.
                picture.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                animatedCircleLoadingView.setVisibility(View.VISIBLE);
                new UploadFileToServer().execute();
            }
        });

        builder.setTitle("Confirm picture").setView(view)
                .setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A new pick leads through a new crop to a new dialog, which also rebinds doneText
                // and animatedCircleLoadingView.
                Crop.pickImage(SignUpActivity.this);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // doneText becomes visible only after an upload finishes, whatever the result. Tapping it
        // closes the dialog and, after a success, shows the cropped picture on the form with the
        // same EXIF rotation.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (isUpload) {
                    Bitmap bitmap = ImageUtility.decodeBitmapFromFile(filePath);
                    rotationImage(userPicture, filePath, bitmap);
                } else {
                    showSnackbar("Try to upload the picture again");
                }
            }
        });

        alertDialog.show();

    }

    public void hideKeyBoard() {
        // Hide Key board.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so the keyboard is left alone.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void startLoading() {

        // Determinate mode lets the percentages sent to setPercent by onProgressUpdate fill the
        // circle.
        animatedCircleLoadingView.startDeterminate();


    }

    /**
     * Runs when the progress button's generator finishes and again when the server answers; it
     * acts only once both have happened. isError is the server's error flag (see
     * WebServiceTask), so true means the registration failed: the button is reset and errorMsg is
     * shown. False moves on to WritePostActivity.
     */
    @Override
    public void onComplete() {
        isProgressDone = true;
        if (!isAnswered) {
            return;
        }
        if (isError) {
            progressGenerator = new ProgressGenerator(this);
            btnSignUp.setMode(ActionProcessButton.Mode.ENDLESS);
            btnSignUp.setText("Sign Up");
            btnSignUp.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            showSnackbar(errorMsg);
        } else {
            finishActivity(WritePostActivity.class);
        }
    }

    /**
     * Reads the EXIF orientation, where a missing tag yields 0, the same value as
     * ORIENTATION_UNDEFINED. Only the 90, 180 and 270 rotations are applied; normal, undefined,
     * flip and transpose values show the bitmap as decoded. Any other value sets no image. Any
     * exception, such as an unreadable file, is printed and leaves the view unchanged.
     */
    private void rotationImage(ImageView imageView, String selectedImage, Bitmap bmp) {

        try {

            ExifInterface exif = new ExifInterface(selectedImage);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    imageView.setImageBitmap(bmp);
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    imageView.setImageBitmap(bmp);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bmp, 90));
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bmp, 180));
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bmp, 270));
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    imageView.setImageBitmap(bmp);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    imageView.setImageBitmap(bmp);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    imageView.setImageBitmap(bmp);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    imageView.setImageBitmap(bmp);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file at filePath as the multipart part "image" and reports percent progress to
     * the loading circle. onPostExecute then reads the JSON reply into fileUrl and isUpload.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

            startLoading();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            animatedCircleLoadingView.setPercent(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.example/BibleAppProject/BibleEnglish/index/upload_file.php");

            try {
                UploadFile entity = new UploadFile(
                        new UploadFile.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Dividing by a float keeps the fraction. For example, 50,000 of
                                // 200,000 bytes gives 0.25 × 100, which is 25; long division would
                                // give 0 until the very end.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(filePath);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Must run before execute, since transferred reads totalSize while the body is
                // being written.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status yields plain text rather than JSON, so getError returns true
                // and onPostExecute takes the failure path.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                // An IOException's text is likewise not JSON, so it is also treated as a failed
                // upload.
                responseString = e.toString();
            } finally {
                // Runs whether the request succeeded or threw, releasing the client's connections
                // for this one-off upload.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            // On success the reply's file_path becomes fileUrl, which submitUser will later send.
            // On failure the circle shows its failure state and doneText offers a retry message.
            if (!getError(result)) {
                fileUrl = getFileUrl(result);
                Log.e(TAG, "fileURL: " + fileUrl);
                doneText.setVisibility(View.VISIBLE);
                isUpload = true;
            } else {
                animatedCircleLoadingView.stopFailure();
                doneText.setText("Error while upload the picture, Retry again");
                doneText.setVisibility(View.VISIBLE);
                isUpload = false;
            }
            super.onPostExecute(result);
        }

        /**
         * Returns "" when the reply is not JSON or has no "file_path".
         */
        private String getFileUrl(String result) {
            String url = "";
            try {
                JSONObject obj = new JSONObject(result);
                url = obj.getString("file_path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Defaults to true, so a reply that is not JSON, or has no boolean "error", counts as a
         * failure; getBoolean throws JSONException for a missing key.
         */
        private boolean getError(String result) {
            boolean error = true;
            try {
                JSONObject obj = new JSONObject(result);
                error = obj.getBoolean("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return error;
        }

    }

    /**
     * Sends the registration through a SimpleWebServiceMethod and reports back only through the
     * shared fields isError, errorMsg and isAnswered.
     */
    private class WebServiceTask extends AsyncTask<SubmitUser, Integer, String> {
        public SimpleWebServiceMethod mClient;
        private WebServiceTask(SimpleWebServiceMethod client)
        {
            mClient = client;
        }
        @Override
        protected String doInBackground(final SubmitUser... params) {
            // The callback writes isError and errorMsg on whatever thread executeMethod calls it
            // from. doInBackground always returns null; the result reaches the UI only through
            // those fields and onComplete.
            mClient.executeMethod(new OnGetResult() {
                @Override
                public void getResult(String response) {
                    // params[0] is the same SubmitUser that was passed to the constructor, so it
                    // parses the reply to its own request.
                    Response res = params[0].parseResponse(response);
                    if (res != null) {
                        if (!res.isError()) {
                            // onComplete navigates away. The returned user is stored first so the
                            // next screen can read it.
                            isError = res.isError();
                            // On success the first element of getObj is the User returned by the
                            // server.
                            pref.storeUser((User) res.getObj()[0]);
                        } else {
                            isError = res.isError();
                            // On failure the first element of getObj is the server's message,
                            // later shown by onComplete.
                            errorMsg = (String) res.getObj()[0];
                        }
                    } else {
                        // An unparseable response is a failure: onComplete shows "Error".
                        isError = true;
                        errorMsg = "Error";
                    }
                    // isAnswered is set before isProgressDone is checked. If the animation already
                    // finished, onComplete runs from here; if not, the generator's later
                    // onComplete call finds isAnswered true and acts then.
                    isAnswered = true;
                    if (isProgressDone) {
                        onComplete();
                    }
                }
            });//end of executeMethod
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        /**
         * The button animation starts on the UI thread before the request is sent. onComplete
         * acts when both the generator has finished and the server has answered.
         */
        @Override
        protected void onPreExecute() {
            // Both flags are cleared for each submission, so a result from an earlier attempt
            // cannot trigger onComplete for this one.
            isAnswered = false;
            isProgressDone = false;
            progressGenerator.start(btnSignUp);
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

}
