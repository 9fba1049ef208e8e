/*
 * Drives the live menu shown over the game during a broadcast and keeps it in step with the
 * publisher. Menu actions such as play, pause, stop, camera, microphone, comments, quality and
 * volume call the publisher, and most then call run, which refreshes the menu's status, appends
 * new comments and reschedules itself on the main thread every second. show must come first to add
 * the menu to the activity and start that loop; onDismissed removes the view and ends the loop.
 * NicoNico's child-view flag and the listener's show and hide events are set and told around these
 * two steps.
 */
package jp.solveren.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.NicoNicoPublisher.NicoNicoPublisherCameraMode;
import jp.solveren.android.sdk.NicoNicoPublisher.NicoNicoPublisherQuality;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.domain.comment.LiveComment;
import jp.solveren.android.sdk.infrastructure.capture.ScreenGrabberService;
import jp.solveren.android.sdk.model.live.camera.CameraUsagePolicy;
import jp.solveren.android.sdk.program.StatisticsCounts;
import jp.solveren.android.sdk.program.StatisticsCountsImpl;
import jp.solveren.android.sdk.ui.livemenu.LiveMenu;
import jp.solveren.android.sdk.ui.livemenu.LiveMenuCallbacks;

/**
 * The live menu over the game while a program is broadcast: its controls drive the publisher, its
 * status follows the publisher each second, viewers' comments are added to its list, and its
 * showing and hiding are told to the event listener as the child view's.
 */
final class PublishMenu implements LiveMenu.MenuViewListener, LiveMenuCallbacks.Callback, Runnable {
    private static final long REFRESH_MS = 1000;

    private final NicoNico nicoNico;
    private final Activity activity;
    private final NicoNicoPublisher publisher;
    private final NicoNicoEventListener eventListener;
    /**
     * The same list is handed to the LiveMenu; run only appends comments numbered above the last
     * one already here, then calls refreshComments.
     */
    private final List<LiveComment> comments = new ArrayList<LiveComment>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LiveMenu menu;
    private final NicoNicoView view;
    /**
     * Makes niconicoDidShowChildView fire once per menu, however often onMenuShown is called.
     */
    private boolean shownTold;

    PublishMenu(NicoNico nicoNico, Activity activity, NicoNicoPublisher publisher, NicoNicoEventListener eventListener) {
        this.nicoNico = nicoNico;
        this.activity = activity;
        this.publisher = publisher;
        this.eventListener = eventListener;
        menu = new LiveMenu(activity, GpuNameReporter.getInstance().getSession(), comments);
        menu.setListener(this);
        menu.setCallback(this);
        menu.setProgramId(publisher.getProgram().getId());
        // the camera is forbidden on a device without a front camera
        menu.setCameraUseForbidden(new CameraUsagePolicy(!nicoNico.getCamera().isVideoRecordingSupported()));
        view = new NicoNicoView(menu.getCurrentView());
    }

