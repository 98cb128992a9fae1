/*
 * Records a microphone clip into the external cache, lets the user play it back with a seek bar,
 * and then uploads it after a user info form is confirmed. Recording goes startRecording,
 * displayStartRecording, then stopRecord or releaseByError; playback goes startPlayRecordedAudio,
 * the prepared listener, then stopPlaying and stopPlayingRunnable. One Timer field drives the
 * labels and seek bar for whichever mode is active, so each mode cancels it before starting its
 * own. The flags isRecording, haveRecordToPlay and dragProgressBar decide what each button does
 * and which drawables are shown. When the activity finishes, the recorder and player are released
 * and the record file is deleted.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.views.RoundedFrameLayout;
import com.mirabex.tunekast3.views.UserInfoDialogController;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class AudioRecorderActivity extends BaseAdActivity {

  /**
   * Intent extra key for the maximum recording length in milliseconds; onCreate reads it as a long
   * and casts it to int.
   */
  public final static String SHARED_MAX_RECORD_DURATION = "SHARED_MAX_RECORD_DURATION";
  /**
   * 30000 ms gives a seek bar maximum of 30, because the bar counts whole seconds.
   */
  public final static int DEFAULT_MAX_RECORD_DURATION = 30000;

  /**
   * Both recorder and player use this name in the external cache directory, so each new recording
   * overwrites the one before.
   */
  public final static String RECORD_FILE_NAME = "record_for_upload.aac";
  public final static String WAV_FILE_NAME = "record_for_upload.wav";
  public final static String BASE64_ENCODED_FILE_NAME = "record_for_upload.aac_base_64";

  private Animation recordAnimation;

  /**
   * Set true only after the recorder has started and the UI has switched. Set false again by
   * stopRecord or releaseByError, so the record button knows whether a click means stop or start.
   */
  private boolean isRecording = false;

  /**
   * Enables play and upload. It is cleared when a new recording starts or fails and set only after
   * a successful stop.
   */
  private boolean haveRecordToPlay = false;
  /**
   * Recorded length in milliseconds, measured by wall clock and clamped to maxRecordingDuration.
   * The player's real duration is not used here.
   */
  private int nearlyRecordLength = 0;
  /**
   * Wall-clock start in milliseconds, set when the recording progress timer starts. Both the live
   * label and the final length are measured from it.
   */
  private long startRecordingTime;

  /**
   * Shared by recording and playback. cancelProgressTimer must run before a new one is scheduled,
   * or two timers would fight over the seek bar.
   */
  private Timer progressTimer;

  private int maxRecordingDuration = DEFAULT_MAX_RECORD_DURATION;

  /**
   * True while the user drags the seek bar. It stops playProgressRunnable from moving the thumb
   * under their finger.
   */
  private boolean dragProgressBar = false;

  @InjectView(R.id.recording_record_button)
  private ImageView buttonRecord;
  @InjectView(R.id.recording_play_button)
  private ImageView buttonPlay;
  @InjectView(R.id.recording_upload_button)
  private ImageView buttonUpload;
  @InjectView(R.id.microphone_animated_background)
  private View animatedBackground;
  @InjectView(R.id.recorder_seekbar)
  private SeekBar recordingBar;
  @InjectView(R.id.recorder_end_time_textview)
  private TextView endTimeTextView;
  @InjectView(R.id.recorder_start_time_textview)
  private TextView startTimeTextView;
  @InjectView(R.id.recorder_recording_texview)
  private View recordingLabel;
  @Inject
  private DataManager dataManager;
  @Inject
  private UiCalculations uiCalculations;

  @InjectView(R.id.indicator_image_view)
  private ImageView indicatorImageView;
  @InjectView(R.id.indicator_image_layout)
  private View indicatorImageLayout;
  @InjectView(R.id.microphone_image)
  private View microphoneView;

  private UserInfoDialogController userInfoDialogController;
  private UserInfo userInfo;

  private MediaPlayer mediaPlayer = null;
  private MediaRecorder mediaRecorder = null;

  /**
   * Runs on the UI thread after the player is released. It puts the buttons back in their idle,
   * record-available state and rewinds the bar. The end label is rebuilt from the bar maximum in
   * whole seconds, so any part of a second is dropped.
   */
  private Runnable stopPlayingRunnable = new Runnable() {
    @Override
    public void run() {
      dragProgressBar = false;
      buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.record_play_selector));
      recordingBar.setEnabled(false);
      buttonRecord.setBackgroundResource(R.drawable.record_record_selector);
      buttonRecord.setEnabled(true);
      buttonUpload.setImageDrawable(getResources().getDrawable(R.drawable.record_upload_selector));
      buttonUpload.setEnabled(true);
      recordingBar.setProgress(0);
      updateTimeLabels(0, recordingBar.getMax() * 1000);
    }
  };

  /**
   * Posted every 100 ms while recording. Example: 12500 ms elapsed with a 30000 ms cap shows 12s
   * and 17s and puts the bar at 12. At 31200 ms the value is clamped to 30000, so the bar stops at
   * its maximum.
   */
  private Runnable recordingTimeUpdateRunable = new Runnable() {
    @Override
    public void run() {
      long milliseconds = Calendar.getInstance().getTimeInMillis() - startRecordingTime;
      int recordMsecs = milliseconds > maxRecordingDuration ? maxRecordingDuration : (int) milliseconds;
      updateTimeLabels(recordMsecs, maxRecordingDuration);
      recordingBar.setProgress(recordMsecs / 1000);
    }
  };

  /**
   * Posted every 100 ms while playing. It does nothing if the player is gone, paused or being
   * dragged, so a stale tick after release cannot touch a null player.
   */
  private Runnable playProgressRunnable = new Runnable() {
    @Override
    public void run() {
      if (mediaPlayer != null && mediaPlayer.isPlaying() && !dragProgressBar) {
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        updateTimeLabels(currentPosition, duration);
        recordingBar.setProgress(currentPosition / 1000);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_recorder_layout);

    overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);

    RoundedFrameLayout root = findViewById(R.id.root_frame_layut);
    final float radius = 3f * uiCalculations.dimen(R.dimen.n_vertical_cell_image_radius);
    root.setRadius(radius);
    root.setCornersEnabled(true, true, false, false);

    // Takes the maximum length from the intent, falling back to 30000 ms.
    maxRecordingDuration = (int) getIntent().getLongExtra(SHARED_MAX_RECORD_DURATION, DEFAULT_MAX_RECORD_DURATION);

    initializeUi();
    initializeUiSizes();
    // Play and upload start disabled, because any file left from an earlier session is deleted
    // below.
    haveRecordToPlay = false;
    checkPlayAndUploadButtonStates();
    File externalCacheDir = getExternalCacheDir();
    // Without external cache there is nowhere to record. The message dialog finishes the activity
    // when dismissed, because needFinish is true here.
    if (externalCacheDir == null) {
      notifyNoSdCard(true, R.string.audio_recorder_sd_card_problem);
    } else {
      File recordFile = new File(externalCacheDir, RECORD_FILE_NAME);
      // Removes a file left from an earlier session so it can never be played or uploaded.
      if (recordFile.exists()) {
        recordFile.delete();
      }
    }

  }

  private void initializeUi() {
    userInfo = storageDAO.restoreData(UserInfo.class);
    // The form writes into this object, so there must be one before anything is stored.
    if (userInfo == null) {
      userInfo = new UserInfo();
    }
    // The first Runnable runs when the form is confirmed: it shows the busy indicator, stores the
    // edited userInfo, and starts the upload. Each of the upload's three callbacks hides the
    // indicator and shows one message: success with the station name, failure, or network error.
    userInfoDialogController = new UserInfoDialogController(this, (ViewGroup) findViewById(R.id.user_info_dialog),
        new Runnable() {
          @Override
          public void run() {
            indicatorImageLayout.setVisibility(View.VISIBLE);
            showIndicator(indicatorImageView);
            storageDAO.backupData(UserInfo.class, userInfo);
            mirabexHttpUtils.uploadRecordedAudio(handlerWrapper,
                userInfo,
                "http://radioadmin.example/ws/setAudioMessageMaster.php",
                new Runnable() {
                  @Override
                  public void run() {
                    hideIndicator(indicatorImageView);
                    indicatorImageLayout.setVisibility(View.GONE);
                    String displayStationName = dataManager.getStationProfile().getDisplayStationName();
                    DialogUtils.showMessageBox(AudioRecorderActivity.this,
                        String.format(getString(R.string.audio_recorder_result_success), displayStationName));
                  }
                }, new Runnable() {
                  @Override
                  public void run() {
                    hideIndicator(indicatorImageView);
                    indicatorImageLayout.setVisibility(View.GONE);
                    DialogUtils.showMessageBox(AudioRecorderActivity.this,
                        getString(R.string.audio_recorder_result_fail));
                  }
                }, new Runnable() {
                  @Override
                  public void run() {
                    hideIndicator(indicatorImageView);
                    indicatorImageLayout.setVisibility(View.GONE);
                    DialogUtils.showMessageBox(AudioRecorderActivity.this,
                        getString(R.string.audio_recorder_network_error));
                  }
                });
          }
        }, new Runnable() {
          @Override
          public void run() {
          }
        },
        getString(R.string.auth_button_label),
        userInfo);
    View closeButton = findViewById(R.id.recorder_header_close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
      }
    });

    userInfoDialogController.initialize();

    // Fades the microphone background from invisible to visible and back over 5 s per cycle,
    // repeating for as long as the recording lasts.
    recordAnimation = new AlphaAnimation(0, 1);
    recordAnimation.setRepeatMode(Animation.REVERSE);
    recordAnimation.setDuration(5000);
    recordAnimation.setRepeatCount(Animation.INFINITE);

    buttonRecord.setBackgroundResource(R.drawable.audio_record_record_enabled);

    // Acts as a toggle: it stops an active recording, or resets the labels and bar to the full
    // allowed length before starting a new one.
    buttonRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isRecording) {
          stopRecord();
        } else {
          updateTimeLabels(0, maxRecordingDuration);
          recordingBar.setMax(maxRecordingDuration / 1000);
          recordingBar.setProgress(0);
          startRecording();
        }
      }
    });
    // Tapping the microphone can only stop a recording, never start one.
    microphoneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isRecording) {
          stopRecord();
        }
      }
    });

    // Works only once a recording exists. It stops playback that is running, or starts it from the
    // file again.
    buttonPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (haveRecordToPlay) {
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            cancelProgressTimer();
            stopPlaying();
          } else {
            startPlayRecordedAudio();
          }
        }
      }
    });

    // The bar is read-only until playback is prepared; only then can the user seek.
    recordingBar.setMax(maxRecordingDuration / 1000);
    recordingBar.setEnabled(false);
    recordingBar.setProgress(0);
    updateTimeLabels(0, maxRecordingDuration);
    recordingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
          // Progress is in seconds, so the seek lands on a whole second: progress 7 seeks to 7000
          // ms. A drag made while no player is running is ignored.
          mediaPlayer.seekTo(seekBar.getProgress() * 1000);
        }
        dragProgressBar = false;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        dragProgressBar = true;
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }
    });

    buttonUpload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showAuthUserDialog();
      }
    });

  }

  private void initializeUiSizes() {
    uiCalculations.setup(R.id.recording_button_size_id, buttonPlay);
    uiCalculations.setup(R.id.recording_button_size_id, buttonRecord);
    uiCalculations.setup(R.id.recording_button_size_id, buttonUpload);
  }

  /**
   * Stops the scheduled ticks and drops the reference so the next start creates a fresh Timer. A
   * cancelled Timer cannot be scheduled again.
   */
  private void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
  }

  /**
   * Resets the start time, then posts recordingTimeUpdateRunable to the UI thread at once and
   * every 100 ms after that.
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

  /**
   * Same 100 ms cadence as recording, but it reads the position from the player instead of the
   * clock.
   */
  public void startProgressTimerForPlaying() {
    cancelProgressTimer();
    progressTimer = new Timer();
    progressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(playProgressRunnable);
      }
    }, 0, 100);
  }

  /**
   * Releases any earlier player first, then checks the cache directory and the record file; each
   * missing one shows a message but leaves the activity open. The new player is prepared
   * synchronously and started in the same try block. Any failure releases it through stopPlaying
   * and shows the player error.
   */
  private void startPlayRecordedAudio() {
    dragProgressBar = false;
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    File externalCacheDir = getExternalCacheDir();
    if (externalCacheDir == null) {
      notifyNoSdCard(false, R.string.audio_recorder_sd_card_problem);
    } else {
      File playFile = new File(externalCacheDir, RECORD_FILE_NAME);
      if (!playFile.exists()) {
        notifyNoSdCard(false, R.string.audio_recorder_audio_file_not_found);
      } else {
        mediaPlayer = new MediaPlayer();
        // The audio plays on the alarm stream type.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            cancelProgressTimer();
            stopPlaying();
          }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          @Override
          public boolean onError(MediaPlayer mp, int what, int extra) {
            stopPlaying();
            DialogUtils.showMessageBox(AudioRecorderActivity.this,
                getString(R.string.audio_recorder_media_player_error));
            LogFactory.get().e(AudioRecorderActivity.class, "Play recorded audio error, what =" + what + ", extra = " + extra);
            // Returning true marks the error as handled, so the player does not also call the
            // completion listener.
            return true;
          }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The player may already have been released by stopPlaying, so the playing state
                // is applied only if it still exists.
                if (mediaPlayer != null) {
                  buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.record_stop_selector));
                  recordingBar.setEnabled(true);
                  buttonRecord.setBackgroundResource(R.drawable.audio_record_record_disabled);
                  buttonRecord.setEnabled(false);
                  buttonUpload.setEnabled(false);
                  buttonUpload.setImageDrawable(getResources().getDrawable(R.drawable.audio_record_upload_disabled));
                  // The bar now spans the clip's real length in whole seconds, replacing the
                  // estimate set after recording.
                  recordingBar.setMax(mediaPlayer.getDuration() / 1000);
                  recordingBar.setProgress(0);
                }
              }
            });
            startProgressTimerForPlaying();
          }
        });
        try {
          mediaPlayer.setDataSource(playFile.getAbsolutePath());
          mediaPlayer.prepare();
          mediaPlayer.start();
        } catch (Throwable th) {
          stopPlaying();
          DialogUtils.showMessageBox(this, getString(R.string.audio_recorder_media_player_error));
          LogFactory.get().e(AudioRecorderActivity.class, "can`t play recorded audio alarm" + th);
        }
      }
    }
  }

  /**
   * Locks on the activity because the player callbacks and the button can both reach it. The UI
   * reset is posted to the UI thread afterwards, whether or not a player existed.
   */
  private void stopPlaying() {
    synchronized (this) {
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.release();
      }
      mediaPlayer = null;
    }
    runOnUiThread(stopPlayingRunnable);
  }

  private void startRecording() {
    // Pauses other audio in the app so it is not picked up by the microphone.
    if (audioServiceController.isEpisodePlaying()) {
      audioServiceController.pauseEpisode();
    }
    if (audioServiceController.isRadioPlaying()) {
      audioServiceController.pauseRadio();
    }

    File externalCacheDir = getExternalCacheDir();
    haveRecordToPlay = false;
    if (externalCacheDir == null) {
      notifyNoSdCard(false, R.string.audio_recorder_sd_card_problem);
    } else {
      File recordFile = new File(externalCacheDir, RECORD_FILE_NAME);
      // The old file is deleted before recording so a failed start cannot leave a stale clip
      // behind. haveRecordToPlay is already false above.
      if (recordFile.exists()) {
        recordFile.delete();
      }
      if (mediaRecorder != null) {
        try {
          mediaRecorder.release();
        } catch (Throwable t) {
          LogFactory.get().w(AudioRecorderActivity.class, "Release not null Recorder problem. Continue", t);
        }
      }
      mediaRecorder = new MediaRecorder();
      // MediaRecorder needs this order: source, then output format, then output file and encoder,
      // then prepare and start.
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      // When the cap is reached, the recorder reports MAX_DURATION_REACHED to the info listener
      // below, which stops and keeps the clip.
      mediaRecorder.setMaxDuration(maxRecordingDuration);
      mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
          LogFactory.get().e(AudioRecorderActivity.class, "Reeive Recorder error : what=" + what + ", extra = " + extra);
          releaseByError();
        }
      });
      mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
          if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecord();
          }
        }
      });
      try {
        mediaRecorder.prepare();
        mediaRecorder.start();
        // Runs only if prepare and start succeeded, so isRecording never becomes true for a
        // recorder that failed to start.
        displayStartRecording();
      } catch (Throwable t) {
        LogFactory.get().e(AudioRecorderActivity.class, "Recorder problem", t);
        releaseByError();
      }
    }
  }

  /**
   * Cancels the timer first so no tick overwrites the labels set below.
   */
  private void stopRecord() {
    cancelProgressTimer();
    try {
      mediaRecorder.stop();
    } catch (RuntimeException e) {
      // Stopped before the recorder wrote anything: there is no recording.
      releaseByError();
      return;
    }
    mediaRecorder.release();
    mediaRecorder = null;
    // haveRecordToPlay and nearlyRecordLength must be set before displayStopRecording, because
    // checkPlayAndUploadButtonStates reads both to enable the buttons and size the bar.
    haveRecordToPlay = true;
    long milliseconds = Calendar.getInstance().getTimeInMillis() - startRecordingTime;
    // Example: 8400 ms elapsed gives a length of 8400, a bar maximum of 8, and labels of 0s and
    // 8s.
    nearlyRecordLength = milliseconds > maxRecordingDuration ? maxRecordingDuration : (int) milliseconds;
    displayStopRecording();
    isRecording = false;
  }

  /**
   * Drops the recorder and any clip, restores the idle UI, and tells the user the recording
   * failed. It is used for start failures, recorder errors and a stop that fails.
   */
  private void releaseByError() {
    cancelProgressTimer();
    mediaRecorder.release();
    mediaRecorder = null;
    haveRecordToPlay = false;
    displayStopRecording();
    isRecording = false;
    DialogUtils.showMessageBox(this, getString(R.string.audio_recorder_media_recorder_error));
  }

  /**
   * The record button becomes an animated stop button, and play and upload are disabled because no
   * clip exists yet.
   */
  private void displayStartRecording() {
    buttonRecord.setBackgroundResource(R.drawable.recorder_stop_animation);
    ((AnimationDrawable) buttonRecord.getBackground()).start();
    checkPlayAndUploadButtonStates();
    animatedBackground.setVisibility(View.VISIBLE);
    recordingLabel.setVisibility(View.VISIBLE);
    animatedBackground.startAnimation(recordAnimation);

    recordingBar.setProgress(0);
    recordingBar.setEnabled(false);
    startProgressTimerForRecording();

    isRecording = true;
  }

  /**
   * checkPlayAndUploadButtonStates at the end enables or disables play and upload based on whether
   * the stop kept a clip.
   */
  protected void displayStopRecording() {
    buttonRecord.setBackgroundResource(R.drawable.record_record_selector);
    animatedBackground.setVisibility(View.GONE);
    recordingLabel.setVisibility(View.INVISIBLE);
    animatedBackground.clearAnimation();

    checkPlayAndUploadButtonStates();
  }

  /**
   * Shows elapsed and remaining time in whole seconds, rounding toward zero. Example: 12500 of
   * 30000 shows 12s and 17s.
   */
  private void updateTimeLabels(int milliseconds, int duration) {
    startTimeTextView.setText(String.format("%ds", milliseconds / 1000));
    endTimeTextView.setText(String.format("%ds", (duration - milliseconds) / 1000));
  }

  private void checkPlayAndUploadButtonStates() {
    if (haveRecordToPlay) {
      buttonPlay.setEnabled(true);
      buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.record_play_selector));
      buttonUpload.setEnabled(true);
      buttonUpload.setImageDrawable(getResources().getDrawable(R.drawable.record_upload_selector));
      // Shows the clip as not yet played, with its estimated length as the remaining time.
      updateTimeLabels(0, nearlyRecordLength);
      recordingBar.setMax(nearlyRecordLength / 1000);
      recordingBar.setProgress(0);
    } else {
      buttonPlay.setEnabled(false);
      buttonPlay.setImageDrawable(getResources().getDrawable(R.drawable.audio_record_play_disabled));
      buttonUpload.setEnabled(false);
      buttonUpload.setImageDrawable(getResources().getDrawable(R.drawable.audio_record_upload_disabled));
    }
  }

  /**
   * Posts the dialog to the UI thread so it can be called from any thread. The activity finishes
   * only after the dialog is dismissed, and only when needFinish is true.
   */
  private void notifyNoSdCard(final boolean needFinish, final int messageId) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DialogUtils.showMessageBox(AudioRecorderActivity.this, getString(messageId), new Runnable() {
          @Override
          public void run() {
            if (needFinish) {
              finish();
            }
          }
        });
      }
    });
  }

  /**
   * The upload itself starts only from the dialog controller's confirm callback set up in
   * initializeUi.
   */
  private void showAuthUserDialog() {
    userInfoDialogController.showDialog();
  }

  private void showPermission(int drawableResource, View.OnClickListener onPermissionOk, View.OnClickListener onPermissionLater) {
    if (Boolean.parseBoolean(config.getProperty("permissionPopupDisabled"))) {
      onPermissionOk.onClick(null);
    } else {
      int paddingBottom = uiCalculations.getScreenHeight() / 10;
      View dialogView = findViewById(R.id.permissions);
      dialogView.setPadding(0, 0, 0, paddingBottom);
      dialogView.setBackground(getResources().getDrawable(drawableResource));
      dialogView.setVisibility(View.VISIBLE);
      dialogView.findViewById(R.id.permission_ok).setOnClickListener(onPermissionOk);
      dialogView.findViewById(R.id.permission_later).setOnClickListener(onPermissionLater);
    }
  }

  private void hidePermission() {
    View dialogView = findViewById(R.id.permissions);
    dialogView.setVisibility(View.GONE);
  }

  @Override
  protected void resume() {
    super.resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Runs only when the activity is closing for good. A pause that is not a finish keeps the
    // recorder, the player and the file.
    if (isFinishing()) {
      cancelProgressTimer();
      if (mediaRecorder != null) {
        mediaRecorder.release();
        mediaRecorder = null;
      }
      if (mediaPlayer != null) {
        mediaPlayer.release();
        mediaPlayer = null;
      }
      File externalCacheDir = getExternalCacheDir();
      haveRecordToPlay = false;
      if (externalCacheDir != null) {
        File recordFile = new File(externalCacheDir, RECORD_FILE_NAME);
        if (recordFile.exists()) {
          recordFile.delete();
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // An open user info dialog consumes the back press first.
    boolean userInfoDialogClosed = userInfoDialogController != null && userInfoDialogController.processBackPressing();
    if (!userInfoDialogClosed) {
      super.onBackPressed();
    }
    // The slide-out transition is applied even when the back press only closed the user info
    // dialog.
    overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
  }

}
