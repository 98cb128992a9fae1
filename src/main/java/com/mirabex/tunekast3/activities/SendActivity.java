/*
 * Collects a sender's first name, last name, email and phone, saves them through storageDAO, then
 * sends either a recorded audio clip or a picked image or video together with those details.
 * onCreate reads the intent extras, and the presence of MEDIA_URI picks the mode: without it
 * isSpeakUp stays true and the audio uploader is used, with it a preview is shown and sendFile
 * runs on send. In media mode the content is copied to a temp file, uploaded with Amplify Storage,
 * and then the details are posted to an HTTP endpoint on a background thread. Success and failure
 * both end in the shared popup, whose OK button finishes the activity.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.modules.FileUploader;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.Pair;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.StorageException;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SendActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate. Callers must pass these exact strings, including the
     * mixed case in MEDIA_TYPE's value.
     */
    static final String IMAGE_UPLOAD_URL = "IMAGE_UPLOAD_URL";
    static final String VIDEO_UPLOAD_URL = "VIDEO_UPLOAD_URL";
    static final String MEDIA_URI = "MEDIA_URI";
    static final String MEDIA_TYPE = "MEDiA_TYPE";
    static final String STATION_ID = "STATION_ID";
    static final String PATH_AAC = "PATH_AAC";
    static final String PATH_AAC_BASE64 = "PATH_AAC_BASE64";
    static final String PATH_WAVE = "PATH_WAVE";
    static final String UPLOAD_URL = "UPLOAD_URL";

    /**
     * Result codes for setResult. The close button and a successful audio send return
     * RETURN_WITH_CLOSE_STATE. Back and a failed audio send return JUST_RETURN.
     */
    static final int RETURN_WITH_CLOSE_STATE = 0;
    static final int JUST_RETURN = 1;

    @Inject
    protected FileUploader fileUploader;
    @Inject
    protected StorageDAO storageDAO;
    @Inject
    protected UiCalculations uiCalculations;
    @Inject
    private Config config;

    @InjectView(R.id.send_root_frame_layout) private RoundedFrameLayout rootFrameLayout;
    @InjectView(R.id.send_layout) private RelativeLayout sendLayout;
    @InjectView(R.id.send_scroll_layout) private NonFocusingScrollView scrollView;
    @InjectView(R.id.send_header_back_button) private ImageView headerBack;
    @InjectView(R.id.send_header_close_button) private ImageView headerClose;
    @InjectView(R.id.send_et_layout) private LinearLayout sendEtLayout;
    @InjectView(R.id.send_name_et) private EditText nameEt;
    @InjectView(R.id.send_lname_et) private EditText lnameEt;
    @InjectView(R.id.send_email_et) private EditText emailEt;
    @InjectView(R.id.send_phone_et) private EditText phoneEt;
    @InjectView(R.id.send_subtitle) private TextView sendSubtitle;
    @InjectView(R.id.send_header_title_image) private ImageView titleImage;
    @InjectView(R.id.indicator_image_layout) private View indicatorImageLayout;
    @InjectView(R.id.indicator_image_view) private ImageView indicatorImageView;
    @InjectView(R.id.send_button) private ImageView sendButton;
    @InjectView(R.id.send_preview_image) private ImageView previewImage;

    private UserInfo userInfo;
    /**
     * Selects the upload path in the send click handler: true for the audio uploader, false for
     * sendFile. onCreate sets it from whether MEDIA_URI was given.
     */
    private boolean isSpeakUp = true;
    private Uri mediaUri;
    private String stationId;
    private String pathAac;
    private String pathAacBase64;
    private String pathWave;
    private String uploadUrl;
    private String imageUploadUrl;
    private String videoUploadUrl;
    private String mediaType;

    /**
     * Maximum length of the hex name built by makeFileName. The folder prefix and the file
     * extension are not counted.
     */
    final int FILENAME_SIZE = 15;

    String tmpFilePath; // /data/user/0/{PACKAGE_NAME}/tmpfile.name

    @Override
    protected void onSave() {
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onRestore() {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        overridePendingTransition(0, 0);
        // restoreData can yield null when nothing has been saved yet. A blank UserInfo is used
        // then, so the setters in the send handler always have an object.
        userInfo = storageDAO.restoreData(UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        stationId = getIntent().getStringExtra(STATION_ID);
        pathAac = getIntent().getStringExtra(PATH_AAC);
        pathAacBase64 = getIntent().getStringExtra(PATH_AAC_BASE64);
        pathWave = getIntent().getStringExtra(PATH_WAVE);
        uploadUrl = getIntent().getStringExtra(UPLOAD_URL);
        tmpFilePath = "/data/user/0/" + getPackageName() + "/tmpfile.name";

        String mediaUriString = getIntent().getStringExtra(MEDIA_URI);
        // Audio mode: shows the subtitle and enables two of the four frame corners, each rounded
        // to three times the cell image radius.
        if (mediaUriString == null || mediaUriString.isEmpty()) {
            sendSubtitle.setVisibility(View.VISIBLE);
            rootFrameLayout.setRadius(uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius) * 3);
            rootFrameLayout.setCornersEnabled(true, true, false, false);
            isSpeakUp = true;
        } else {
            // Media mode also reads both upload URLs. uploadUserInfo later picks one of them by
            // mediaType.
            mediaType = getIntent().getStringExtra(MEDIA_TYPE);
            imageUploadUrl = getIntent().getStringExtra(IMAGE_UPLOAD_URL);
            videoUploadUrl = getIntent().getStringExtra(VIDEO_UPLOAD_URL);
            mediaUri = Uri.parse(mediaUriString);

            titleImage.setImageDrawable(getDrawable(R.drawable.camera_title));
            previewImage.setVisibility(View.VISIBLE);
            Glide.with(previewImage).load(mediaUri).centerCrop().into(previewImage);

            // The sign-in outcome is only logged. sendFile does not wait for it or check it.
            Amplify.Auth.signIn("YOUR_USERNAME", "YOUR_PASSWORD",
                    result -> LogFactory.get().i("Amplify", "signIn complete"),
                    error -> LogFactory.get().i("Amplify", "signIn failed: " + error)
            );

            rootFrameLayout.setCornersEnabled(false, false, false, false);
            isSpeakUp = false;
        }

        // The fields are filled before the text watchers are attached at the end of onCreate, so
        // these setText calls do not change the send button image.
        if (userInfo != null) {
            nameEt.setText(userInfo.getFirstName());
            lnameEt.setText(userInfo.getLastName());
            emailEt.setText(userInfo.getEmail());
            phoneEt.setText(userInfo.getTelephone());
        } else {
            nameEt.setText("");
            lnameEt.setText("");
            emailEt.setText("");
            phoneEt.setText("");
        }

        // Back returns JUST_RETURN and close returns RETURN_WITH_CLOSE_STATE. That lets the caller
        // decide whether to close as well.
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(JUST_RETURN);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        headerClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(RETURN_WITH_CLOSE_STATE);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless all four fields pass validation. The changing
                // button image only shows this state and does not block clicks.
                if (isSendButtonEnabled()) {
                    hideKeyboard(SendActivity.this);

                    // Trimmed values are stored in userInfo and saved before any upload starts,
                    // because makeFileName and uploadUserInfo read them from userInfo.
                    userInfo.setFirstName(nameEt.getText().toString().trim());
                    userInfo.setLastName(lnameEt.getText().toString().trim());
                    userInfo.setEmail(emailEt.getText().toString().trim());
                    userInfo.setTelephone(phoneEt.getText().toString().trim());
                    userInfo.setLoadComplete(true);
                    storageDAO.backupData(UserInfo.class, userInfo);

                    if (isSpeakUp) {
                        startUploadAudioRunnable.setAndRun(userInfo);
                    } else {
                        if (mediaUri != null) {
                            sendFile();
                        }
                    }
                }
            }
        });
        // Swaps the button image between pressed, normal and disabled. Returning false leaves the
        // event unconsumed, so the click listener still fires. Events other than ACTION_UP show
        // the pressed image only when the form is valid.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isSendButtonEnabled()) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
                    } else {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_disabled));
                    }
                } else {
                    if (isSendButtonEnabled()) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_click));
                    }
                }

                return false;
            }
        });

        // Scrolls the form to its bottom whenever the phone field gains focus.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        nameEt.addTextChangedListener(textWatcher);
        lnameEt.addTextChangedListener(textWatcher);
        emailEt.addTextChangedListener(textWatcher);
        phoneEt.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed() {
        setResult(JUST_RETURN);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returning true from onRequestFocusInDescendants reports focus as handled without passing it
     * to any child. The scroll view therefore never moves focus into a form field on its own.
     */
    public static class NonFocusingScrollView extends ScrollView{
        public NonFocusingScrollView(Context context) {
            super(context);
        }

        public NonFocusingScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            return true;
        }
    }

    /**
     * Started from the send click with setAndRun(userInfo), which makes the user details available
     * as getParam(). It shows the spinner and configures the uploader through numbered slots with
     * the user, audio paths, station, cache directory, URL and the two callbacks below.
     */
    private RunnableWithParams<UserInfo> startUploadAudioRunnable = new RunnableWithParams<UserInfo>() {
        @Override public void run() {
            showIndicator(indicatorImageView);
            indicatorImageLayout.setVisibility(View.VISIBLE);

            fileUploader.createUploader()
                    .set(50, getParam())
                    .set(101, pathAacBase64)
                    .set(100, pathWave)
                    .set(102, ".m4a")
                    .set(104, stationId)
                    .set(103, getExternalCacheDir().getAbsolutePath())
                    .set(150, uploadUrl)
                    .set(151, "/media/audio/")
                    .set(200, onSuccessSend)
                    .set(201, onFailSend)
                    .uploadRecordedAudio(handlerWrapper, 10);
        }
    };

    /**
     * Called when the audio upload succeeds. The popup's OK returns RETURN_WITH_CLOSE_STATE, and
     * the form layout is made invisible behind the popup.
     */
    private Runnable onSuccessSend = new Runnable() {
        @Override public void run() {
            hideIndicator(indicatorImageView);
            indicatorImageLayout.setVisibility(View.GONE);
            showPopup(R.drawable.tk8_recorder_success_send_background, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    setResult(RETURN_WITH_CLOSE_STATE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, null);

            sendLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Called when the audio upload fails. The popup's OK returns JUST_RETURN, and the scroll view
     * is made invisible while the popup shows.
     */
    private RunnableWithParams<Integer> onFailSend = new RunnableWithParams<Integer>() {
        @Override public void run() {
            hideIndicator(indicatorImageView);
            indicatorImageLayout.setVisibility(View.GONE);
            showPopup(R.drawable.tk8_recorder_failed_send_background, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    setResult(JUST_RETURN);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, null);

            scrollView.setVisibility(View.INVISIBLE);
        }
    };

    public void showPermission(int resource, View.OnClickListener onOkClicked,
            View.OnClickListener onLaterClicked) {
        // A missing or non-"true" property parses as false and shows the popup. When disabled, the
        // OK action runs at once with a null view.
        boolean isPermissionPopupDisabled = Boolean.parseBoolean(config.getProperty("permissionPopupDisabled"));
        if (isPermissionPopupDisabled) {
            onOkClicked.onClick(null);
        } else {
            showPopup(resource, onOkClicked, onLaterClicked);
        }
    }

    /**
     * Every message reuses the single R.id.permissions view, with only its background image
     * swapped. The OK button and the later link are tinted with the theme color. The later link is
     * always made invisible, so OK is the only visible action. Alpha is forced to 1 so the popup
     * is fully visible whatever alpha it had before.
     */
    public void showPopup(int resource, View.OnClickListener onOkClicked,
            View.OnClickListener onLaterClicked) {
        View popupView = findViewById(R.id.permissions);
        ImageView background = popupView.findViewById(R.id.permission_background);
        TextView laterView = popupView.findViewById(R.id.permission_later);
        Button btn = popupView.findViewById(R.id.permission_ok);
        btn.getBackground().setColorFilter(uiManager.getThemeColor(), PorterDuff.Mode.SRC_IN);
        laterView.setTextColor(uiManager.getThemeColor());
        laterView.setVisibility(View.INVISIBLE);
        background.setImageDrawable(getResources().getDrawable(resource));
        popupView.setVisibility(View.VISIBLE);
        popupView.setAlpha(1f);
        btn.setOnClickListener(onOkClicked);
        laterView.setOnClickListener(onLaterClicked);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) laterView.getLayoutParams();
    }

    /**
     * Hides the shared popup view that showPopup fills.
     */
    public void hidePermission() {
        findViewById(R.id.permissions).setVisibility(View.GONE);
    }

    /**
     * Attached to all four fields. It re-checks validity on every text change and swaps between
     * the enabled and disabled button images.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (isSendButtonEnabled()) {
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
            } else {
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_disabled));
            }
        }

        @Override public void afterTextChanged(Editable editable) {
        }
    };

    private boolean isSendButtonEnabled() {
        return !TextUtils.isEmpty(nameEt.getText().toString().trim())
                && !TextUtils.isEmpty(lnameEt.getText().toString().trim())
                && isValidEmail(emailEt.getText().toString().trim())
                && !TextUtils.isEmpty(phoneEt.getText().toString().trim());
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * When nothing has focus, a new unattached View is used so that getWindowToken has a view to
     * be called on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        view = (view == null ? new View(activity) : view);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The auth session is only fetched and logged, and the upload does not wait for it. If no path
     * can be resolved from the media URI, the method returns without showing the spinner or a
     * popup.
     */
    void sendFile() {
        Amplify.Auth.fetchAuthSession(
                result -> Log.i("AmplifyQuickstart", result.toString()),
                error ->  LogFactory.get().e(SendActivity.class, "Amplify auth error=" + error.toString())
        );

        String mediaPath = getRealPathFromURI(mediaUri);

        if (mediaPath != null) {
            // Prefers the temp copy made from the content stream. If it cannot be read, or
            // readability could not be set, it falls back to the media store path itself.
            File file = createAndGetFileFromURI(mediaUri);
            // setReadOnly is tried only when setReadable(true) returns false.
            boolean madeReadable = file.setReadable(true) || file.setReadOnly();

            if (!file.canRead()) {
                LogFactory.get().e(SendActivity.class, "Can not read file: " + file.getAbsolutePath());
            }

            if (!file.canRead() || !madeReadable) {
                file = new File(mediaPath);
                if (!file.setReadable(true)) {
                    file.setReadOnly();
                }
            }

            if (file.canRead()) {
                String stationGroupId = config.getProperty("stationGroupId");
                // For example, station group "7", station "42" and media type "image" give the
                // folder "stgrp-7/st-42image/". The name then gets the extension from mediaPath,
                // such as ".jpg". A path without a dot makes lastIndexOf return -1, and
                // substring(-1) then throws.
                String folder = "stgrp-" + stationGroupId + "/st-" + stationId + mediaType + "/";
                String filename = folder + makeFileName()
                        + mediaPath.substring(mediaPath.lastIndexOf("."));

                // The spinner stays visible until successFileSend or failFileSend hides it.
                showIndicator(indicatorImageView);
                indicatorImageLayout.setVisibility(View.VISIBLE);

                // Callbacks may arrive off the UI thread. The success callback goes on to send the
                // user details, and the failure callback shows the error popup on the UI thread.
                Amplify.Storage.uploadFile(
                        filename,
                        file,
                        result -> uploadUserInfo(filename),
                        storageException -> runOnUiThread(() -> failFileSend(storageException))
                );
            } else {
                // Reached when neither the temp copy nor the media store path is readable.
                // failFileSend shows the error popup.
                LogFactory.get().e(SendActivity.class, "Can not get file path: " + mediaUri.toString());
                failFileSend(null);
            }
        }
    }

    /**
     * Builds the hex Unix time in seconds, followed by the tail of the phone's digits in hex,
     * capped at FILENAME_SIZE characters. For example, digits 5550199 give hex "54b077". An
     * 8-character timestamp leaves 7 free characters, so all 6 are kept and the name is 14
     * characters long. Ten digits such as 5550199999 give 9 hex characters, and only the last 7
     * are kept. A digit string beyond the long range makes parseLong throw NumberFormatException.
     */
    private String makeFileName() {
        // Keeps the digits only; a phone without any counts as 0.
        String digits = userInfo.getTelephone().replaceAll("[^0-9]", "");
        String phone = Long.toHexString(Long.parseLong(digits.isEmpty() ? "0" : digits));
        String timestamp = Long.toHexString(System.currentTimeMillis() / 1000);
        int freeSpace = FILENAME_SIZE - timestamp.length() > phone.length() ? phone.length()
                : FILENAME_SIZE - timestamp.length();
        return timestamp + phone.substring(phone.length() - freeSpace);
    }

    /**
     * The result of delete is ignored, so a missing temp file is not an error.
     */
    private void clearTmpFile() {
        new File(tmpFilePath).delete();
    }

    /**
     * Runs from the Amplify success callback, possibly off the UI thread. It deletes the temp copy
     * and then posts the stored key plus the user details. The local uploadUrl shadows the field
     * of the same name used for audio. Any mediaType other than MediaActivity.TYPE_IMAGE uses the
     * video URL.
     */
    private void uploadUserInfo(String filename) {
        clearTmpFile();

        String uploadUrl;
        if (mediaType.equals(MediaActivity.TYPE_IMAGE)) {
            uploadUrl = imageUploadUrl;
        } else {
            uploadUrl = videoUploadUrl;
        }
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("filename", filename));
        params.add(new Pair<>("fname", userInfo.getFirstName()));
        params.add(new Pair<>("lname", userInfo.getLastName()));
        params.add(new Pair<>("email", userInfo.getEmail()));
        params.add(new Pair<>("phone", userInfo.getTelephone()));

        RunnableWithParams onSuccess = new RunnableWithParams<String>() {
            @Override
            public void run() {
                LogFactory.get().i(MediaActivity.class, "onSuccess upload UserInfo result : " + getParam());
                try {
                    // For example, {"result_code":1} leads to successFileSend and
                    // {"result_code":0} to failFileSend. A body that is not JSON, or one missing
                    // the key, throws JSONException and also ends in failFileSend.
                    final int resultCode = new JSONObject(getParam()).getInt("result_code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCode == 1) {
                                successFileSend();
                            } else {
                                failFileSend(null);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failFileSend(null);
                        }
                    });
                }
            }
        };

        LogFactory.get().i(MediaActivity.class, "upload UserInfo to " + uploadUrl);
        // The HTTP helper is called on a new thread. Each callback that touches views switches
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mirabexHttpUtils.uploadStringOverGet(
                        uploadUrl,
                        params,
                        onSuccess,
                        new Runnable() {
                    @Override
                    public void run() {
                        LogFactory.get().i(MediaActivity.class, "onFailure upload UserInfo");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                failFileSend(null);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes any existing target and then writes the string's bytes in the platform default
     * charset. It returns true only when no IOException occurred.
     */
    private boolean saveStringToFile(String data, File targetFile) {
        boolean result = false;
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            fos.write(data.getBytes());
            fos.close();
            result = true;
        } catch (IOException e) {
            LogFactory.get().e(FileUploader.class, "fail to save user data to : " + targetFile.getAbsolutePath(), e);
        }
        return result;
    }

    /**
     * Hides the whole form behind the success popup. OK finishes without calling setResult, so the
     * caller receives the default RESULT_CANCELED, whose value 0 equals RETURN_WITH_CLOSE_STATE.
     */
    void successFileSend() {
        hideIndicator(indicatorImageView);
        indicatorImageLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        showPopup(R.drawable.media_success_message, new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        }, null);
    }

    /**
     * Deletes the temp copy, logs the Amplify exception or a generic message when it is null, and
     * shows the error popup. It touches views, so callers off the UI thread wrap it in
     * runOnUiThread.
     */
    void failFileSend(StorageException storageException) {
        clearTmpFile();

        if (storageException != null) {
            LogFactory.get().e(SendActivity.class, "storageException: " + storageException);
        } else {
            LogFactory.get().e(SendActivity.class, "Unknown error when sending file");
        }

        hideIndicator(indicatorImageView);
        indicatorImageLayout.setVisibility(View.GONE);
        showPopup(R.drawable.media_error_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
    }

    /**
     * Without a cursor, it returns the URI's own path. Otherwise it reads the DATA column of the
     * first row, which assumes the query returned at least one row that has that column.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Copies the URI's content into tmpFilePath. The same File is returned even if opening or
     * copying failed, so sendFile's canRead check decides whether it is used.
     */
    private File createAndGetFileFromURI(Uri uri) {
        File file = new File(tmpFilePath);

        LogFactory.get().i("SendActivity", "dataDirectory = " + tmpFilePath);

        try (InputStream is = getContentResolver().openInputStream(uri)) {
            // Copy failures are only printed; the temp file is returned regardless
            try (OutputStream os = new FileOutputStream(file)) {
                // android.os.FileUtils.copy exists only from API 29 (Q). Older devices use a
                // manual 4 KB loop that stops when read returns -1 at end of stream.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                } else {
                    FileUtils.copy(is, os);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogFactory.get().i(SendActivity.class, "exception = " + e);
            e.printStackTrace();
        }

        return file;
    }
}
