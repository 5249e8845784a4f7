package tended.tended.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import app.callbacks.PositionListener;
import app.di.ComponentMarker;
import app.activity.sos.ConnectivityUtil;
import app.logging.CrashReporter;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.net.UnknownHostException;

import tended.tended.R;
import tended.tended.utils.VideoProgressBar;

/**
 * Plays the tutorial video. During signup it lets the user skip with a warning, and otherwise it
 * simply exits.
 */
@ComponentMarker
public class TutorialVideoActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, PositionListener, Player.EventListener {
    private Button bottomButton;
    private ProgressBar bufferingSpinner;
    private VideoProgressBar progressBar;
    private PlayerView playerView;

    // ExoPlayer goods for video.
    private SimpleExoPlayer player;
    private Uri videoUri;
    /**
     * Kept across player releases so a recreated player resumes in the same play or pause state at
     * the same position.
     */
    private boolean playWhenReady = true;
    private int retryCount = 0;
    private long resumePosition = 0;
    private long duration = 0;
    private boolean signupFlag;

    // Handler for this activity to handle video progress updates.
    private Handler handler;
    /**
     * Stays false until the cellular data warning is answered or not needed. Playback from
     * lifecycle callbacks waits on it, and it is saved so rotation does not show the warning
     * again.
     */
    private boolean videoDataCheckShown;
    /**
     * Set before finish so dialog dismiss listeners, which fire after a button click, do not start
     * or resume the player on the way out.
     */
    private boolean finishing;

    /**
     * Show the skip label on the bottom button during signup.
     */
    private void showSkipLabel() {
        bottomButton.setText(R.string.skip);
    }

    /**
     * Start the video progress updates at a tick of 100ms.
     */
    private void startProgressUpdates() {
        if (handler == null) {
            return;
        }

        // Removing pending callbacks first keeps only one progress loop queued.
        stopProgressUpdates();
        progressBar.setProgressBarMaxDuration((int) duration);
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Runnable updates the progress every 100 ms until the player is idle or has ended.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            if (player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED) {
                updateProgress();
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Show an alert dialog when the button is clicked that
     * displays a warning to either take or skip the tutorial,
     * but allow you to go back to the video and continue watching.
     */
    private void showSkipWarningDialog() {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        builderSingle.setTitle(
                R.string.warning_title
        );
        builderSingle.setMessage(R.string.skip_tutorial_warning_desc);
        builderSingle.setNegativeButton(R.string.skip_for_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderSingle.setPositiveButton(R.string.resume, null);
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resume the player if the dialog dismissed for any reason, provided we're not finishing.
                if (player != null && !finishing) {
                    player.setPlayWhenReady(true);
                }
            }
        });

        final Dialog dialog = builderSingle.show();
        TextView textView = dialog.findViewById(android.R.id.message);

        if (textView != null) {
            textView.setSingleLine(false);
        }
    }

