/*
 * Records a short voice message, plays it back, and passes the result to SendActivity, all on one
 * screen. The control button steps a state machine: start, then recording, then send-or-restart,
 * then playing, then back to send-or-restart. AudioRecorderHelper does the recording and playback.
 * A Timer pushes elapsed-time updates to the UI every 100 ms and stops recording once the maximum
 * length is reached. Meanwhile a counter-guarded runnable redraws the waveform every 30 ms. Radio
 * or episode audio paused when recording starts is resumed in exit(), and the sponsor title, image
 * and link come from intent extras.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.media.encoder.AudioRecorderHelper;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.modules.FileUploader;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.GlideApp;
import com.mirabex.tunekast3.views.AudioRecorderVisualizerView;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * storageDAO, audioServiceController, handlerWrapper, uiManager, uiCalculations and config are not
 * declared here, so they are inherited from BaseAdActivity.
 */
public class NewAudioRecorderActivity extends BaseAdActivity {

    public static final String RECORD_FILE_NAME = "record_for_upload.aac";
    public static final String WAV_FILE_NAME = "record_for_upload.wav";

    public static final String BASE64_ENCODED_FILE_NAME = "record_for_upload.aac_base_64";

    /**
     * The controlView click switch and the touch listeners compare recordState with these values;
     * only the changeStateTo* methods assign it.
     */
    public static final int RECORD_START_STATE = 0;
    public static final int RECORD_RECORDING_STATE = 1;
    public static final int RECORD_SEND_AND_RESTAT_STAGE = 2;
    public static final int RECORD_PLAYING_STATE = 3;
    /**
     * Only every tenth sample is sent to the visualizer; a 1024-sample read feeds indices 0, 10,
     * …, 1020, which is 103 values.
     */
    public static final int SKIP_AMPLITUDE_RATE = 10;


    public static final String SHARED_MAX_RECORD_DURATION = "SHARED_MAX_RECORD_DURATION";
    public static final String UPLOAD_MESSAGE_URL = "UPLOAD_MESSAGE_URL";
    public static final String SPONSOR_IMAGE_URL = "SPONSOR_IMAGE_URL";
    public static final String SPONSOR_URL = "SPONSOR_URL";
    public static final String SPONSOR_TITLE = "SPONSOR_TITLE";
    public static final String SPONSOR_TITLE_HEX = "SPONSOR_TITLE_HEX";
    /**
     * The visualizer redraw interval in milliseconds, about 33 redraws per second.
     */
    private static final int VISUALIZER_UPDATE_DELAY = 30;

    public static final String STATION_ID = "stationId";
    public static final String THEME_HEX = "themeHex";
    /**
     * Thirty seconds in milliseconds, which durationView shows as "of 00:30s" when no extra
     * overrides it.
     */
    public static final int DEFAULT_MAX_RECORD_DURATION = 1000 * 30;

    @Inject
    protected FileUploader fileUploader;
    protected AudioRecorderHelper audioRecorderHelper;

