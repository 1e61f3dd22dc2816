/*
 * Shows the signed-in user's profile and lets them change their name, email, password and picture,
 * sending each change to a web service. onCreate reads the pager position from the intent, binds
 * the views, loads the stored User from PreferenceManager and fills the screen, and starts a
 * background request for the user's post count. The edit dialogs write into the newName, newEmail,
 * newPassword and newPictureURL fields, which form a shared pending copy of the profile, and
 * updateUser sends all four together with the stored uid. A picture change goes from pick to crop
 * to a confirm dialog to a multipart upload, and the URL the server returns becomes newPictureURL
 * before updateUser runs. Leaving the screen, whether by back or by sign-out, starts MainActivity
 * and passes the pager position back.
 */
package com.valneren.bibleapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.imageutils.ImageCache;
import com.valneren.bibleapp.imageutils.ImageFetcher;
import com.valneren.bibleapp.imageutils.ImageUtility;
import com.valneren.bibleapp.model.Response;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.GetUserPosts;
import com.valneren.bibleapp.parse.UpdateUser;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.utils.ConvertUtils;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.bibleapp.utils.UploadFile;
import com.valneren.bibleapp.view.BezelImageView;
import com.valneren.bibleapp.view.SnackBarView;
import com.valneren.malayalees.en.R;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Bundle key used both to read the incoming pager position and to hand it back to
     * MainActivity, so both sides must use the same key.
     */
    private static final String INTENT_EXTRA_PAGER = "pager";

    private TextView nameText, emailText, postText, passwordText;
    private LinearLayout nameView, emailView, passwordView, signOutView;
    private ImageView changePicture;
    private ImageView userPicture;
    private FloatingActionButton fab;
    private CoordinatorLayout mCoordinatorLayout;
    private CollapsingToolbarLayout collapsing;

    /**
     * Decides whether the toolbar home button asks before leaving. In the code here it only
     * becomes true when the user picks Cancel in the discard dialog.
     */
    private boolean isUpdated = false;

    /**
     * Pending profile values, seeded from the stored user in setupProfile and overwritten by the
     * edit dialogs and the upload. updateUser sends all four, so editing one field also resends
     * the current values of the other three.
     */
    private String newName, newEmail, newPassword, newPictureURL;

    private TextView doneText;
    private AnimatedCircleLoadingView animatedCircleLoadingView;
    /**
     * Local path of the cropped image. showAlertDialog sets it, and the upload reads it on a
     * background thread, so it must be set before UploadFileToServer runs.
     */
    private String filePath;
    /**
     * True after a successful upload. The done text's click handler reads it to choose between
     * showing the new picture and showing a retry hint.
     */
    public boolean isUpload;
    /**
     * Byte length of the whole multipart body and the denominator of the progress percentage. It
     * stays 0 until uploadFile sets it just before sending.
     */
    public long totalSize = 0;

    /**
     * pagerPosition comes from the intent extras and is 0 when none are given. postCount holds the
     * size of the fetched post list and is reset to 0 on errors.
     */
    private int pagerPosition, postCount = 0;

    private ImageFetcher mImageFetcher;
    /**
     * Subdirectory name that ImageCache uses for this screen's cached profile images.
     */
    private static final String IMAGE_CACHE_DIR = "profile";

    private PreferenceManager pref;
    private User user;

    /**
     * Resolves the picked URI to a file path only to reuse its file name, then starts a square
     * crop that writes to a file of that name in ImageUtility's cache directory. Document URIs and
     * older gallery URIs need different resolvers, hence the branch. If resolving the path or
     * starting the crop throws, the inner catch falls back to the last segment of the URI's own
     * path; for example a path ending in "/media/42" gives the output "<cacheDir>/42". If the
     * fallback also throws, the exception is printed and no crop starts.
     */
    private void beginCrop(Uri source) {
        try {
            Log.v(TAG, source + "");
            String sourcePath = "";
            if (DocumentsContract.isDocumentUri(getApplicationContext(), source)) {
                Log.d(TAG, "isDocumentURI");
                sourcePath = ImageUtility.getRealPathFromURI_API19(getApplicationContext(), source);
                Log.d(TAG, "Document Path: " + sourcePath);
            } else {
                Log.d(TAG, "isGalleryURI");
                sourcePath = ImageUtility.getRealPathFromURI_API11to18(getApplicationContext(), source);
                Log.d(TAG, "Gallery Path: " + sourcePath);
            }
            try {
                File sourceOldFile = new File(sourcePath);
                String fileName = sourceOldFile.getName();
                Uri outputUri = Uri.fromFile(new File(ImageUtility.getInstance(getApplicationContext()).getCacheDir() + File.separator + fileName));
                Crop.of(source, outputUri)
                        .asSquare()
                        .start(ProfileActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, source.getPath());

                File sourceOldFile = new File(source.getPath());
                String fileName = sourceOldFile.getName();
                Uri outputUri = Uri.fromFile(new File(ImageUtility.getInstance(getApplicationContext()).getCacheDir() + File.separator + fileName));
                Crop.of(source, outputUri)
                        .asSquare()
                        .start(ProfileActivity.this);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm leaving. Discard goes through onBackPressed and so reaches
     * finishActivity; Cancel sets isUpdated, so the next home press asks again.
     */
    private void discardChangeAlert() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Discard changes")
                .setIcon(R.drawable.ic_warning_24dp)
                .setMessage("All changes will be discarded")
                .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdated = true;
                    }
                })
                .create();
        dialog.show();
    }


    /**
     * Puts the user id in place of the _ID_ placeholder and fetches that user's posts on an
     * AsyncTask. The result is only used for postCount and the post count view, through
     * WebServiceTask.
     */
    private void getUserPosts(String uid) {
        String url = "http://api.example/BibleAppProject/BibleMalayalam/index/index.php/user/posts/_ID_";
        url = url.replace("_ID_", uid);
        GetUserPosts webserviceGet = new GetUserPosts(url, "get");
        webserviceGet.setUserID(uid);

        WebServiceTask task = new WebServiceTask(webserviceGet);
        task.execute(webserviceGet);
    }

    /**
     * Runs for the crop request code. A successful crop opens the confirm dialog with the result,
     * a crop error shows its message in a snackbar, and any other result code, such as a user
     * cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            showAlertDialog(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            showSnackbar(Crop.getError(result).getMessage());
        }
    }

    /**
     * Creates the fetcher that loads the profile picture, with images sized for 400 pixels and a
     * memory cache share of 0.25. The fetcher must exist before setupProfile calls loadImage, and
     * onDestroy closes its cache.
     */
    private void initImageCache() {
        final int longest = 400;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    /**
     * The user is read from preferences here, so initUI must run before setupProfile uses it. The
     * floating button starts hidden; its click handler saves the pending values through
     * updateUser.
     */
    private void initUI() {
        nameText = (TextView) findViewById(R.id.name_title);
        emailText = (TextView) findViewById(R.id.email_title);
        postText = (TextView) findViewById(R.id.post_no);
        passwordText = (TextView) findViewById(R.id.password_title);

        nameView = (LinearLayout) findViewById(R.id.name_view);
        emailView = (LinearLayout) findViewById(R.id.email_view);
        passwordView = (LinearLayout) findViewById(R.id.password_view);
        signOutView = (LinearLayout) findViewById(R.id.sign_out_view);

        userPicture = (ImageView) findViewById(R.id.image_view);
        changePicture = (ImageView) findViewById(R.id.btn_change_image);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        fab.setVisibility(View.INVISIBLE);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        collapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbarlayout_layout);

        pref = MyApplication.getInstance().getPreferenceManager();
        user = pref.getUser();
    }

    /**
     * Shows the bitmap in the given view, rotated by 90, 180 or 270 degrees when the file's EXIF
     * orientation says so. Every other orientation value, the flips included, shows the bitmap
     * unchanged. If the EXIF data can't be read, the exception is printed and the view is left as
     * it was.
     */
    private void rotationImage(final ImageView imageView, final String file, final Bitmap bitmap) {
        try {
            ExifInterface origin = new ExifInterface(file);
            switch (origin.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bitmap, 180));
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bitmap, 90));
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    imageView.setImageBitmap(bitmap);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageView.setImageBitmap(ImageUtility.rotateImage(bitmap, 270));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the up arrow. Its clicks reach onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The password row always shows a fixed placeholder word, never the real password. Seeding all
     * four pending values here means a later edit to one field sends the unchanged values for the
     * rest.
     */
    private void setupProfile() {
        getUserPosts(user.getUid());
        nameText.setText(user.getName());
        newName = user.getName();
        emailText.setText(user.getEmail());
        newEmail = user.getEmail();
        passwordText.setText("password");
        newPassword = user.getPassword();
        collapsing.setTitle(user.getName());

        mImageFetcher.loadImage(user.getPicture(), userPicture);
        newPictureURL = user.getPicture();
    }

    /**
     * Opens a dialog that can't be cancelled, previewing the cropped image from Crop's output URI
     * and offering upload, change and cancel. Upload hides the preview and buttons, shows the
     * progress circle and starts UploadFileToServer. Change closes the dialog and reopens the
     * picker, which restarts the pick-to-crop flow. Cancel only closes the dialog. doneText and
     * animatedCircleLoadingView are kept in fields because the upload task updates them later.
     */
    private void showAlertDialog(Intent result) {
        final Uri tempUri = Crop.getOutput(result);
        filePath = tempUri.getPath();

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_upload_picture, null);

        final BezelImageView picture = (BezelImageView) view.findViewById(R.id.user_icon);
        final TextView text = (TextView) view.findViewById(R.id.textView);
        final TextView btnUpload = (TextView) view.findViewById(R.id.btn_ok);
        final TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView btnChange = (TextView) view.findViewById(R.id.btn_change);
        final View buttonView = view.findViewById(R.id.button_view);

        doneText = (TextView) view.findViewById(R.id.text_result);
        animatedCircleLoadingView = (AnimatedCircleLoadingView) view.findViewById(R.id.circle_loading_view);

        // The preview is decoded from filePath and rotated by its EXIF orientation, so it matches
        // what the profile will show after the upload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap tempBitmap = ImageUtility.decodeBitmapFromFile(filePath);

                rotationImage(picture, filePath, tempBitmap);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picture.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                animatedCircleLoadingView.setVisibility(View.VISIBLE);

                new UploadFileToServer().execute();
            }
        });

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the buttons or the done text close it.
        alert.setTitle("Confirm picture").setView(view).setCancelable(false);

        final AlertDialog alertDialog = alert.create();

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Crop.pickImage(ProfileActivity.this);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The done text only appears once the upload finishes. Clicking it applies the cropped
        // file to the profile picture after a success, or shows a retry hint after a failure.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (isUpload) {
                    Bitmap tempBitmap = ImageUtility.decodeBitmapFromFile(filePath);
                    rotationImage(userPicture, filePath, tempBitmap);
                } else {
                    showSnackbar("Try to upload the picture again");
                }
            }
        });

        alertDialog.show();
    }

    /**
     * On OK, clears the sign-in flag and the stored user, then returns to MainActivity with the
     * pager position, the same navigation that finishActivity does. Cancel only closes the dialog.
     */
    private void signOutUser() {
        AlertDialog signOutDialog = new AlertDialog.Builder(this)
                .setTitle("Sign Out")
                .setMessage("Are you sure you want to sign out")
                .setIcon(R.drawable.ic_warning_24dp)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.setSignOut();
                        pref.deleteUser();
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Sign Out", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(INTENT_EXTRA_PAGER, getPagerPosition());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.left_enter, R.anim.right_out);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        signOutDialog.show();
    }

    /**
     * Edits the email in a single-line field with 8 dp margins. Blank input is ignored; any other
     * input is shown and sent with the rest of the pending profile through updateUser.
     */
    private void updateEmail(String email) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Update Email");

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText(email);
        editText.setSingleLine();
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(ConvertUtils.dpToPx(this, 8), ConvertUtils.dpToPx(this, 8), ConvertUtils.dpToPx(this, 8), 0);
        editText.setLayoutParams(params);
        container.addView(editText);
        dialog.setView(container);

        dialog.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    newEmail = editText.getText().toString();
                    emailText.setText(newEmail);

                    updateUser();
                }
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Same flow as updateEmail, with one addition: an accepted name also becomes the collapsing
     * toolbar's title.
     */
    private void updateName(String name) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Update Name");

        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setText(name);
        editText.setSingleLine();
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(ConvertUtils.dpToPx(this, 8), ConvertUtils.dpToPx(this, 8), ConvertUtils.dpToPx(this, 8), 0);
        editText.setLayoutParams(params);
        container.addView(editText);
        dialog.setView(container);

        dialog.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    newName = editText.getText().toString();
                    nameText.setText(newName);
                    collapsing.setTitle(newName);
                    updateUser();
                }
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Does nothing when both fields are empty. If either field has text, the two must match
     * exactly, otherwise a toast asks the user to check. For example, "abc" with an empty confirm
     * field shows the toast, while "abc" in both fields sets newPassword, keeps the placeholder in
     * the row and calls updateUser.
     */
    private void updatePassword() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Update Password");

        final View dialogView = getLayoutInflater().inflate(R.layout.item_dialog_password, null);
        final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.password);
        final EditText confirmEdit = (EditText) dialogView.findViewById(R.id.confirm_password);
        dialog.setView(dialogView);

        dialog.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(passwordEdit.getText().toString()) ||
                        !TextUtils.isEmpty(confirmEdit.getText().toString())) {
                    if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Make sure your password is correct", Toast.LENGTH_SHORT).show();
                    } else {
                        newPassword = passwordEdit.getText().toString();
                        passwordText.setText("password");
                        updateUser();
                    }
                }
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Opens the image picker. Its result comes back to onActivityResult under Crop.REQUEST_PICK.
     */
    private void updatePicture() {
        Crop.pickImage(ProfileActivity.this);
    }

    /**
     * Builds a new User from the uid loaded at startup and all four pending values, then posts it
     * in the background. On success, WebServiceUpdateTask stores the user the server returns.
     */
    private void updateUser() {
        UpdateUser request = new UpdateUser("https://api.example/BibleAppProject/BibleMalayalam/index/index.php/user/update", "post");

        User updateUser = new User();
        updateUser.setUid(user.getUid());
        updateUser.setName(newName);
        updateUser.setEmail(newEmail);
        updateUser.setPassword(newPassword);
        updateUser.setPicture(newPictureURL);
        request.setUser(updateUser);

        WebServiceUpdateTask task = new WebServiceUpdateTask(request);
        task.execute(request);
    }

    /**
     * Starts MainActivity with the pager position and finishes this activity, using a left-enter,
     * right-out transition.
     */
    public void finishActivity() {
        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_EXTRA_PAGER, getPagerPosition());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_enter, R.anim.right_out);
    }

    public int getPagerPosition() {
        return pagerPosition;
    }

    /**
     * If you trace the chain of checks, every error string reaches a branch that sets postCount to
     * 0.
     */
    public void handleError(String error) {
        if (error.equals("TimeoutError")) {
            postCount = 0;
        } else if (!error.equals("AuthFailureError")) {
            postCount = 0;
        } else if (!error.equals("ServerError")) {
            postCount = 0;
        } else if (!error.equals("NetworkError")) {
            postCount = 0;
        } else if (!error.equals("PaserError")) {
            postCount = 0;
        }
    }

    /**
     * A successful pick starts the crop. Any crop result, success or failure, goes to handleCrop,
     * which sorts it by result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        }
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * Back always goes through finishActivity, so MainActivity is started with the pager position
     * instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Order matters here. retrieveExtra comes first so pagerPosition is ready. initUI binds the
     * views and loads the user that setupProfile reads. initImageCache must come before
     * setupProfile because setupProfile calls loadImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        retrieveExtra();
        setupActionBar();
        initUI();
        initImageCache();
        setupProfile();

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateName(nameText.getText().toString());
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmail(emailText.getText().toString());
            }
        });
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
        changePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePicture();
            }
        });
        signOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutUser();
            }
        });
        // Saves all the pending values at once.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, newName + " / " + newEmail + " / " + newPictureURL);
                updateUser();
            }
        });
    }

    /**
     * Closes the image cache opened in initImageCache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /**
     * On SDK levels above 5, a back key press with no repeats goes to onBackPressed; held-key
     * repeats are skipped, so one press leaves only once. The method returns true for every back
     * key event, so the framework never handles back here, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * The home arrow asks for confirmation first when isUpdated is set, and otherwise leaves
     * straight away. Other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        if (item.getItemId() == android.R.id.home) {
            if (isUpdated) {
                discardChangeAlert();
            } else {
                finishActivity();
            }
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Tells the fetcher to cut pending work short and writes its cache out. onResume lifts the
     * early-exit flag again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    /**
     * When no extras are given, pagerPosition stays at its default of 0.
     */
    protected void retrieveExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pagerPosition = extras.getInt(INTENT_EXTRA_PAGER);
        }
    }

    /**
     * Shows a long snackbar styled as an error, with red text and a 24 dp error icon padded by 8.
     * It is used for crop errors and the retry hint.
     */
    public void showSnackbar(String text) {
        SnackBarView snackBarView = SnackBarView.make(mCoordinatorLayout, text, Snackbar.LENGTH_LONG);
        View customView = snackBarView.getView();
        TextView textView = (TextView) customView.findViewById(R.id.snackbar_text);
        textView.setTextColor(customView.getResources().getColor(R.color.error_color));
        snackBarView.setIconLeft(R.drawable.ic_error_24dp, 24).setIconPadding(8).show();
    }

    /**
     * Puts the progress circle in percentage mode, so the setPercent calls from upload progress
     * fill it.
     */
    private void startLoading() {
        animatedCircleLoadingView.startDeterminate();
    }

    /**
     * Uploads the cropped file at filePath as a multipart part named "image" and reports progress
     * as it goes. The JSON reply is read on the UI thread. On success, the returned file_path
     * becomes newPictureURL and updateUser sends it to the profile service.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            startLoading();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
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
                                // The percentage is bytes sent divided by totalSize, times 100,
                                // worked out in float before the cast. For example, 51200 of
                                // 204800 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(filePath);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // The content length is read after the part is added, so it covers the whole body,
                // and before execute, so the progress callbacks during sending see it.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A status other than 200 produces a plain text message that is not JSON. getError
                // then fails to parse it and reports an error, and an IOException's text takes the
                // same path.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Releases the client's connections whether the request succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            // getError returns false only when the reply parses and its "error" field is false.
            if (!getError(result)) {
                newPictureURL = getFileUrl(result);
                Log.e(TAG, "fileURL: " + newPictureURL);
                doneText.setVisibility(View.VISIBLE);
                isUpload = true;
                updateUser();
            } else {
                animatedCircleLoadingView.stopFailure();
                doneText.setText("Error while upload the picture, Retry again");
                doneText.setVisibility(View.VISIBLE);
                isUpload = false;
            }

            super.onPostExecute(result);
        }

        /**
         * Returns the "file_path" string, or an empty string when the reply doesn't parse or has
         * no such key.
         */
        private String getFileUrl(String json) {
            String urlHolder = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                urlHolder = jsonObject.getString("file_path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return urlHolder;
        }

        /**
         * Starts at true, so an unparseable reply or a missing "error" key counts as a failure.
         */
        private boolean getError(String json) {
            boolean errorHolder = true;
            try {
                JSONObject jsonObject = new JSONObject(json);
                errorHolder = jsonObject.getBoolean("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return errorHolder;
        }
    }

    /**
     * Runs the posts request through executeMethod. The callback sets postCount and the post count
     * text from the size of the first object in the response, or 0 when the response is null or
     * marked as an error. doInBackground returns null as soon as the call is started, without
     * waiting for the callback.
     */
    private class WebServiceTask extends AsyncTask<GetUserPosts, Integer, String> {
        public SimpleWebServiceMethod mClient;

        private WebServiceTask(SimpleWebServiceMethod client) {
            this.mClient = client;
        }

        @Override
        protected String doInBackground(final GetUserPosts... params) {
            this.mClient.executeMethod(new OnGetResult() {
                @Override
                public void getResult(String s) {
                    Response response = params[0].parseResponse(s);
                    if (response != null && !response.isError()) {
                        // The first element of getObj is taken as the post list; a list of 3 posts
                        // shows "3".
                        List posts = (List) response.getObj()[0];
                        postCount = posts.size();
                        postText.setText(String.valueOf(posts.size()));
                    } else {
                        postText.setText("0");
                        postCount = 0;
                    }
                }
            });
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the profile update. The callback either stores the user the server returns in
     * preferences or records the error message, and onPostExecute shows the outcome as a toast.
     */
    private class WebServiceUpdateTask extends AsyncTask<UpdateUser, Integer, String> {
        public SimpleWebServiceMethod mClient;
        boolean isError = false;
        String errorMsg = "";

        private WebServiceUpdateTask(SimpleWebServiceMethod client) {
            this.mClient = client;
        }

        @Override
        protected String doInBackground(final UpdateUser... params) {
            // onPostExecute tells the user the outcome, so this waits for the server's answer.
            final CountDownLatch answered = new CountDownLatch(1);
            this.mClient.executeMethod(new OnGetResult() {
                @Override
                public void getResult(String s) {
                    Response response = params[0].parseResponse(s);
                    if (response != null) {
                        if (!response.isError()) {
                            isError = response.isError();
                            // On success, the returned user replaces the stored one, so the next
                            // time the profile opens it loads the saved values.
                            pref.storeUser((User) response.getObj()[0]);
                        } else {
                            isError = response.isError();
                            errorMsg = (String) response.getObj()[0];
                        }
                    } else {
                        // A null parsed response is reported with the generic message "Error".
                        isError = true;
                        errorMsg = "Error";
                    }
                    // The latch is counted down only after isError and errorMsg are written, so
                    // onPostExecute sees their final values. If the callback never runs, the await
                    // below blocks this task's thread.
                    answered.countDown();
                }
            });
            try {
                answered.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without an error the user sees a fixed success message; otherwise the message
            // recorded in the callback is shown.
            if (!isError)
                Toast.makeText(getApplicationContext(), "Your profile updated", Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
