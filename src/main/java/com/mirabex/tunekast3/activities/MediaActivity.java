/*
 * Runs a full-screen camera screen that takes a photo, records a video, or picks an item from the
 * system media picker, then hands the result's URI to SendActivity. onCreate reads the intent
 * extras, builds the views and registers the picker; each onResume fetches the camera provider
 * asynchronously and setUpUseCases binds a preview plus either ImageCapture or VideoCapture,
 * chosen by cameraState. The shutter listener captures or toggles recording, and the photo-saved
 * callback, the video Finalize event and the picker result all end in setStateToSend. cameraState,
 * cameraFacing and cameraFlashlight are read again on every rebind, while isTakingImage and
 * isVideoRecording gate the shutter and the mode buttons. progressTimer ticks every 100 ms to show
 * elapsed recording time and to stop a recording at maxRecordingDuration.
 */
package com.mirabex.tunekast3.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.axhive.logging.LogFactory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaActivity extends BaseActivity {

    /**
     * Keys of the string extras read in onCreate; the two URLs and the station id are passed on
     * unchanged to SendActivity.
     */
    public static final String IMAGE_UPLOAD_URL = "imageUploadUrl";
    public static final String VIDEO_UPLOAD_URL = "cideoUploadUrl";
    public static final String MAX_RECORDING_DURATION = "maxRecordingDuration";
    public static final String STATION_ID = "stationId";
    public static final String THEME_HEX = "themeHex";
    /**
     * Recording cap in milliseconds (30 000 ms), used when the intent gives no usable
     * maxRecordingDuration.
     */
    public static final int DEFAULT_MAX_RECORD_DURATION = 30 * 1000;
    /**
     * Folder-like type strings stored in mediaType and sent to SendActivity as the media type
     * extra.
     */
    public static String TYPE_IMAGE = "/images";
    public static String TYPE_VIDEO = "/videos";
    /**
     * Values of mediaState, which tracks the selected mode button; cameraState separately decides
     * which capture use case is bound.
     */
    private static int STATE_PHOTO = 1;
    private static int STATE_LIBRARY = 0;
    private static int STATE_VIDEO = 2;
    @Inject
    protected MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private ParserFactory parserFactory;
    @Inject
    private Config config;
    /**
     * URI of the most recent saved photo, finalized video or picked item; setStateToSend calls
     * toString on it, so it must be set before that call.
     */
    public Uri fileUri;
    AlertDialog errorDialog;
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private RelativeLayout rootLayout;
    private ImageView libraryButton;
    private ImageView photoButton;
    private ImageView videoButton;
    private ImageView closeView;
    private RelativeLayout buttonsLayout;
    private ImageView takePhotoView;
    private View blinkView;
    private ImageView flashView;
    private ImageView facingView;
    private PreviewView previewView;
    private RelativeLayout mediaHeaderLayout;
    /**
     * Starts in photo mode, matching cameraState's initial value CAMERA_STATE_PHOTO.
     */
    private int mediaState = STATE_PHOTO;
    private TextView timerView;
    private ImageView backView;
    private boolean isVideoPrepared = false;
    private boolean isSendDisplaying = false;
    private int contentTypeToShow = 2;
    /**
     * Defaults to images and is overwritten by each capture or pick just before setStateToSend
     * reads it.
     */
    private String mediaType = TYPE_IMAGE;
    private String imageUploadUrl;
    private String videoUploadUrl;
    private String stationId;
    /**
     * -1 marks "not given"; onCreate replaces it with the default, so by the time the timer reads
     * it, it holds a millisecond count.
     */
    private int maxRecordingDuration = -1;
    /**
     * Set true only by the recording Start event and false by Finalize; it blocks the library and
     * photo buttons and decides whether the shutter starts or stops a recording.
     */
    boolean isVideoRecording = false;
    private View indicatorImageView;
    private RelativeLayout indicatorImageLayout;
    /**
     * 0 binds ImageCapture and 1 binds VideoCapture in setUpUseCases.
     */
    private int cameraState = 0;
    private final int CAMERA_STATE_PHOTO = 0;
    private final int CAMERA_SATE_VIDEO = 1;

    private ImageCapture imageCapture;
    private VideoCapture<Recorder> videoCapture;
    private Recording recording;
    /**
     * Single background thread on which ImageCapture delivers its saved/error callbacks; it is
     * shut down in onDestroy.
     */
    private ExecutorService executorService;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;

    /**
     * Lens and flash choices survive rebinds because setUpUseCases reads them every time it builds
     * the use cases.
     */
    private int cameraFacing = CameraSelector.LENS_FACING_BACK;
    private int cameraFlashlight = ImageCapture.FLASH_MODE_OFF;

    /**
     * Drives recordingTimeUpdateRunable every 100 ms; only one timer lives at a time because each
     * start method cancels the previous one.
     */
    private Timer progressTimer;
    private long startRecordingTime;
    /**
     * Set just before takePicture and cleared in both callbacks, so photo-mode shutter taps are
     * ignored until the current capture finishes.
     */
    private boolean isTakingImage = false;

    private UserInfo userInfo;
    private Cursor mediaCursor;

    /**
     * One click handler drives both modes. In photo mode it captures an image unless one is
     * already in flight (a tap then does nothing). In video mode it toggles recording and repaints
     * the shutter to match.
     */
    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In video mode the shutter is painted with the theme color when recording starts and
            // with white when it stops, so its color shows the recording state.
            synchronized (this) {
                if (cameraState == CAMERA_STATE_PHOTO) {
                    if (!isTakingImage) {
                        takePhoto();
                    }
                } else {
                    if (isVideoRecording) {
                        takePhotoView.clearColorFilter();
                        setImageToView(takePhotoView, R.drawable.shutter_background, getResources().getColor(R.color.color_white), R.drawable.shutter_stroke);

                        stopVideo();
                    } else {
                        setImageToView(takePhotoView, R.drawable.shutter_background, uiManager.getThemeColor(), R.drawable.shutter_stroke);
                        prepareAndStartVideo();
                    }
                }
            }
        }
    };

    @Override
    protected void onLoad() {

    }

    @Override
    protected void onRestore() {

    }

    @Override
    protected void onSave() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media);
        overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);

        // Missing extras leave the URLs and station id null, and they are forwarded to
        // SendActivity as null.
        imageUploadUrl = getIntent().getStringExtra(IMAGE_UPLOAD_URL);
        videoUploadUrl = getIntent().getStringExtra(VIDEO_UPLOAD_URL);
        stationId = getIntent().getStringExtra(STATION_ID);
        String sMaxRecordingDuration = getIntent().getStringExtra(MAX_RECORDING_DURATION);
        // A non-empty value must be a decimal integer in milliseconds, or Integer.parseInt throws
        // NumberFormatException; for example "15000" gives a 15 s cap, while "-1" falls through to
        // the 30 000 ms default below.
        if (sMaxRecordingDuration != null && !sMaxRecordingDuration.isEmpty()) {
            maxRecordingDuration = Integer.parseInt(sMaxRecordingDuration);
        }

        if (maxRecordingDuration == -1) {
            maxRecordingDuration = DEFAULT_MAX_RECORD_DURATION;
        }

        // Falls back to an empty UserInfo when nothing is stored, so userInfo is never null after
        // this point.
        userInfo = storageDAO.restoreData(UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        };

        initializeUi();

        // The theme tint is applied to the shared drawable before any view draws with it.
        setupHexThemeColor();

        changeBackgroundColor();

        // Created after the views but before the first onResume, so takePhoto always has an
        // executor to hand its callbacks to.
        executorService = Executors.newSingleThreadExecutor();

        // The picker result can arrive while the camera is still bound; a null uri means the user
        // backed out and the screen stays as it is. The picked item's type picks the folder and
        // the endpoint it is sent to.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                fileUri = uri;
                String mimeType = getContentResolver().getType(uri);
                // A null MIME type, or any type not starting with "video/", is treated as an
                // image.
                mediaType = mimeType != null && mimeType.startsWith("video/") ? TYPE_VIDEO : TYPE_IMAGE;
                setStateToSend();
                LogFactory.get().i("PhotoPicker", "Selected URI: " + uri);
            } else {
                LogFactory.get().i("PhotoPicker", "No media selected");
            }
        });

    }

    /**
     * Tints the selected-mode button drawable with the theme color; setColor mutates the drawable
     * that getDrawable returned.
     */
    private void setupHexThemeColor() {
        GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.media_button_choosen);
        drawable.setColor(uiManager.getThemeColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            exit();
        }
    }

    @Override
    protected void onResume() {
        // The camera is rebound on every resume, because startCamera ends in setUpUseCases, which
        // unbinds everything first.
        super.onResume();
        LogFactory.get().i("MediaActivity", "testLog onResume() start");
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Shuts down the executor that takePhoto gives to ImageCapture.
        executorService.shutdown();
    }

    /**
     * Looks up every view and wires the listeners; it must run before setupHexThemeColor and
     * changeBackgroundColor, because they use rootLayout and the drawables these views show.
     */
    void initializeUi() {
        rootLayout = findViewById(R.id.media_root_layout);
        libraryButton = findViewById(R.id.media_library_button);
        photoButton = findViewById(R.id.media_photo_button);
        videoButton = findViewById(R.id.media_video_button);
        closeView = findViewById(R.id.media_header_close_button);
        buttonsLayout = findViewById(R.id.media_state_buttons_layout);
        takePhotoView = findViewById(R.id.media_take_photo_view);
        flashView = findViewById(R.id.media_flash_view);
        facingView = findViewById(R.id.media_facing_view);
        previewView = findViewById(R.id.media_preview_view);
        mediaHeaderLayout = findViewById(R.id.media_header_layout);
        timerView = findViewById(R.id.media_record_timer_view);
        blinkView = findViewById(R.id.media_black_overlay);
        backView = findViewById(R.id.media_header_back_button);
        indicatorImageLayout = findViewById(R.id.indicator_image_layout);
        indicatorImageView = findViewById(R.id.indicator_image_view);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash toggles only when a camera is bound and reports a flash unit; the flash
                // mode is fixed when ImageCapture is built, so the use cases are rebuilt to apply
                // it.
                if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
                    if (cameraFlashlight == ImageCapture.FLASH_MODE_OFF) {
                        cameraFlashlight = ImageCapture.FLASH_MODE_ON;
                        flashView.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_on));
                    } else {
                        cameraFlashlight = ImageCapture.FLASH_MODE_OFF;
                        flashView.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_off));
                    }
                    setUpUseCases();
                }
            }
        });

        facingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the front and back lens and rebinds, so the change applies in both
                // photo and video mode; taps before the camera is bound do nothing.
                if (camera != null) {
                    if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
                        cameraFacing = CameraSelector.LENS_FACING_BACK;
                    } else {
                        cameraFacing = CameraSelector.LENS_FACING_FRONT;
                    }
                    setUpUseCases();
                }
            }
        });

        takePhotoView.setOnClickListener(takePhotoListener);
        // The shutter starts white; setImageToView redraws it with a given tint.
        setImageToView(takePhotoView, R.drawable.shutter_background, getResources().getColor(R.color.color_white), R.drawable.shutter_stroke);

        takePhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Gives press feedback in photo mode only: any action other than ACTION_UP, such
                // as down or move, shows the theme color, and UP restores white.
                if (mediaState == STATE_PHOTO) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        takePhotoView.clearColorFilter();
                        setImageToView(takePhotoView, R.drawable.shutter_background, getResources().getColor(R.color.color_white), R.drawable.shutter_stroke);
                    } else {
                        setImageToView(takePhotoView, R.drawable.shutter_background, uiManager.getThemeColor(), R.drawable.shutter_stroke);
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap and takes the photo.
                return false;
            }
        });

        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setStateToLibrary never assigns STATE_LIBRARY, so this opens the picker from
                // either mode as long as no recording is running.
                if (mediaState != STATE_LIBRARY && !isVideoRecording) {
                    setStateToLibrary();
                }
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to photo is blocked while recording, because setUpUseCases would
                // unbind the VideoCapture in use.
                if (mediaState != STATE_PHOTO && !isVideoRecording) {
                    setStateToPhoto();
                }
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current mode is checked here, not isVideoRecording.
                if (mediaState != STATE_VIDEO) {
                    setStateToVideo();
                }
            }
        });
    }

    /**
     * Paints the root layout with a two-stop vertical gradient built from one color resource.
     */
    private void changeBackgroundColor() {
        int topColor = getResources().getColor(R.color.color_orange_player_subtitle);
        // The second stop comes from plain integer subtraction on the packed ARGB int; the alpha
        // argument is 0, so only the red, green and blue bytes are lowered, as long as no byte
        // borrows from the one above it.
        int bottomColor = topColor - Color.argb(0.0f, 0.027f, 0.27f, 0.047f);

        GradientDrawable gradientDrawable = (GradientDrawable) getDrawable(R.drawable.recorder_background_color);
        gradientDrawable.setColors(new int[]{topColor, bottomColor});
        rootLayout.setBackground(gradientDrawable);
    }

    void startCamera() {
        // The provider is fetched asynchronously, and the listener runs on the main thread, where
        // binding must happen.
        ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

                setUpUseCases();

            } catch (ExecutionException | InterruptedException e) {
                // If the provider cannot be obtained, the error is only printed and no use cases
                // are bound.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Rebinds the camera to the activity lifecycle with a fresh Preview and one capture use case
     * chosen by cameraState; it expects cameraProvider to have been set by startCamera.
     */
    private void setUpUseCases() {
        // Unbinding first means that only the use cases built in this call stay attached to the
        // camera.
        cameraProvider.unbindAll();
        Preview cameraPreview = new Preview.Builder().build();
        cameraPreview.setSurfaceProvider(previewView.getSurfaceProvider());

        if (cameraState == CAMERA_STATE_PHOTO) {
            // Uses the display rotation when the preview is attached, otherwise ROTATION_0, so
            // saved photos match the device orientation.
            int rotation = previewView != null && previewView.getDisplay() != null ? previewView.getDisplay().getRotation() : Surface.ROTATION_0;
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(cameraFacing)
                    .build();

            imageCapture = new ImageCapture.Builder()
                    .setTargetRotation(rotation)
                    .setFlashMode(cameraFlashlight)
                    .build();

            camera = cameraProvider.bindToLifecycle(this, cameraSelector,
                    imageCapture, cameraPreview);

            // The flash button is shown only for lenses with a flash unit, so switching to a lens
            // without flash hides it.
            if (!camera.getCameraInfo().hasFlashUnit()) {
                flashView.setVisibility(View.GONE);
            } else {
                flashView.setVisibility(View.VISIBLE);
            }
        } else {
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(cameraFacing)
                    .build();

            // A new Recorder is built on each bind; recordings started on an earlier VideoCapture
            // do not carry over.
            Recorder recorder = new Recorder.Builder()
                    .build();
            videoCapture = VideoCapture.withOutput(recorder);

            camera = cameraProvider.bindToLifecycle(this, cameraSelector,
                    videoCapture, cameraPreview);

            // Flash is never offered in video mode.
            flashView.setVisibility(View.GONE);
        }

    }

    /**
     * Saves a JPEG to MediaStore under a random UUID name and passes the saved URI to
     * setStateToSend when the capture succeeds.
     */
    private void takePhoto() {

        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, UUID.randomUUID().toString());

        Uri uri;
        // From API 29 the primary external volume and an explicit MIME type are used; older
        // versions use the legacy external images URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(
                        resolver,
                        uri,
                        contentValues
                ).build();

        // Flashes the black overlay as shutter feedback; the capture itself starts at once and
        // does not wait for the animation.
        blinkScreen(new Runnable() {
            @Override
            public void run() {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(MediaActivity.this, R.anim.fade_in);
                myFadeInAnimation.setDuration(250);
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blinkView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blinkView.startAnimation(myFadeInAnimation);
                // The second animation runs at alpha 0 and hides the overlay when it ends, taking
                // it back out of the layout.
                blinkView.setAlpha(0);
            }
        });

        isTakingImage = true;
        // Both callbacks run on executorService, not on the main thread.
        imageCapture.takePicture(outputFileOptions, executorService,
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        isTakingImage = false;
                        Log.d("MediaActivity", "onImageSaved uri = " + outputFileResults.getSavedUri());
                        fileUri = outputFileResults.getSavedUri();
                        mediaType = TYPE_IMAGE;
                        setStateToSend();
                    }

                    @Override
                    public void onError(ImageCaptureException error) {
                        // A failed capture only logs and re-enables the shutter; the screen stays
                        // in photo mode.
                        isTakingImage = false;
                        Log.d("MediaActivity", "takePicture onError: " + error.getMessage());
                    }
                }
        );
    }

    @SuppressLint("MissingPermission")
    private void prepareAndStartVideo() {
        // A random UUID name gives each recording its own display name.
        String name = UUID.randomUUID().toString() + ".mp4";

        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        }

        MediaStoreOutputOptions mediaStoreOutputOptions =
                new MediaStoreOutputOptions.Builder(contentResolver,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                )
                        .setContentValues(contentValues)
                        .build();

        try {
            try {
                // Events are delivered on the main executor, so the UI updates in the callback are
                // made on the UI thread.
                recording = videoCapture.getOutput()
                        .prepareRecording(this, mediaStoreOutputOptions)
                        .withAudioEnabled()
                        .start(ContextCompat.getMainExecutor(this), new Consumer<VideoRecordEvent>() {
                            @Override
                            public void accept(VideoRecordEvent videoRecordEvent) {
                                if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                    LogFactory.get().i("MediaActivity", "recording videoRecord start event");
                                    // The timer starts on the Start event rather than when start()
                                    // is called, so the cap is measured from the moment recording
                                    // really begins.
                                    startProgressTimerForRecording();

                                    isVideoRecording = true;
                                    // Pauses whatever audio is playing so it is not picked up by
                                    // the microphone: an episode or radio is paused, and anything
                                    // else is stopped.
                                    if (audioServiceController.isPlaying()) {
                                        if (audioServiceController.isEpisode()) {
                                            audioServiceController.pauseEpisode();
                                        } else if (audioServiceController.isRadio()) {
                                            audioServiceController.pauseRadio();
                                        } else {
                                            audioServiceController.stopAnyAudio();
                                        }
                                    }
                                } else if (videoRecordEvent instanceof VideoRecordEvent.Pause) {

                                } else if (videoRecordEvent instanceof VideoRecordEvent.Resume) {

                                } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                    LogFactory.get().i("MediaActivity", "recording videoRecord finalize event");

                                    // If the audio service reports paused, an episode resumes
                                    // through playEpisode(false); every other case calls
                                    // playRadio.
                                    isVideoRecording = false;
                                    if (audioServiceController.isPaused()) {
                                        if (audioServiceController.isEpisode()) {
                                            audioServiceController.playEpisode(false);
                                        } else if (audioServiceController.isRadio()) {
                                            audioServiceController.playRadio();
                                        } else {
                                            audioServiceController.playRadio();
                                        }
                                    }

                                    // Finalize arrives both after a manual stop and after the
                                    // timer stops at the cap, so the timer is cleared and the
                                    // label reset here in both cases.
                                    cancelProgressTimer();
                                    timerView.setText("00:00");


                                    takePhotoView.clearColorFilter();

                                    VideoRecordEvent.Finalize finalizedEvent = (VideoRecordEvent.Finalize) videoRecordEvent;

                                    int errorCode = finalizedEvent.getError();

                                    // Only a Finalize with ERROR_NONE sends the video; on an error
                                    // the code is only logged and the user stays on the camera
                                    // screen.
                                    if (errorCode != VideoRecordEvent.Finalize.ERROR_NONE) {
                                        LogFactory.get().i("MediaActivity", "recording videoRecord error = " + errorCode);
                                    } else {
                                        fileUri = finalizedEvent.getOutputResults().getOutputUri();
                                        mediaType = TYPE_VIDEO;
                                        setStateToSend();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                // If the recording could not be prepared or started, the shutter, already painted
                // with the theme color by the click listener, goes back to white.
                setImageToView(takePhotoView, R.drawable.shutter_background, getResources().getColor(R.color.color_white), R.drawable.shutter_stroke);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the active recording, whose Finalize event later finishes the hand-off; clearing the
     * field makes a second call do nothing.
     */
    private void stopVideo() {
        if (recording != null) {
            recording.stop();
            recording = null;
        }
    }

    void setStateToLibrary() {
        synchronized (this) {
            // Launches the picker for both images and videos; the result arrives in the callback
            // registered in onCreate.
            pickMedia(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);
        }
    }

    /**
     * Shows the photo-mode controls, hides the timer, and rebinds the camera with ImageCapture.
     */
    void setStateToPhoto() {
        synchronized (this) {
            mediaState = STATE_PHOTO;
            buttonsLayout.setVisibility(View.VISIBLE);
            libraryButton.setImageDrawable(getResources().getDrawable(R.drawable.media_library_button));
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_button_selected));
            videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_button));
            takePhotoView.setVisibility(View.VISIBLE);
            facingView.setVisibility(View.VISIBLE);

            timerView.setVisibility(View.GONE);

            mediaHeaderLayout.setVisibility(View.VISIBLE);
            cameraState = CAMERA_STATE_PHOTO;
            setUpUseCases();
        }
    }

    /**
     * Shows the video-mode controls and the timer, and rebinds the camera with VideoCapture.
     */
    void setStateToVideo() {
        synchronized (this) {
            mediaState = STATE_VIDEO;
            buttonsLayout.setVisibility(View.VISIBLE);

            libraryButton.setImageDrawable(getResources().getDrawable(R.drawable.media_library_button));
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_button));
            videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_button_selected));

            takePhotoView.setVisibility(View.VISIBLE);
            facingView.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.VISIBLE);
            mediaHeaderLayout.setVisibility(View.VISIBLE);
            cameraState = CAMERA_SATE_VIDEO;
            setUpUseCases();
        }
    }

    /**
     * Opens SendActivity with the media URI, its type string and both upload URLs; a cancelled
     * result from it closes this screen in onActivityResult.
     */
    void setStateToSend() {
        Intent intent = new Intent();
        intent.setClass(this, SendActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("STATION_ID", stationId);
        intent.putExtra("MEDIA_URI", fileUri.toString());
        intent.putExtra("MEDiA_TYPE", mediaType);
        intent.putExtra("IMAGE_UPLOAD_URL", imageUploadUrl);
        intent.putExtra("VIDEO_UPLOAD_URL", videoUploadUrl);
        startActivityForResult(intent, 12);

        // In video mode the progress timer is cancelled as the send screen opens.
        if (mediaState == STATE_VIDEO) {
            cancelProgressTimer();
        }
    }

    /**
     * Shows the black overlay at full alpha, plays a 250 ms animation on it, and runs the given
     * step when that animation ends.
     */
    private void blinkScreen(Runnable runnable) {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        myFadeInAnimation.setDuration(250);
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        blinkView.setVisibility(View.VISIBLE);
        blinkView.startAnimation(myFadeInAnimation);
        blinkView.setAlpha(1);
    }

    /**
     * Cancelling an already-cancelled timer is avoided by nulling the field, so this method can be
     * called repeatedly.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startProgressTimerForRecording() {
        cancelProgressTimer();
        // Wall-clock start in milliseconds; recordingTimeUpdateRunable subtracts it on every tick.
        startRecordingTime = Calendar.getInstance().getTimeInMillis();
        progressTimer = new Timer();

        // No initial delay and a 100 ms period; each tick posts the label update to the UI thread,
        // because TimerTask runs on the timer's own thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(recordingTimeUpdateRunable);
            }
        }, 0, 100);
    }

    /**
     * Schedules the same 100 ms update as the recording timer but leaves startRecordingTime as it
     * was, so elapsed time counts from the last recording start.
     */
    public void startProgressTimerForPlaying() {
        cancelProgressTimer();
        progressTimer = new Timer();

        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(recordingTimeUpdateRunable);
            }
        }, 0, 100);
    }

    /**
     * Runs on the UI thread every 100 ms while the timer is alive. It measures wall-clock
     * milliseconds since startRecordingTime and stops the recording once that exceeds fullTime.
     */
    private Runnable recordingTimeUpdateRunable = new Runnable() {
        @Override
        public void run() {
            int fullTime = maxRecordingDuration;

            int elapsedTime = (int) (Calendar.getInstance().getTimeInMillis() - startRecordingTime);
            // Elapsed time and fullTime are both in milliseconds.
            if (elapsedTime > fullTime) {

                // Stopping is guarded by isVideoRecording, so repeated ticks past the limit do not
                // call stopVideo again. The Finalize event then hands the video on.
                if (isVideoRecording) {
                    LogFactory.get().i("MediaActivity", "stoping video");
                    takePhotoView.clearColorFilter();
                    setImageToView(takePhotoView, R.drawable.shutter_background, getResources().getColor(R.color.color_white), R.drawable.shutter_stroke);

                    stopVideo();
                }

                // The value is clamped so the label stops at the cap: with a 30 000 ms cap, a tick
                // at 30 050 ms stops the recording and shows "00:30".
                elapsedTime = fullTime;
            }

            updateTimeLabels(elapsedTime, fullTime);
        }
    };

    /**
     * Formats milliseconds as zero-padded mm:ss; 75 000 ms gives 1 minute and 15 seconds, shown as
     * "01:15". fullTime is not used in the format.
     */
    private void updateTimeLabels(int elapsedTime, int fullTime) {
        int currentMinutes = elapsedTime / 1000 / 60;
        int currentSeconds = elapsedTime / 1000 % 60;
        timerView.setText(String.format("%02d:%02d", currentMinutes, currentSeconds));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showPermission(int imageRes, View.OnClickListener okCallback, View.OnClickListener laterCallback) {
        // When the config property parses as true, the overlay is skipped and okCallback runs at
        // once with a null view.
        if (Boolean.parseBoolean(config.getProperty("permissionPopupDisabled"))) {
            okCallback.onClick(null);
        } else {
            View root = findViewById(R.id.permissions);
            ImageView image = root.findViewById(R.id.permission_background);
            TextView later = root.findViewById(R.id.permission_later);
            Button ok = root.findViewById(R.id.permission_ok);
            ok.getBackground().setColorFilter(uiManager.getThemeColor(), PorterDuff.Mode.SRC_IN);
            later.setTextColor(uiManager.getThemeColor());
            // The "later" button is kept invisible, yet it takes up layout space and still gets
            // its click listener.
            later.setVisibility(View.INVISIBLE);
            image.setImageDrawable(getResources().getDrawable(imageRes));
            root.setVisibility(View.VISIBLE);
            // Fades the permission overlay from transparent to opaque over 500 ms, after a 250 ms
            // delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(root, "alpha", 0f, 1f);
            animator.setStartDelay(250);
            animator.setDuration(500);
            animator.start();
            ok.setOnClickListener(okCallback);
            later.setOnClickListener(laterCallback);
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) later.getLayoutParams();
        }
    }

    /**
     * Builds a two-layer shutter image: the background is tinted with SRC_IN, so the color fills
     * only its opaque pixels, and the untinted stroke is centered on top as layer 1.
     */
    void setImageToView(ImageView view, int backgroundResId, int color, int strokeResId) {
        Drawable background = getResources().getDrawable(backgroundResId);
        Drawable stroke = getResources().getDrawable(strokeResId);

        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        Drawable[] layers = new Drawable[2];
        layers[0] = background;
        layers[1] = stroke;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        view.setImageDrawable(layerDrawable);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // If nothing has focus, a fresh View is used, so getWindowToken is never called on null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hidePermission(Runnable runnable) {
        final View root = findViewById(R.id.permissions);
        float current = root.getAlpha();

        ObjectAnimator animator = ObjectAnimator.ofFloat(root, "alpha", current, 0f);
        // Duration scales with the current alpha, so an overlay at alpha 0.5 fades out in 250 ms
        // and the fade speed stays the same however far it had faded in.
        animator.setDuration((long) (500 * current));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility and alpha are reset before the optional follow-up runs, so a later
                // showPermission starts from a hidden, transparent overlay.
                root.setVisibility(View.GONE);
                root.setAlpha(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        animator.start();
    }

    private void pickMedia(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
        // Requires pickMedia to have been registered in onCreate before this is called.
        pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(mediaType).build());
    }

    private void showAlertDialog(String title, String message) {
        // The dialog is kept in a field so that the button callback can dismiss it.
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        errorDialog.dismiss();
                    }
                })
                .create();

        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                errorDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    /**
     * Finishes the activity with a slide-out animation, the reverse of the slide-in set in
     * onCreate.
     */
    void exit() {
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }
}