    /**
     * Show a data usage warning dialog, in which you can cancel or continue the video.
     */
    private void showDataWarningDialog() {
        int message = signupFlag ? R.string.tutorial_data_warning_signup : R.string.tutorial_data_warning;
        int negativeButton = signupFlag ? R.string.skip_for_now : R.string.cancel;

        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        builderSingle.setTitle(
            R.string.warning_title
        );
        builderSingle.setMessage(
            message
        );
        builderSingle.setPositiveButton(R.string.continue_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue and dismiss both start playback. startPlayback does nothing once a
                // player exists, so running both is harmless.
                videoDataCheckShown = true;
                startPlayback();
            }
        });
        builderSingle.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                videoDataCheckShown = true;
                startPlayback();
            }
        });

        final Dialog dialog = builderSingle.show();
        TextView textView = dialog.findViewById(android.R.id.message);

        if (textView != null) {
            textView.setSingleLine(false);
        }
    }

    /**
     * Stop the video progress updates.
     */
    private void stopProgressUpdates() {
        if (handler == null) {
            return;
        }

        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Show a playback error dialog and give the user the option to stop(or skip) viewing the video, or Retry.
     */
    private void showPlaybackErrorDialog() {
        int message = signupFlag ? R.string.error_tutorial_vid_stopped_signup : R.string.error_tutorial_vid_stopped;
        int negativeButton = signupFlag ? R.string.skip_for_now : R.string.stop;

        bufferingSpinner.setVisibility(View.INVISIBLE);
        androidx.appcompat.app.AlertDialog.Builder builderDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        builderDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (player != null) {
                    player.retry();
                }
                bufferingSpinner.setVisibility(View.VISIBLE);
            }
        });
        // Any dismissal, not only Retry, takes the retry path and shows the spinner again, unless
        // we're finishing.
        builderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishing) {
                    return;
                }
                if (player != null) {
                    player.retry();
                }
                bufferingSpinner.setVisibility(View.VISIBLE);
            }
        });
        builderDialog.setTitle(R.string.oops);
        builderDialog.setMessage(message);
        builderDialog.show();
    }

    /**
     * Mark the activity as finishing and finish it.
     */
    private void exitTutorial() {
        finishing = true;
        finish();
    }

    /**
     * Start the player.
     */
    private void startPlayback() {
        // Guarded so repeated calls from the lifecycle callbacks and dialogs create at most one
        // player, and none once exiting.
        if (player == null && !finishing) {
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();

            // Set up the video player view.
            playerView.setPlayer(player);

            // Set up the video to be played.
            preparePlayerMedia();
            // Start the player.
            player.addListener(this);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(resumePosition);
        }
    }

    /**
     * Handle a skip request from the back button or the bottom button during signup.
     */
    private void handleSkipRequest() {
        // The position is saved and the player paused right after the dialog is shown. Its dismiss
        // listener resumes unless the user chose to skip.
        showSkipWarningDialog();

        // Pause the player while the warning is shown.
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Set the data source for the media being played back.
     */
    private void preparePlayerMedia() {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("TutorialActivity");
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).
                createMediaSource(videoUri);
        player.prepare(mediaSource, true, false);
    }

    /**
     * Release the player, per the lifecycle of the activity.
     */
    private void releasePlayer() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            // Stored before release so startPlayback can restore both on the next player.
            playWhenReady = player.getPlayWhenReady();

            player.release();
            player = null;
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // The position is saved first so a recreated player can resume where the error happened.
        if (player != null) {
            resumePosition = player.getCurrentPosition();
        }

        // Retry a few times when the host could not be resolved, then show the error dialog.
        if (error.getCause() instanceof HttpDataSource.HttpDataSourceException
                && error.getCause().getCause() instanceof UnknownHostException) {
            // Report the cause of this error.
            CrashReporter.verbose(error.getCause());
            // Up to three silent retries, then the counter resets and the dialog shows. For
            // example, the fourth failure shows the dialog, and a later Retry gets three more
            // silent attempts.
            if (retryCount < 3 && player != null) {
                player.retry();
                retryCount++;
                return;
            } else  {
                retryCount = 0;
            }
        }

        showPlaybackErrorDialog();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // Returns here so the progress loop keeps running. Every state not handled here falls
            // through and stops it.
            bufferingSpinner.setVisibility(View.GONE);

            // Set the duration from the player, then kick off the custom progress bar.
            duration = player.getDuration();
            startProgressUpdates();
            return;
        } else if (playbackState == Player.STATE_BUFFERING) {
            bufferingSpinner.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_ENDED) {
            bufferingSpinner.setVisibility(View.GONE);
            stopProgressUpdates();
            exitTutorial();
            return;
        }

        stopProgressUpdates();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.EventListener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPositionChanged(int percentageAmount) {
        // Calculate the position of the progress bar based on the percentage moved and update the player position.
        float currentPosition = ((float)duration/ 100) * percentageAmount;
        if (player != null) {
            player.seekTo((long) (int) currentPosition);
        }
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onBackPressed() {
        // During signup, back only warns about skipping. Elsewhere it leaves at once.
        if (signupFlag) {
            handleSkipRequest();
        } else {
            exitTutorial();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tutorialBottomButton:
                if (signupFlag) {
                    handleSkipRequest();
                } else {
                    exitTutorial();
                }
                break;
            // Any other clicked view exits the tutorial.
            default:
                exitTutorial();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // This is always first.

        // Set up the view.
        setContentView(R.layout.activity_video_tutorial);

        // Setup the state of the activity.
        if (savedInstanceState != null) {
            // Restored before the cellular check below, so an answered warning is not shown again.
            videoDataCheckShown = savedInstanceState.getBoolean("video_data_check_shown");
            resumePosition = savedInstanceState.getLong("video_current_timestamp");
        }

        // Create handler for this activity thread.
        handler = new Handler();

        // See if this tutorial is being brought up as a part of signup.
        Intent signupIntent = getIntent();

        signupFlag = signupIntent.getBooleanExtra("tutorial_signup_flag", false);
        videoUri = Uri.parse(signupIntent.getStringExtra("tutorial_uri_string"));

        bufferingSpinner = findViewById(R.id.tutorialBufferingSpinner);
        progressBar = (VideoProgressBar) findViewById(R.id.tutorialProgressBar);
        bottomButton = findViewById(R.id.tutorialBottomButton);
        playerView = findViewById(R.id.tutorialVideoView);

        // Tint the buffering spinner on devices before Lollipop.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            bufferingSpinner.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.tended_blue), PorterDuff.Mode.SRC_IN);
        }

        // Wire up the button for this page.
        bottomButton.setOnClickListener(this);
        progressBar.setOnVideoProgressBarTouchListener(this);

        // Show the loading spinner.
        bufferingSpinner.setVisibility(View.VISIBLE);
        if (signupFlag) {
            showSkipLabel();
        }

        // Check if wifi is connected or we are using cellular data, so we can show the alert if necessary.
        if (ConnectivityUtil.isCellularConnected(this) && !videoDataCheckShown) {
            showDataWarningDialog();
        } else {
            videoDataCheckShown = true;
            startPlayback();
        }
    }

    /**
     * Release the player on pause for Android 6.0 (API 23) and below.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The position is kept on every pause, even when the player is not released, so a saved
        // instance state has the latest value.
        if (player != null) {
            resumePosition = player.getCurrentPosition();
        }

        // On API 23 and below the player lives from onResume to onPause. Above that it lives from
        // onStart to onStop.
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    /**
     * Start the player on resume for Android 6.0 (API 23) and below, or when there is no player yet.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Also covers newer versions where no player exists yet, such as after the cellular
        // warning is first answered.
        if ((android.os.Build.VERSION.SDK_INT <= 23 || player == null)
                && videoDataCheckShown) {
            startPlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("video_current_timestamp", resumePosition);
        outState.putBoolean("video_data_check_shown", videoDataCheckShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * For lifecycle of the activity, we start the player as we enter the foreground,
     * for Android versions higher than 6.0(23).
     */
    @Override
    public void onStart() {
        super.onStart();

        if (android.os.Build.VERSION.SDK_INT > 23 && videoDataCheckShown) {
            startPlayback();
        }
    }

    /**
     * Release the player as the activity goes to the background
     * for Android versions later than 6.0(23).
     */
    @Override
    public void onStop() {
        super.onStop();

        if (android.os.Build.VERSION.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Update the VideoProgressBar from the current position of the video player.
     */
    public void updateProgress() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
        }

        // Skipped until the ready state has set a duration.
        if (player != null && duration != 0) {
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the player may have been released before the posted
                    // runnable runs.
                    if (player != null) {
                        long position = player.getCurrentPosition();
                        progressBar.setVideoProgressVisual((int)position);
                    }
                }
            });
        }
    }
}
