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

import d.c.a.b.g1.e0;
import d.c.a.b.g1.x;
import d.c.a.b.i1.k_2;
import d.c.a.b.j1.o_2;
import d.c.a.b.j1.r;
import d.c.a.b.l0;
import d.c.a.b.n0;
import d.c.a.b.o0;
import d.c.a.b.t;
import d.c.a.b.v;
import d.c.a.b.w;
import d.c.a.b.w0;
import d.c.a.b.x0;
import d.c.a.b.y;

import java.net.UnknownHostException;

import tended.tended.R;
import tended.tended.utils.VideoProgressBar;

/**
 * Plays the tutorial video. During signup it lets the user skip with a warning, and otherwise it
 * simply exits.
 */
@ComponentMarker
public class TutorialVideoActivity extends androidx.appcompat.app.c_2 implements View.OnClickListener, PositionListener, o0.a_2 {
    private Button bottomButton;
    private ProgressBar bufferingSpinner;
    private VideoProgressBar progressBar;
    private PlayerView playerView;

    // ExoPlayer goods for video.
    private w0 player;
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

            // 1 is the idle state, 4 the ended state.
            if (player.j() != 1 && player.j() != 4) {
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
        androidx.appcompat.app.b_2.a_2 builderSingle = new androidx.appcompat.app.b_2.a_2(this);
        builderSingle.b(
                R.string.warning_title
        );
        builderSingle.a(R.string.skip_tutorial_warning_desc);
        builderSingle.a(R.string.skip_for_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderSingle.b(R.string.resume, null);
        builderSingle.a(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resume the player if the dialog dismissed for any reason, provided we're not finishing.
                if (player != null && !finishing) {
                    player.a(true);
                }
            }
        });

        final Dialog dialog = builderSingle.c();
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

        androidx.appcompat.app.b_2.a_2 builderSingle = new androidx.appcompat.app.b_2.a_2(this);
        builderSingle.b(
            R.string.warning_title
        );
        builderSingle.a(
            message
        );
        builderSingle.b(R.string.continue_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue and dismiss both start playback. startPlayback does nothing once a
                // player exists, so running both is harmless.
                videoDataCheckShown = true;
                startPlayback();
            }
        });
        builderSingle.a(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderSingle.a(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                videoDataCheckShown = true;
                startPlayback();
            }
        });

        final Dialog dialog = builderSingle.c();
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
        androidx.appcompat.app.b_2.a_2 builderDialog = new androidx.appcompat.app.b_2.a_2(this);
        builderDialog.a(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTutorial();
            }
        });
        builderDialog.b(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (player != null) {
                    player.A();
                }
                bufferingSpinner.setVisibility(View.VISIBLE);
            }
        });
        // Any dismissal, not only Retry, takes the retry path and shows the spinner again.
        builderDialog.a(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (player != null) {
                    player.A();
                }
                bufferingSpinner.setVisibility(View.VISIBLE);
            }
        });
        builderDialog.b(R.string.oops);
        builderDialog.a(message);
        builderDialog.c();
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
            player = y.a(this, new v(this), new d.c.a.b.i1.d_2(), new t());

            // Set up the video player view.
            playerView.setPlayer(player);

            // Set up the video to be played.
            preparePlayerMedia();
            // Start the player.
            player.a(this);
            player.a(playWhenReady);
            player.a(resumePosition);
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
            resumePosition = player.y();
            player.a(false);
        }
    }

    /**
     * Set the data source for the media being played back.
     */
    private void preparePlayerMedia() {
        o_2 dataSourceFactory = new o_2("TutorialActivity");
        x mediaSource = new x.a_2(dataSourceFactory).
                a(videoUri);
        player.a(mediaSource, true, false);
    }

    /**
     * Release the player, per the lifecycle of the activity.
     */
    private void releasePlayer() {
        if (player != null) {
            resumePosition = player.y();
            // Stored before release so startPlayback can restore both on the next player.
            playWhenReady = player.i();

            player.b();
            player = null;
        }
    }

    @Override
    public void a(e0 trackGroups, k_2 trackSelections) {
        n0.a(this, trackGroups, trackSelections);
    }

    @Override
    public void a(l0 playbackParameters) {
        n0.a(this, playbackParameters);
    }

    @Override
    public void a(w error) {

        // The position is saved first so a recreated player can resume where the error happened.
        if (player != null) {
            resumePosition = player.y();
        }

        // Retry a few times when the host could not be resolved, then show the error dialog.
        if (error.getCause() instanceof r.c_2
                && error.getCause().getCause() instanceof UnknownHostException) {
            // Report the cause of this error.
            n.a.a_2.b(error.getCause());
            // Up to three silent retries, then the counter resets and the dialog shows. For
            // example, the fourth failure shows the dialog, and a later Retry gets three more
            // silent attempts.
            if (retryCount < 3 && player != null) {
                player.A();
                retryCount++;
                return;
            } else  {
                retryCount = 0;
            }
        }

        showPlaybackErrorDialog();
    }

    @Override
    public void a(x0 timeline, Object manifest, int reason) {
        n0.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 2 is the buffering state, 3 the ready state and 4 the ended state.
        if (playbackState == 3) {
            // Returns here so the progress loop keeps running. Every state not handled here falls
            // through and stops it.
            bufferingSpinner.setVisibility(View.GONE);

            // Set the duration from the player, then kick off the custom progress bar.
            duration = player.r();
            startProgressUpdates();
            return;
        } else if (playbackState == 2) {
            bufferingSpinner.setVisibility(View.VISIBLE);
        } else if (playbackState == 4) {
            bufferingSpinner.setVisibility(View.GONE);
            stopProgressUpdates();
            exitTutorial();
            return;
        }

        stopProgressUpdates();
    }

    @Override
    public void b(int repeatMode) {
        n0.b(this, repeatMode);
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        n0.a(this, shuffleModeEnabled);
    }

    @Override
    public void c(int playbackState) {
        n0.a(this, playbackState);
    }

    @Override
    public void c(boolean isLoading) {
        n0.b(this, isLoading);
    }

    @Override
    public void d(int percentageAmount) {
        // Calculate the position of the progress bar based on the percentage moved and update the player position.
        float currentPosition = ((float)duration/ 100) * percentageAmount;
        if (player != null) {
            player.a((long) (int) currentPosition);
        }
    }

    @Override
    public void e() {
        n0.a(this);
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
            bufferingSpinner.getIndeterminateDrawable().setColorFilter(b.h.e.b_2.a(this, R.color.tended_blue), PorterDuff.Mode.SRC_IN);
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
            resumePosition = player.y();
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
            resumePosition = player.y();
        }

        // Skipped until the ready state has set a duration.
        if (player != null && duration != 0) {
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the player may have been released before the posted
                    // runnable runs.
                    if (player != null) {
                        long position = player.y();
                        progressBar.setVideoProgressVisual((int)position);
                    }
                }
            });
        }
    }
}
