/*
 * Coordinates a portrait menu and a landscape menu for a live broadcast, both built up front and
 * kept in step. Status, program ID, camera policy, connection state and comment refreshes are
 * pushed to both menus. Show, pause, resume and getCurrentView pick one menu by reading the
 * current configuration orientation on each call. Each menu reports user actions through its own
 * LiveMenuEventRelay, which is built with this LiveMenu. The listener and callback fields hold
 * what setListener and setCallback supply. Menus are displayed by adding them to a
 * LiveMenuAnimator and advancing it. A retry request from the animator leads to showRetryView,
 * which adds an error view and notifies the listener.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import java.util.List;

import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.domain.comment.LiveComment;
import jp.solveren.android.sdk.model.live.camera.CameraUsagePolicy;
import jp.solveren.android.sdk.program.StatisticsCounts;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.container.ScreenAnimations;
import jp.solveren.android.sdk.ui.error.ErrorView;

/**
 * 放送メニューを定義するクラスです。
 */
public final class LiveMenu {

    /**
     * メニューの接続状態を表します。
     */
    public static enum BroadcastState {

        /**
         * オンエア中の状態を表します。
         */
        ON_AIR,

        /**
         * オフエア中の状態を表します。
         */
        OFF_AIR,

        /**
         * 再接続中の状態を表します。
         */
        RECONNECTING,
    }

    /**
     * メニューのユーザーアクションイベントを受け取る為のリスナーです。
     */
    public static interface ActionListener {

        /**
         * アクション発生時にコールバックされます。
         */
        void onAction();
    }

    /**
     * The ViewAnimator that hosts the menus and retry views; its RetryListener routes retry
     * requests back into showRetryView.
     */
    private final LiveMenuAnimator animator;

    /**
     * Used to read the orientation at call time, so the chosen menu follows the configuration in
     * force when each method runs.
     */
    private Context context;

    PortraitLiveMenuView portraitMenu;

    LandscapeLiveMenuView landscapeMenu;

    /**
     * Null until setListener is called; showRetryView does nothing while it is null.
     */
    MenuViewListener listener;

    /**
     * Holds the callback given to setCallback and is null until then.
     */
    LiveMenuCallbacks.Callback callback;

    private SessionContext session;

    /**
     * 放送中にオーバーレイ表示されるライブメニューを作成します。
     * @param context Context
     * @param session SDK全体セッションコンテキスト。
     * @param cellInformationList メニューに表示するセル情報のリスト
     */
    public LiveMenu(final Context context, final SessionContext session, final List<LiveComment> cellInformationList) {
        this.context = context;
        this.session = session;
        // The animator is created with a RetryListener bound to this instance, so a retry request
        // from the animator ends up in showRetryView.
        animator = new LiveMenuAnimator(context, new RetryListener(this));
        portraitMenu = new PortraitLiveMenuView(context, session, cellInformationList);
        // Each orientation gets its own relay instance, but both are built from this LiveMenu,
        // context and session.
        final LiveMenuEventRelay portraitRelay = new LiveMenuEventRelay(this, context, session);
        portraitMenu.setSdkLiveMenuViewListener(portraitRelay);
        landscapeMenu = new LandscapeLiveMenuView(context, session, cellInformationList);
        final LiveMenuEventRelay landscapeRelay = new LiveMenuEventRelay(this, context, session);
        landscapeMenu.setSdkLiveMenuViewListener(landscapeRelay);
    }

    /**
     * 選択位置に対応する品質モードを返します。範囲外の場合はBEST_VIDEOとなります。
     * @param index 選択位置
     * @return 品質モード
     */
    static GpuNameReporter.QualityMode qualityModeAt(final int index) {
        // Maps indexes in order from best video to best audio, so 2 gives MEDIUM and 4 gives
        // BEST_AUDIO; -1 or 5 fall to the default and give BEST_VIDEO, the same mode as 0.
        GpuNameReporter.QualityMode mode;
        switch (index) {
            case 0:
                mode = GpuNameReporter.QualityMode.BEST_VIDEO;
                break;
            case 1:
                mode = GpuNameReporter.QualityMode.BETTER_VIDEO;
                break;
            case 2:
                mode = GpuNameReporter.QualityMode.MEDIUM;
                break;
            case 3:
                mode = GpuNameReporter.QualityMode.BETTER_AUDIO;
                break;
            case 4:
                mode = GpuNameReporter.QualityMode.BEST_AUDIO;
                break;
            default:
                mode = GpuNameReporter.QualityMode.BEST_VIDEO;
                break;
        }
        return mode;
    }

    /**
     * 放送メニューを表示します。
     */
    private void showView(final View view) {
        // showNext advances one child and wraps. On an empty animator the added view is child 0,
        // so showNext wraps back to it; with earlier children still present, it lands on the new
        // view only if the displayed child was the one just before it.
        animator.addView(view);
        animator.setInAnimation(ScreenAnimations.openIn());
        animator.setOutAnimation(ScreenAnimations.overlayOut());
        animator.showNext();
    }

    /**
     * 放送メニュービューをクリアします。
     */
    public void clearViews() {
        // Removes menus and retry views alike, so showCurrentView must be called again to display
        // a menu.
        animator.removeAllViews();
    }

