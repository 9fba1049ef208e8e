/*
 * Abstract menu panel laid over a live broadcast. The constructor inflates the subclass's layout,
 * wires the buttons, toggles and seek bars to their own actions, hides boxes for features the
 * session disables and reweights the remaining boxes. The owner drives it through updateStatus,
 * setConnectionState and the camera setters. The view reports back through a single
 * LiveMenuViewListener, including its show and hide animations and the camera preview's rectangle.
 * Clicks are gated by check, which refuses them while an animation runs or the session is busy.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.program.StatisticsCounts;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.domain.comment.LiveComment;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.ui.GuardedClickListener;

abstract class LiveMenuView extends LinearLayout implements GuardedClickListener.ClickCondition {
    static final String TAG = LiveMenuView.class.getSimpleName();
    /**
     * Plain int ids for the menu's screens, numbered 1 to 5 in the order of VALUES.
     */
    private static final class ViewStateIds {
        public static final int STATE_PREVIEW = 1;
        public static final int STATE_CONTROL = 2;
        public static final int STATE_COMMENT = 3;
        public static final int STATE_LIST = 4;
        public static final int STATE_INFO = 5;

        private static final int[] VALUES = new int[] {STATE_PREVIEW, STATE_CONTROL, STATE_COMMENT, STATE_LIST, STATE_INFO};

        /**
         * Maps a zero-based index to an id, so valueAt(0) is STATE_PREVIEW (1) and valueAt(4) is
         * STATE_INFO (5); an index of 5 or more throws IllegalArgumentException.
         */
        static int valueAt(int index) {
            if (index >= values().length) {
                throw new IllegalArgumentException();
            }
            return ViewStateIds.values()[index];
        }

        /**
         * Returns a fresh copy on each call, so writing to the result leaves VALUES unchanged.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Callbacks the menu sends to its owner; LiveMenuEventRelay and LiveMenuEventRelayVariant
     * forward them to LiveMenu's listener.
     */
    public interface LiveMenuViewListener {
        /**
         * Gives the preview rectangle in pixels, offset from the top-left of the largest other
         * SurfaceView, as computed by updateCameraPreviewRect.
         */
        void onCameraPreviewPositioned(int x, int y, int width, int height);

        void onMenuShown();

        void onMenuHidden();

        void onMenuDismissed();

        void onPublishStopRequested();

        void onPublishStartRequested();

        void onStopConfirmRequested();

        void onCameraToggled();

        void onMicToggled();

        void onCommentToggled();

        void onPauseRequested();

        void onPlayRequested();

        void onCommentListOpened();

        void onCommentListClosed();

        void onQualitySelected(int position);

        void onCloseRequested();

        void onCameraPreviewShown();

        void onCameraPreviewHidden();

        /**
         * value is an int that the relays divide by 100 to get the listener's volume.
         */
        void onVolumeChanged(int value);
    }

    /**
     * Must be an Activity: the constructor and updateCameraPreviewRect cast it to reach the
     * window.
     */
    final Context context;
    final SessionContext liveContext;
    /**
     * Covers the preview box whenever no camera image can be shown there; it starts visible.
     */
    private final View cameraOffView;
    final ToggleButton cameraToggle;
    final ToggleButton micToggle;
    final ToggleButton commentToggle;
    final ToggleButton playAndPauseToggle;
    final TextView playAndPauseText;
    final TextView publishBitrateSupportText;
    private final TextView connectStateText;
    private final TextView elapsedTimeText;
    private final TextView watchCountText;
    private final TextView commentCountText;

    final CommentListAdapter commentAdapter;
    final ViewAnimator viewFlipper;
    /**
     * May be null; updateCameraPreviewRect calls it without a check, so it must be set before a
     * preview rectangle is reported.
     */
    LiveMenuViewListener listener;
    private final SeekBar micGainSeekBar;
    private final SeekBar publishBitrateSeekBar;
    /**
     * True from the end of a show animation until the start of the next animation; it tells the
     * animation callbacks whether the menu is hiding or showing.
     */
    private boolean wasShown;
    /**
     * True between onAnimationStart and onAnimationEnd; while it is true, check refuses clicks.
     */
    private boolean animating;
    /**
     * Set by updateCameraPreviewRect when a large enough surface was found; updateStatus removes
     * the camera-off cover only when this and the camera are both on.
     */
    private boolean cameraPreviewFound;
    /**
     * While true, the camera toggle stays unchecked and updateCameraPreviewRect does nothing.
     */
    boolean cameraUseForbidden;

    protected LiveMenuView(Context context, SessionContext liveContext, List<LiveComment> commentList) {
        super(context);

        this.context = context;
        this.liveContext = liveContext;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutResource and isCompactLayout are called from this constructor before any
        // subclass constructor body runs, so subclasses must not rely on their own fields there.
        inflater.inflate(getLayoutResource(), this);

        cameraOffView = findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_off);
        cameraOffView.setVisibility(VISIBLE);

        playAndPauseToggle = (ToggleButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        // Each click action below receives this view both as its first argument and as the
        // ClickCondition implemented by check.
        playAndPauseToggle.setOnClickListener(new PlayPauseAction(this, this));
        playAndPauseText = (TextView) findViewById(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_text);

        ImageButton closeButton = (ImageButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_close_button);
        closeButton.setOnClickListener(new CloseAction(this, this));

        cameraToggle = (ToggleButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_toggle);
        cameraToggle.setOnClickListener(new CameraToggleAction(this, this, context, liveContext));
        micToggle = (ToggleButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_mic_toggle);
        micToggle.setOnClickListener(new MicToggleAction(this, this));
        commentToggle = (ToggleButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_toggle);
        commentToggle.setOnClickListener(new CommentToggleAction(this, this));
        final ImageButton commentListButton = (ImageButton) findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_button);
        commentListButton.setOnClickListener(new CommentListAction(this, this));
        micGainSeekBar = (SeekBar)findViewById(R.id.niconico_sdk_prefix_mic_gain_seekbar);
        micGainSeekBar.setOnSeekBarChangeListener(new MicGainSeekBarListener(this));
        setSeekBarSplitTrackOff(micGainSeekBar);
        publishBitrateSupportText = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_publish_bitrate_support_text);
        publishBitrateSeekBar = (SeekBar)findViewById(R.id.niconico_sdk_prefix_publish_bitrate_seekbar);
        publishBitrateSeekBar.setOnSeekBarChangeListener(new PublishBitrateSeekBarListener(this));
        setSeekBarSplitTrackOff(publishBitrateSeekBar);

        connectStateText = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_connect_state);
        elapsedTimeText = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_elapsed_time);
        watchCountText = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_watch_count);
        commentCountText = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_count);

        commentAdapter = new CommentListAdapter(context, commentList);
        ListView commentListView = (ListView)findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list);
        commentListView.setAdapter(commentAdapter);
        ToggleButton commentViewChangeToggle = (ToggleButton)findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change);
        commentViewChangeToggle.setOnCheckedChangeListener(new CommentChangeListener(this));

        // Disabled features hide their whole boxes, not just the toggles; a disabled camera also
        // loses its preview box.
        if (!liveContext.getFeatures().isCameraEnabled()) {
            findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_toggle_box).setVisibility(GONE);
            findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_preview_box).setVisibility(GONE);
        }
        if (!liveContext.getFeatures().isCommentEnabled()) {
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_toggle_box).setVisibility(GONE);
        }

        viewFlipper = (ViewAnimator)findViewById(R.id.niconico_sdk_prefix_livemenuview_view_flipper);
        ImageButton commentBackButton = (ImageButton)findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_back);
        commentBackButton.setOnClickListener(new CommentBackAction(this, this));

        SdkLiveMenuAttributeView liveMenuAttributeView = (SdkLiveMenuAttributeView)findViewById(R.id.niconico_sdk_prefix_livemenuview_view_info);
        // The attribute view is optional in the layout. Without it, or without view info, the
        // comment list keeps the change toggle and hides the number and time columns.
        final boolean showViewInfo = liveMenuAttributeView != null && liveMenuAttributeView.hasViewInfo();
        if (showViewInfo) {
            commentAdapter.showNumberAndTime();
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change).setVisibility(GONE);
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_number).setVisibility(VISIBLE);
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_time).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change).setVisibility(VISIBLE);
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_number).setVisibility(GONE);
            findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_time).setVisibility(GONE);
        }

        final boolean cameraEnabled = liveContext.getFeatures().isCameraEnabled();
        final boolean commentEnabled = liveContext.getFeatures().isCommentEnabled();

        // Worked case: a compact layout with camera disabled and comments on gives the camera and
        // mic box weight 1.5 and the comment box 2.5. With both features on, or both off, this
        // branch changes no weights.
        if (showViewInfo || isCompactLayout()) {
            if (!cameraEnabled && commentEnabled) {
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_mic_box), 1.5f);
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_and_list_box), 2.5f);
            } else if (cameraEnabled && !commentEnabled) {
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_mic_box), 2.5f);
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_and_list_box), 1.5f);
            }
        } else {
            // Outside that branch, each disabled feature's box drops to weight 1.0.
            if (!cameraEnabled) {
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_mic_box), 1.0f);
            }
            if (!commentEnabled) {
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_and_list_box), 1.0f);
            }
            // When camera or comment is disabled, the play_and_pause and close
            // box gets a larger weight.
            if (!cameraEnabled || !commentEnabled) {
                setLayoutWeight(findViewById(R.id.niconico_sdk_prefix_livemenuview_preview_and_pause_close_box), 2.0f);
            }
        }
        findViewById(R.id.niconico_sdk_prefix_livemenuview_outside_area).setOnClickListener(new OutsideAreaAction(this, this));
        Activity activity = (Activity)context;
        // The menu starts with the same system UI flags as the activity's window.
        setSystemUiVisibility(activity.getWindow().getDecorView().getWindowSystemUiVisibility());
    }

    /**
     * Builds fresh LinearLayout params, so only width and height carry over from the old ones;
     * margins and gravity return to their defaults.
     */
    private static void setLayoutWeight(View view, float weight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        view.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height, weight));
    }

    /**
     * setSplitTrack exists from API level 21, so it is looked up and called by reflection only
     * from that level on. Any failure is ignored, and the seek bar keeps its default track.
     */
    private void setSeekBarSplitTrackOff(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        try {
            Method setSplitTrack = SeekBar.class.getMethod("setSplitTrack", new Class[] {boolean.class});
            setSplitTrack.invoke(seekBar, false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Overwrites every status widget from the arguments in one call; micGain and publishBitrate go
     * straight into the seek bars as progress values.
     */
    public void updateStatus(StatisticsCounts statisticsCounts, long elapsedMilliSeconds, boolean isPaused, boolean isCameraOn, boolean isMicOn, boolean isCommentOn, int micGain, int publishBitrate) {
        elapsedTimeText.setText(StringFormatter.formatElapsedTime(elapsedMilliSeconds));
        watchCountText.setText(String.valueOf(statisticsCounts.getWatchCount()));
        commentCountText.setText(String.valueOf(statisticsCounts.getCommentCount()));

        // The toggle is checked while playing; the text shows the publish_play string when paused
        // and publish_pause otherwise.
        playAndPauseToggle.setChecked(!isPaused);
        if (isPaused) {
            playAndPauseText.setText(R.string.niconico_sdk_prefix_livemenuview_publish_play);
        } else {
            playAndPauseText.setText(R.string.niconico_sdk_prefix_livemenuview_publish_pause);
        }

        if (cameraPreviewFound && isCameraOn) {
            // Visibility is written only when it differs, so repeated calls with the same state do
            // not touch the view.
            if (cameraOffView.getVisibility() != View.GONE) {
                cameraOffView.setVisibility(View.GONE);
            }
        } else {
            if (cameraOffView.getVisibility() != View.VISIBLE) {
                cameraOffView.setVisibility(View.VISIBLE);
            }
        }
        // A forbidden camera keeps the toggle unchecked even when the camera is reported on.
        cameraToggle.setChecked(isCameraOn && !cameraUseForbidden);
        micToggle.setChecked(isMicOn);
        commentToggle.setChecked(isCommentOn);
        micGainSeekBar.setProgress(micGain);
        publishBitrateSeekBar.setProgress(publishBitrate);
    }

    /**
     * RECONNECTING shares the off-air colour but has its own text; any other state only logs a
     * warning and leaves the label as it was.
     */
    public void setConnectionState(LiveMenu.BroadcastState connectionState) {
        switch (connectionState) {
            case ON_AIR:
                connectStateText.setBackgroundColor(getResources().getColor(R.color.niconico_sdk_prefix_red));
                connectStateText.setText(R.string.niconico_sdk_prefix_livemenuview_on_air);
                break;
            case OFF_AIR:
                connectStateText.setBackgroundColor(getResources().getColor(R.color.niconico_sdk_prefix_livemenuview_offair));
                connectStateText.setText(R.string.niconico_sdk_prefix_livemenuview_off_air);
                break;
            case RECONNECTING:
                connectStateText.setBackgroundColor(getResources().getColor(R.color.niconico_sdk_prefix_livemenuview_offair));
                connectStateText.setText(R.string.niconico_sdk_prefix_livemenuview_recconecting);
                break;
            default:
                Logger.w(TAG, "Unsupported LiveMenuConnectionState: " + connectionState.name());
                break;
        }
    }

    public void setCameraToggleEnabled(boolean enabled) {
        cameraToggle.setEnabled(enabled);
    }

    public abstract boolean isCompactLayout();
    public abstract int getLayoutResource();

    /**
     * Passed to the actions built in the constructor as their ClickCondition; returns false while
     * a show or hide animation runs or while the session reports busy.
     */
    @Override
    public boolean check() {
        return !animating && !liveContext.getState().isBusy();
    }

    public void updateCameraPreviewRect() {
        // Only the control screen holds the preview surface, so on other screens, or while the
        // camera is forbidden, cameraPreviewFound keeps its previous value.
        if (viewFlipper.getCurrentView().getId() != R.id.niconico_sdk_prefix_livemenuview_control_frame || cameraUseForbidden) {
            return;
        }

        final SurfaceView cameraPreviewSurfaceView = (SurfaceView) (findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_preview_surface_view));
        int[] cameraPreviewLocationOffset = new int[2];
        cameraPreviewSurfaceView.getLocationOnScreen(cameraPreviewLocationOffset);

        SurfaceView contentSurfaceView = null;
        int maxSurfaceViewArea = 0;
        // Breadth-first walk over the whole content tree to find the largest SurfaceView other
        // than the menu's own preview.
        Queue<View> views = new ArrayDeque<>();
        Activity activity = (Activity)context;
        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        views.add(contentView);
        while (views.size() > 0) {
            View view = views.poll();
            if (view instanceof SurfaceView) {
                if (view != cameraPreviewSurfaceView) {
                    int area = view.getWidth() * view.getHeight();
                    // The comparison is strictly greater, so ties keep the first surface met in
                    // breadth-first order and a zero-area surface is never picked.
                    if (area > maxSurfaceViewArea) {
                        maxSurfaceViewArea = area;
                        contentSurfaceView = (SurfaceView) view;
                    }
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); ++i) {
                    views.add(group.getChildAt(i));
                }
            }
        }
        if (contentSurfaceView == null) {
            Logger.postReleaseWarn("SurfaceView not found.");
            cameraPreviewFound = false;
        } else {
            int[] contentSurfaceViewLocationOffset = new int[2];
            contentSurfaceView.getLocationOnScreen(contentSurfaceViewLocationOffset);
            int width = contentSurfaceView.getWidth();
            int height = contentSurfaceView.getHeight();
            // Only the right and bottom edges are compared: the content surface must reach at
            // least as far right and down as the preview. Example: a content surface at (0,0)
            // sized 1920x1080 and a preview at (100,200) sized 320x180 pass, since 1920 >= 420 and
            // 1080 >= 380.
            if (width + contentSurfaceViewLocationOffset[0] >= cameraPreviewLocationOffset[0] + cameraPreviewSurfaceView.getWidth() &&
                    height + contentSurfaceViewLocationOffset[1] >= cameraPreviewLocationOffset[1] + cameraPreviewSurfaceView.getHeight()) {
                cameraPreviewFound = true;
                // Offsets are made relative to the content surface; in the example above the
                // listener gets (100, 200, 320, 180).
                listener.onCameraPreviewPositioned(cameraPreviewLocationOffset[0] - contentSurfaceViewLocationOffset[0], cameraPreviewLocationOffset[1] - contentSurfaceViewLocationOffset[1],
                        cameraPreviewSurfaceView.getWidth(), cameraPreviewSurfaceView.getHeight());
            } else {
                Logger.postReleaseInfo("SurfaceView too small to show the camera preview in the menu.");
                cameraPreviewFound = false;
            }
        }
    }

    /**
     * Shown again: the preview spot is looked up again, since the game's surface may have moved.
     */
    public void resume() {
        if (liveContext.getFeatures().isCameraEnabled()) {
            updateCameraPreviewRect();
        }
    }

    /**
     * Put aside: the camera preview is no longer drawn in the menu.
     */
    public void pause() {
        // Only reports the preview hidden; cameraPreviewFound and the camera-off cover are left as
        // they are.
        if (listener != null) {
            listener.onCameraPreviewHidden();
        }
    }

    public void refreshComments() {
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Show trace: the animation starts with wasShown false and ends with the view shown, so
     * wasShown becomes true, onMenuShown fires and the preview rectangle is looked up again. Hide
     * trace: the start cleared wasShown and the view is no longer shown at the end, so
     * onMenuDismissed fires.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Cleared before the listener check, so clicks are allowed again even with no listener.
        animating = false;
        if (listener != null) {
            if (isShown()) {
                wasShown = true;
                listener.onMenuShown();
                if (liveContext.getFeatures().isCameraEnabled()) {
                    updateCameraPreviewRect();
                }
            }
            if (!wasShown) {
                listener.onMenuDismissed();
            }
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // Set even with no listener, so check refuses clicks for the whole animation.
        animating = true;
        if (listener != null) {
            // Every animation start reports the preview shown first. A start from the hidden state
            // then reports it hidden again, and a start from the shown state reports the menu
            // hidden instead.
            listener.onCameraPreviewShown();

            if (wasShown) {
                wasShown = false;
                listener.onMenuHidden();
            } else {
                listener.onCameraPreviewHidden();
            }
        }
    }

    /**
     * Forbidding unchecks the toggle at once; lifting the ban leaves it unchecked until the next
     * updateStatus sets it from the real camera state.
     */
    public void setCameraUseForbidden(boolean forbidden) {
        cameraUseForbidden = forbidden;
        if (forbidden) {
            cameraToggle.setChecked(false);
        }
    }

    public void setProgramId(String programId) {
        final TextView programIdView = (TextView)findViewById(R.id.niconico_sdk_prefix_livemenuview_program_id);
        programIdView.setText(programId);
        // Each call attaches a new click action that carries the id given here, replacing the one
        // set before.
        programIdView.setOnClickListener(new ProgramIdClickAction(this, this, programId));
    }

    public void setSdkLiveMenuViewListener(LiveMenuViewListener listener) {
        this.listener = listener;
    }
}
