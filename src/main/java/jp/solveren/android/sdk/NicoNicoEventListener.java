package jp.solveren.android.sdk;

/**
 * Told each event of the SDK: its views showing and hiding, the program getting ready, and the
 * broadcast's progress, comments and errors.
 */
public interface NicoNicoEventListener {
    void niconicoDidBeginWaitingForPublishing();

    /**
     * Camera, microphone and capture failures arrive here; broadcasting carries on after them.
     */
    void niconicoDidFailWithError(NicoNicoError error);

    void niconicoDidFinishPublishing();

    void niconicoDidHideChildView();

    void niconicoDidHideView();

    void niconicoDidPausePublishing();

    void niconicoDidReceiveComment(NicoNicoComment comment);

    /**
     * Told instead of niconicoDidReceiveComment for a comment received while publishing is paused.
     */
    void niconicoDidReceiveCommentWhileDisconnected(NicoNicoComment comment);

    void niconicoDidResumePublishing();

    void niconicoDidShowChildView(NicoNicoView view);

    void niconicoDidShowView();

    void niconicoDidStartPublishing();

    /**
     * Both in milliseconds; the remaining time is never below 0.
     */
    void niconicoDidUpdateElapsedTime(long elapsedTimeInMilliseconds, long remainingTimeInMilliseconds);

    void niconicoDidUpdateProgramStatistics(NicoNicoProgramStatistics statistics);

    void niconicoReadyForPublishing(NicoNicoPublisher publisher);

    void niconicoWillHideChildView();

    void niconicoWillHideView();

    void niconicoWillShowChildView(NicoNicoView view);

    void niconicoWillShowView();
}