    /**
     * 画面向きに依存しない、ユニークプログラムIDをセットします。
     * @param programId ユニークプログラムID
     */
    public void setProgramId(final String programId) {
        portraitMenu.setProgramId(programId);
        landscapeMenu.setProgramId(programId);
    }

    /**
     * ライブメニューの状態を更新します。
     */
    public void updateStatus(final StatisticsCounts counts, final long elapsedTime,
        final boolean paused, final boolean cameraOn,
        final boolean micOn, final boolean commentOn,
        final float micGain, final GpuNameReporter.QualityMode quality) {

        // The mic gain goes to the menus as a truncated percentage, so 0.755f becomes 75. The
        // quality mode is passed as its ordinal.
        portraitMenu.updateStatus(counts, elapsedTime, paused, cameraOn, micOn, commentOn, (int) (micGain * 100), quality.ordinal());
        landscapeMenu.updateStatus(counts, elapsedTime, paused, cameraOn, micOn, commentOn, (int) (micGain * 100), quality.ordinal());
    }

    /**
     * カメラの利用可否を設定します。
     * @param cameraState カメラの利用可否情報
     */
    public void setCameraUseForbidden(final CameraUsagePolicy cameraState) {
        // Both menus get the same flag, so rotating the device does not change whether the camera
        // can be used.
        final boolean forbidden = cameraState.isCameraUseForbidden();
        landscapeMenu.setCameraUseForbidden(forbidden);
        portraitMenu.setCameraUseForbidden(forbidden);
    }

    /**
     * コールバックを設定します。
     *
     * @param c コールバック
     */
    public void setCallback(final LiveMenuCallbacks.Callback c) {
        this.callback = c;
    }

    /**
     * メニューの接続状態を設定します。
     * @param state 接続状態
     */
    public void setBroadcastState(final BroadcastState state) {
        portraitMenu.setConnectionState(state);
        landscapeMenu.setConnectionState(state);
    }

    /**
     * メニューイベントを監視するリスナーを設定します。
     * @param listener メニューイベントを監視するリスナー
     */
    public void setListener(final MenuViewListener listener) {
        this.listener = listener;
    }

    /**
     * 現在の向きに合致するメニューを再開します。
     */
    public void resumeCurrentView() {
        // Any orientation other than landscape, undefined included, selects the portrait menu; the
        // same test is repeated in showCurrentView, getCurrentView and pauseCurrentView.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeMenu.resume();
        } else {
            portraitMenu.resume();
        }
    }

    /**
     * 現在の向きに合致する放送メニューを表示します。
     */
    public void showCurrentView() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showView(landscapeMenu);
        } else {
            showView(portraitMenu);
        }
    }

    /**
     * 放送メニューのアニメータービューを返します。
     * @return アニメータービュー
     */
    public ViewAnimator getAnimator() {
        return animator;
    }

    /**
     * 現在の向きに合致する放送メニュービューを返します。
     * @return 現在の向きの放送メニュービュー
     */
    public View getCurrentView() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return landscapeMenu;
        } else {
            return portraitMenu;
        }
    }

    /**
     * 現在の向きに合致する放送メニューを休止します。
     */
    public void pauseCurrentView() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeMenu.pause();
        } else {
            portraitMenu.pause();
        }
    }

    /**
     * 新しいコメントを両方の向きのメニューに反映します。
     */
    public void refreshComments() {
        portraitMenu.refreshComments();
        landscapeMenu.refreshComments();
    }

    /**
     * リトライを促すビューを表示します。リスナー未設定の場合は何もしません。
     */
    public void showRetryView() {
        // Without a listener no retry view is added, so the animator stays on whatever it
        // currently shows.
        if (listener != null) {
            animator.setInAnimation(ScreenAnimations.forwardIn());
            animator.setOutAnimation(ScreenAnimations.overlayOut());

            final ErrorView retryView = new ErrorView(context);
            // LayoutParams sizes are in pixels, so the retry view fills the width and has a fixed
            // height that does not scale with screen density.
            retryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            retryView.setListener(new RetryButtonListener(this));

            animator.addView(retryView);

            // The retry view is appended last, so showNext reaches it when the displayed child is
            // the one just before it, such as the single menu added by showCurrentView.
            animator.showNext();

            // The listener is told only after the animator has advanced to the retry view.
            listener.showRetry();
        }
    }

    /**
     * メニューで発生する各種イベントの転送を担うインターフェースクラスです.
     */
    public interface MenuViewListener {

        void showRetry();

        void onCameraPreviewPositioned(int x, int y, int width, int height);

        void onMenuShown();

        void onMenuHidden();

        void onMenuDismissed();

        void stopPublish(ActionListener actionListener);

        void startPublish(ActionListener actionListener);

        void onStopConfirmed();

        void onCameraToggled();

        void onMicToggled();

        void onCommentToggled();

        void onPause();

        void onPlay();

        void onCommentListOpened();

        void onCommentListClosed();

        void onQualitySelected(GpuNameReporter.QualityMode qualityMode);

        void onCameraPreviewShown();

        void onCameraPreviewHidden();

        void setVolume(float volume);
    }
}