    @InjectView(R.id.audio_record_wave_view)
    private AudioRecorderVisualizerView visualizerView;
    @InjectView(R.id.audio_record_timer_view)
    private TextView timerView;
    @InjectView(R.id.audio_record_duration_view)
    private TextView durationView;
    @InjectView(R.id.audio_record_control_view)
    private ImageView controlView;
    @InjectView(R.id.audio_record_restart_view)
    private ImageView restartView;
    @InjectView(R.id.audio_record_send_view)
    private ImageView sendView;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.indicator_image_layout)
    private View indicatorImageLayout;
    @InjectView(R.id.recorder_root_layout)
    private RelativeLayout recorderRootLayout;
    @InjectView(R.id.recorder_player_layout)
    private RelativeLayout playerLayout;
    @InjectView(R.id.recorder_header_close_button)
    private ImageView headerCloseButton;
    @InjectView(R.id.tk8_recorder_sponsor_image)
    private ImageView sponsorImageView;
    @InjectView(R.id.tk8_recorder_sponsor_title)
    private TextView sponsorTitleView;

    private String pathWave;
    private String pathAac;
    private String pathAacBase64;
    private String uploadUrl;
    private String stationId;

    /**
     * Replaced in onCreate by the SHARED_MAX_RECORD_DURATION extra; both the timer cap and the
     * duration label read it.
     */
    private int maxRecordingDuration = DEFAULT_MAX_RECORD_DURATION;
    private long startRecordingTime;
    /**
     * The control and restart buttons act on this value, and the send and restart touch listeners
     * choose their images from it.
     */
    private int recordState = RECORD_START_STATE;
    private Timer progressTimer;

    private UserInfo userInfo;
    /**
     * A generation number: each start or stop of the visualizer increments it, and a redraw loop
     * keeps running only while it still matches the value it captured.
     */
    private volatile int invalidateVisualizerCounter = 0;
    private boolean isPlaying = false;
    /**
     * These flags record what is actually running, apart from recordState, so
     * changeStateToSendAndRestart knows whether to stop recording, playback or neither.
     */
    private boolean isRecording = false;
    private boolean isNameExist = false;
    private boolean isEmailExist = false;
    private boolean isPhoneExist = false;
    /**
     * These stay true once set, so a second take still knows what was playing before the first one
     * paused it.
     */
    private boolean isRadioPlaying = false;
    private boolean isEpisodePlaying = false;
    private String sponsorUrl;
    private String sponsorImageUrl;
    private String sponsorTitle;
    private String sponsorTitleHex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_audio_recorder_layout);
        overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);
        timerView.setTypeface(getUiManager().getCustomFont(1).getTypeface(), Typeface.BOLD);
        // The extra is read as a long and cast to int; if the extra is absent, 30000 ms is used.
        maxRecordingDuration = (int) getIntent().getLongExtra(SHARED_MAX_RECORD_DURATION, DEFAULT_MAX_RECORD_DURATION);
        uploadUrl = getIntent().getStringExtra(UPLOAD_MESSAGE_URL);
        stationId = getIntent().getStringExtra(STATION_ID);
        LogFactory.get().i("NewAudioRecorderActivity", "uploadUrl = " + uploadUrl);
        // A missing stored UserInfo is replaced by an empty one, so userInfo is never null after
        // this.
        userInfo = storageDAO.restoreData(UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        // The paths are fixed names in the external cache directory, so every session of this
        // screen reuses the same files.
        pathWave = new File(getExternalCacheDir(), RECORD_FILE_NAME).getAbsolutePath();
        pathAac = new File(getExternalCacheDir(), RECORD_FILE_NAME).getAbsolutePath();
        pathAacBase64 = new File(getExternalCacheDir(), BASE64_ENCODED_FILE_NAME).getAbsolutePath();
        sponsorTitle = getIntent().getStringExtra(SPONSOR_TITLE);
        sponsorUrl = getIntent().getStringExtra(SPONSOR_URL);
        sponsorImageUrl = getIntent().getStringExtra(SPONSOR_IMAGE_URL);
        sponsorTitleHex = getIntent().getStringExtra(SPONSOR_TITLE_HEX);
        // changeStateToStart creates the recorder helper that the control button needs, so it must
        // run before any click can arrive.
        changeStateToStart();
        initializeUi();
        changeBackgroundColor();
    }

    private void changeBackgroundColor() {
        int color_1 = getResources().getColor(R.color.color_orange_player_subtitle);

        // Second gradient color is a slightly shifted variant of the first one
        int color_2 = color_1 - Color.argb(0.0f, 0.027f, 0.27f, 0.047f);

        // The layout background is assumed to be a GradientDrawable; its two colors are replaced
        // in place and it is set back on the root layout.
        GradientDrawable gradientDrawable = (GradientDrawable) recorderRootLayout.getBackground();
        int[] colors = {color_1, color_2};
        gradientDrawable.setColors(colors);
        recorderRootLayout.setBackground(gradientDrawable);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of RESULT_CANCELED, including one from the SendActivity launched with request
        // code 12, closes this screen through exit(); other results leave it open.
        if (resultCode == RESULT_CANCELED) {
            exit();
        }
    }

    void initializeUi() {
        RoundedFrameLayout roundLayout = findViewById(R.id.root_frame_layout);
        // Only the two top corners are rounded, at three times the cell image radius.
        float radius = uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius) * 3;
        roundLayout.setRadius(radius);
        roundLayout.setCornersEnabled(true, true, false, false);

        headerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // The maximum is split into minutes and seconds: 90000 ms gives 90 s and the label "of
        // 01:30s", and 45000 ms gives "of 00:45s".
        durationView.setText(String.format("of %02d:%02ds", (maxRecordingDuration / 1000) / 60, (maxRecordingDuration / 1000) % 60));

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file paths and upload URL go to SendActivity under plain string keys that
                // the receiver has to read with the same names.
                Intent intent = new Intent();
                intent.setClass(NewAudioRecorderActivity.this, SendActivity.class);
                intent.setPackage(getPackageName());
                intent.putExtra("STATION_ID", stationId);
                intent.putExtra("PATH_AAC", pathAac);
                intent.putExtra("PATH_WAVE", pathWave);
                intent.putExtra("PATH_AAC_BASE64", pathAacBase64);
                intent.putExtra("UPLOAD_URL", uploadUrl);
                startActivityForResult(intent, 12);
            }
        });
        // This shows pressed and released images for the send button, enabled only in the send
        // stage; returning false lets the click listener still fire.
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (recordState == RECORD_SEND_AND_RESTAT_STAGE) {
                        NewAudioRecorderActivity.this.sendView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send));
                    } else {
                        NewAudioRecorderActivity.this.sendView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_disabled));
                    }
                } else {
                    if (recordState == RECORD_SEND_AND_RESTAT_STAGE) {
                        NewAudioRecorderActivity.this.sendView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_clicked));
                    }
                }
                return false;
            }
        });
        setStateImageToControlView(R.drawable.speak_up_record);
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves one step: start begins recording, a tap while recording or
                // playing stops it and returns to the send stage, and a tap in the send stage
                // plays the take.
                switch (recordState) {
                    case NewAudioRecorderActivity.RECORD_START_STATE:
                        NewAudioRecorderActivity.this.changeStateToRecordingState();
                        return;
                    case NewAudioRecorderActivity.RECORD_RECORDING_STATE:
                        NewAudioRecorderActivity.this.changeStateToSendAndRestart();
                        return;
                    case NewAudioRecorderActivity.RECORD_SEND_AND_RESTAT_STAGE:
                        NewAudioRecorderActivity.this.changeStateToPlaying();
                        return;
                    case NewAudioRecorderActivity.RECORD_PLAYING_STATE:
                        NewAudioRecorderActivity.this.changeStateToSendAndRestart();
                        return;
                    default:
                        return;
                }
            }
        });
        controlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        restartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart works only in the send stage; it goes back to the start state with a
                // fresh recorder helper.
                if (recordState == RECORD_SEND_AND_RESTAT_STAGE) {
                    changeStateToStart();
                }
            }
        });
        restartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (recordState == RECORD_SEND_AND_RESTAT_STAGE) {
                        NewAudioRecorderActivity.this.restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart));
                    } else {
                        NewAudioRecorderActivity.this.restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart_disabled));
                    }
                } else {
                    if (recordState == RECORD_SEND_AND_RESTAT_STAGE) {
                        NewAudioRecorderActivity.this.restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart_clicked));
                    }
                }
                return false;
            }
        });
        // The hex extra has to be a string Color.parseColor accepts, such as "#RRGGBB"; when it is
        // null or empty the layout's own text color stays.
        if ((sponsorTitleHex != null) && !sponsorTitleHex.isEmpty()) {
            sponsorTitleView.setTextColor(Color.parseColor(sponsorTitleHex));
        }
        if ((sponsorTitle != null) && !sponsorTitle.isEmpty()) {
            sponsorTitleView.setText(sponsorTitle);
        }
        if ((sponsorImageUrl != null) && !sponsorImageUrl.isEmpty()) {
            GlideApp.with(sponsorImageView)
                    .load(sponsorImageUrl)
                    .into(sponsorImageView);
        }
        // The sponsor image becomes clickable only when a link is supplied, and the link is opened
        // through ACTION_VIEW.
        if ((sponsorUrl != null) && !sponsorUrl.isEmpty()) {
            sponsorImageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse(sponsorUrl));
                                                        startActivity(intent);
                                                    }
                                                }
            );
        }
    }

    /**
     * The helper reports recorded samples and the end of recording through this listener. The
     * state methods wrap their view updates in runOnUiThread, so they can be reached from these
     * callbacks.
     */
    AudioRecorderHelper.StatusListener recorderStatusListener = new AudioRecorderHelper.StatusListener() {

        @Override
        public void onEncoded(final boolean success) {

        }

        @Override
        public void onReceiveData(final short[] buffer, final int readSize) {
            // Samples are added to the visualizer here, while the redraw loop started by
            // startInvalidateVisualizer draws them on its own schedule.
            for (int iData = 0; iData < readSize; iData += SKIP_AMPLITUDE_RATE) {
                visualizerView.updateVisualizer(buffer[iData]);
            }
        }

        @Override
        public void onStopRecord(boolean isSuccess) {
            // This lock is on the listener object, not the activity, so it does not block the
            // visualizer code that locks the activity.
            synchronized (this) {
                NewAudioRecorderActivity.this.changeStateToSendAndRestart();
            }
        }
    };

    /**
     * Returns the screen to the ready state: a new helper for the next take, a zeroed timer, and
     * disabled send and restart images.
     */
    void changeStateToStart() {
        recordState = RECORD_START_STATE;
        // A new helper is created for each take, including after restart and after errors, so no
        // state carries over from the previous recording.
        audioRecorderHelper = new AudioRecorderHelper(pathWave, pathAac, recorderStatusListener);
        System.gc();
        setStateImageToControlView(R.drawable.speak_up_record);
        setStateImageToControlView(R.drawable.speak_up_record);
        timerView.setText("00:00");
        sendView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_disabled));
        restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart_disabled));
    }

    void changeStateToRecordingState() {
        recordState = RECORD_RECORDING_STATE;
        // This remembers what was playing so exit() can resume it after recording took over audio,
        // also over a second take, when it is already paused.
        isRadioPlaying = isRadioPlaying || audioServiceController.isRadioPlaying();
        isEpisodePlaying = isEpisodePlaying || audioServiceController.isEpisodePlaying();
        // Other audio is paused before the microphone is opened so it cannot interfere with the
        // recording.
        if (isRadioPlaying) {
            audioServiceController.pauseRadio();
        }
        if (isEpisodePlaying) {
            audioServiceController.pauseEpisode();
        }
        // startRecord reports failure by returning false; in that case an error dialog is shown
        // and the screen resets to start.
        if (audioRecorderHelper.startRecord()) {
            startProgressTimerForRecording();
            startInvalidateVisualizer();
            isRecording = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStateImageToControlView(R.drawable.speak_up_stop);
                    visualizerView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            releaseByError();
        }
    }

    /**
     * Builds a two-layer button: a circle tinted with the player subtitle color at the bottom and
     * the state icon centered over it.
     */
    void setStateImageToControlView(int resourceId) {
        Drawable buttonLayer = getResources().getDrawable(R.drawable.speak_up_button_black);
        Drawable foregroundLayer = getResources().getDrawable(resourceId);

        buttonLayer.setColorFilter(getResources().getColor(R.color.color_orange_player_subtitle), PorterDuff.Mode.SRC_IN);
        Drawable[] layers = new Drawable[2];
        layers[0] = buttonLayer;
        layers[1] = foregroundLayer;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerGravity(1, Gravity.CENTER);

        controlView.setImageDrawable(layerDrawable);
    }

    /**
     * Stops whatever is running: recording or playback, together with its visualizer loop and
     * timer. Then the send and restart buttons are enabled.
     */
    void changeStateToSendAndRestart() {
        recordState = RECORD_SEND_AND_RESTAT_STAGE;
        if (isRecording) {
            audioRecorderHelper.stopRecordAudio();
            stopInvalidateVisualizer();
            cancelProgressTimer();
            isRecording = false;
        }
        if (isPlaying) {
            audioRecorderHelper.stopPlayAudio();
            stopInvalidateVisualizer();
            cancelProgressTimer();
            isPlaying = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewAudioRecorderActivity.this.setStateImageToControlView(R.drawable.speak_up_play);
                    NewAudioRecorderActivity.this.timerView.setText("00:00");
                }
            });
        }
        // Both the recording and the playback path end here with the play icon, so a later tap on
        // the control button plays the take.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStateImageToControlView(R.drawable.speak_up_play);
                setStateImageToControlView(R.drawable.speak_up_play);
                NewAudioRecorderActivity.this.sendView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send));

                NewAudioRecorderActivity.this.restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart));
            }
        });
    }

    /**
     * Playback reuses the recording timer, so the label counts from 00:00 up to the maximum
     * length. Restart is shown as disabled while the take plays.
     */
    void changeStateToPlaying() {
        recordState = RECORD_PLAYING_STATE;
        if (audioRecorderHelper.startPlay()) {
            startProgressTimerForRecording();
            startInvalidateVisualizer();
            isPlaying = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewAudioRecorderActivity.this.setStateImageToControlView(R.drawable.speak_up_stop);
                    NewAudioRecorderActivity.this.restartView.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_restart_disabled));
                }
            });
        } else {
            releaseByError();
        }
    }

    /**
     * The counter is raised before the runnable is built, so the new loop captures the new value
     * and any older loop finds a mismatch and ends.
     */
    private void startInvalidateVisualizer() {
        synchronized (this) {
            invalidateVisualizerCounter++;
            handlerWrapper.post(new CustomInvalidateRunnable());
        }
    }

    /**
     * No runnable is removed here; the running loop sees the changed counter at its next tick,
     * clears the amplitudes and stops posting itself.
     */
    private void stopInvalidateVisualizer() {
        synchronized (this) {
            invalidateVisualizerCounter++;
        }
    }

    // Keeps redrawing the visualizer until the counter is changed by a start/stop call
    private class CustomInvalidateRunnable implements Runnable {
        /**
         * The counter value at construction, compared on every tick with the current counter.
         */
        private int counter;

        public CustomInvalidateRunnable() {
            synchronized (NewAudioRecorderActivity.this) {
                counter = invalidateVisualizerCounter;
            }
        }

        @Override
        public void run() {
            synchronized (NewAudioRecorderActivity.this) {
                // For example, a start raises the counter to 1 and this loop redraws every 30 ms;
                // a stop raises it to 2, and the next tick sees 2 ≠ 1, posts one clearing redraw
                // and ends.
                if (invalidateVisualizerCounter == counter) {
                    visualizerView.invalidate();
                    handlerWrapper.postDelayed(this, VISUALIZER_UPDATE_DELAY);
                } else {
                    handlerWrapper.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            visualizerView.clearAmplitudes();
                            visualizerView.invalidate();
                        }
                    });
                }
            }
        }
    }

    /**
     * Used when the helper cannot start recording or playback: the user sees an error message and
     * the screen returns to the start state.
     */
    private void releaseByError() {
        DialogUtils.showMessageBox(NewAudioRecorderActivity.this, getString(R.string.audio_recorder_media_recorder_error));
        changeStateToStart();
    }

    /**
     * Setting the field to null after cancel lets this be called repeatedly, and lets the start
     * methods call it without checking.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * The timer fires at once and then every 100 ms on its own thread, so each tick posts the UI
     * update through runOnUiThread. The start time is taken just before scheduling.
     */
    private void startProgressTimerForRecording() {
        cancelProgressTimer();
        startRecordingTime = Calendar.getInstance().getTimeInMillis();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(recordingTimeUpdateRunable);
            }
        }, 0, 100);
    }

    private Runnable recordingTimeUpdateRunable = new Runnable() {
        @Override
        public void run() {
            // Example with a 30000 ms maximum: at 30050 ms an active recording is stopped and the
            // label is capped at 00:30. During playback nothing is stopped and the value is only
            // capped.
            int elapsed = (int) (Calendar.getInstance().getTimeInMillis() - startRecordingTime);
            if (elapsed > maxRecordingDuration) {
                if (isRecording) {
                    changeStateToSendAndRestart();
                }
                elapsed = maxRecordingDuration;
            }
            updateTimeLabels(elapsed, maxRecordingDuration);
        }
    };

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
     * Whole seconds are split into minutes and seconds; 75400 ms gives 75 s and the text "01:15".
     */
    private void updateTimeLabels(int currentTime, int duration) {
        int seconds = (currentTime / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        timerView.setText(String.format("%02d:%02d", minutes, seconds));
    }

    /**
     * When no view has focus, a new View is used so that getWindowToken has a receiver before the
     * keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Leaves the screen: it stops any active take, resumes paused audio and closes with the
     * slide-out animation that matches the slide-in from onCreate.
     */
    void exit() {
        // A running recording or playback is stopped first, with its timer and visualizer.
        if (isRecording || isPlaying) {
            changeStateToSendAndRestart();
        }
        // When both flags are set only the radio is resumed, because the episode branch is an
        // else.
        if (isRadioPlaying) {
            audioServiceController.playRadio();
        } else if (isEpisodePlaying) {
            audioServiceController.playEpisode(false);
        }
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }

    /**
     * When the permissionPopupDisabled property parses as true, the yes listener is called at once
     * with a null view and no overlay is shown.
     */
    public void showPermission(int rationale, View.OnClickListener yes, View.OnClickListener no) {
        if (Boolean.parseBoolean(config.getProperty("permissionPopupDisabled"))) {
            yes.onClick(null);
        } else {
            View alertPermissions = findViewById(R.id.permissions);
            ImageView alertPermissionsBackground = alertPermissions.findViewById(R.id.permission_background);
            TextView permission_later = alertPermissions.findViewById(R.id.permission_later);
            Button permission_ok = alertPermissions.findViewById(R.id.permission_ok);
            // The OK button background and the later text are tinted with the theme color, and the
            // rationale drawable fills the overlay background.
            permission_ok.getBackground().setColorFilter(uiManager.getThemeColor(), PorterDuff.Mode.SRC_IN);
            permission_later.setTextColor(uiManager.getThemeColor());
            // The later option is made invisible, although it still gets the no listener below.
            permission_later.setVisibility(View.INVISIBLE);
            alertPermissionsBackground.setImageDrawable(getResources().getDrawable(rationale));
            alertPermissions.setVisibility(View.VISIBLE);
            alertPermissions.setAlpha(1.0f);
            permission_ok.setOnClickListener(yes);
            permission_later.setOnClickListener(no);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permission_later.getLayoutParams();
        }
    }

    /**
     * Hides the overlay that showPermission made visible.
     */
    public void hidePermission() {
        findViewById(R.id.permissions).setVisibility(View.GONE);
    }
}