    void show() {
        // The child-view flag is set and the will-show event told before the view is added.
        nicoNico.childViewVisible = true;
        eventListener.niconicoWillShowChildView(view);
        activity.addContentView(menu.getAnimator(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Filling the status before the menu is shown also starts the one-second refresh loop.
        run();
        menu.showCurrentView();
    }


    /** Each second while shown: the publisher's state and counts, and the comments that came since. */
    @Override
    public void run() {
        NicoNicoProgramStatistics polled = publisher.getProgramStatistics();
        // Before the publisher's first poll, the program's own statistics are shown instead.
        StatisticsCounts counts = polled == null ? publisher.getProgram().getStatistics()
                : new StatisticsCountsImpl(polled.getWatchCount(), polled.getCommentCount(), polled.getTimeshiftReservationCount());
        NicoNicoPublisherCameraMode mode = publisher.getCameraMode();
        // Stopped and paused both count as off air.
        boolean onAir = publisher.isPublishing() && !publisher.isPaused();
        // Qualities map to the menu in reverse: with five qualities, ordinal q gives QualityMode
        // ordinal 4 - q, e.g. BestAudio 0 gives 4; onQualitySelected undoes it.
        menu.updateStatus(counts, publisher.getElapsedTime(), !onAir,
                mode == NicoNicoPublisherCameraMode.CameraOnly || mode == NicoNicoPublisherCameraMode.Both,
                mode == NicoNicoPublisherCameraMode.MicrophoneOnly || mode == NicoNicoPublisherCameraMode.Both,
                publisher.isCommentVisible(), publisher.getMicrophoneGain(),
                GpuNameReporter.QualityMode.values()[NicoNicoPublisherQuality.values().length - 1 - publisher.getQuality().ordinal()]);
        menu.setBroadcastState(onAir ? LiveMenu.BroadcastState.ON_AIR : LiveMenu.BroadcastState.OFF_AIR);
        // For example last 12 and latest comments 10 to 15 adds 13, 14 and 15; with an empty list
        // every latest comment is added.
        int last = comments.isEmpty() ? 0 : comments.get(comments.size() - 1).getNumber();
        for (NicoNicoComment comment : publisher.getLatestComments()) {
            if (comment.getNumber() > last) {
                comments.add(new LiveComment(comment.getNumber(), comment.getText(), comment.getVpos()));
            }
        }
        menu.refreshComments();
        // Removing any pending run first keeps a single loop even though the action handlers call
        // run directly.
        handler.removeCallbacks(this);
        handler.postDelayed(this, REFRESH_MS);
    }

    private void setCameraMode(boolean video, boolean audio) {
        // For example video and audio both true gives index 3, Both.
        publisher.setCameraMode(NicoNicoPublisherCameraMode.values()[(video ? 1 : 0) + (audio ? 2 : 0)]);
        run();
    }

    @Override
    public void showRetry() {
    }

    @Override
    public void onCameraPreviewPositioned(int x, int y, int width, int height) {
        // The menu size is set before the preview starts at that position.
        ScreenGrabberService.setMenuSize(width, height);
        ScreenGrabberService.startMenuPreview(x, y, width, height);
    }

    @Override
    public void onMenuShown() {
        if (!shownTold) {
            shownTold = true;
            eventListener.niconicoDidShowChildView(view);
        }
    }

    @Override
    public void onMenuHidden() {
    }

    @Override
    public void onMenuDismissed() {
    }

    /** Starts the broadcast, or restarts it after a pause. */
    @Override
    public void startPublish(LiveMenu.ActionListener actionListener) {
        onPlay();
        actionListener.onAction();
    }

    /** Pauses the broadcast; the close button ends it. */
    @Override
    public void stopPublish(LiveMenu.ActionListener actionListener) {
        onPause();
        actionListener.onAction();
    }

    @Override
    public void onStopConfirmed() {
        // After stopping, the menu switches to its retry view.
        publisher.stopPublishing();
        menu.showRetryView();
    }

    @Override
    public void onCameraToggled() {
        NicoNicoPublisherCameraMode mode = publisher.getCameraMode();
        // Flips video and keeps audio: CameraOnly becomes Off, MicrophoneOnly becomes Both.
        setCameraMode(mode == NicoNicoPublisherCameraMode.Off || mode == NicoNicoPublisherCameraMode.MicrophoneOnly,
                mode == NicoNicoPublisherCameraMode.MicrophoneOnly || mode == NicoNicoPublisherCameraMode.Both);
    }

    @Override
    public void onMicToggled() {
        NicoNicoPublisherCameraMode mode = publisher.getCameraMode();
        // Flips audio and keeps video: Both becomes CameraOnly, Off becomes MicrophoneOnly.
        setCameraMode(mode == NicoNicoPublisherCameraMode.CameraOnly || mode == NicoNicoPublisherCameraMode.Both,
                mode == NicoNicoPublisherCameraMode.Off || mode == NicoNicoPublisherCameraMode.CameraOnly);
    }

    @Override
    public void onCommentToggled() {
        publisher.setCommentVisible(!publisher.isCommentVisible());
        run();
    }

    @Override
    public void onPause() {
        publisher.pausePublishing();
        run();
    }

    @Override
    public void onPlay() {
        // restartPublishing succeeds only from a pause; otherwise startPublishing is tried, which
        // returns false if already publishing.
        if (!publisher.restartPublishing()) {
            publisher.startPublishing();
        }
        run();
    }

    @Override
    public void onCommentListOpened() {
    }

    @Override
    public void onCommentListClosed() {
    }

    @Override
    public void onQualitySelected(GpuNameReporter.QualityMode qualityMode) {
        // Inverse of the mapping in run: QualityMode ordinal 0 gives BestVideo, ordinal 4 gives
        // BestAudio.
        publisher.setQuality(NicoNicoPublisherQuality.values()[NicoNicoPublisherQuality.values().length - 1 - qualityMode.ordinal()]);
    }

    @Override
    public void onCameraPreviewShown() {
    }

    @Override
    public void onCameraPreviewHidden() {
    }

    @Override
    public void setVolume(float volume) {
        publisher.setMicrophoneGain(volume);
    }

    @Override
    public void onCloseRequested() {
        // Only the will-hide event is told here; the did-hide event comes from onDismissed once
        // the view is gone.
        eventListener.niconicoWillHideChildView();
    }

    /** Closed: the menu is taken off the game and stops following the publisher. */
    @Override
    public void onDismissed() {
        // The refresh loop is stopped first so no pending run touches the menu after its views are
        // cleared.
        handler.removeCallbacks(this);
        ((ViewGroup) menu.getAnimator().getParent()).removeView(menu.getAnimator());
        menu.clearViews();
        nicoNico.childViewVisible = false;
        eventListener.niconicoDidHideChildView();
    }
}
