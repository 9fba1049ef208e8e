/*
 * Forwards each NicoNico SDK event to the Unity object named NicoNico, one Unity method per event,
 * with a JSON string payload when the event carries data. Errors, comments, program statistics and
 * the program are encoded by their JSON converters, while elapsed and remaining times are built by
 * hand. The listener also keeps state on the wrapper. publishWrapper is created when publishing
 * becomes ready and cleared when it finishes. Unity is paused when the SDK view is about to show
 * and resumed once it is hidden.
 */
package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.NicoNicoComment;
import jp.solveren.android.sdk.NicoNicoError;
import jp.solveren.android.sdk.NicoNicoEventListener;
import jp.solveren.android.sdk.NicoNicoProgramStatistics;
import jp.solveren.android.sdk.NicoNicoPublisher;
import jp.solveren.android.sdk.NicoNicoView;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoCommentJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoErrorJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoProgramJSONConverter;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoProgramStatisticsJSONConverter;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 側にイベントを送信するためのクラス。
 */
final class UnityEventListener implements NicoNicoEventListener {

    /**
     * イベントの送信を担うクラス
     */
    final UnityWrapper unityWrapper;

    UnityEventListener(UnityWrapper unityWrapper) {
        this.unityWrapper = unityWrapper;
    }

    /**
     * Unity 側に NicoNicoComment を送信する。
     * <p> {@link jp.solveren.android.sdk.NicoNicoEventListener#niconicoDidReceiveComment}
     * と {@link jp.solveren.android.sdk.NicoNicoEventListener#niconicoDidReceiveCommentWhileDisconnected} 用。
     * @param methodName 送信する Unity 側のメソッド名。
     * @param comment 送信するコメント。
     */
    private void sendComment(String methodName, NicoNicoComment comment) {
        // Both received-comment events share this path and differ only in the Unity method name,
        // so the comment JSON layout is the same for connected and disconnected delivery.
        NicoNicoCommentJSONConverter converter = new NicoNicoCommentJSONConverter();
        JSONObject jsonObject = converter.encodeObject(comment);
        unityWrapper.sendUnityMessage("NicoNico", methodName, jsonObject.toString());
    }

    @Override
    public final void niconicoDidBeginWaitingForPublishing() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidBeginWaitingForPublishing");
    }

    @Override
    public final void niconicoDidFailWithError(NicoNicoError error) {
        // Uses the same encoding and Unity method as CommentPostHandler's failure path, so Unity
        // handles SDK errors and comment-post errors in one place.
        NicoNicoErrorJSONConverter converter = new NicoNicoErrorJSONConverter();
        JSONObject jsonObject = converter.encodeObject(error);
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidFailWithError", jsonObject.toString());
    }

    @Override
    public final void niconicoDidFinishPublishing() {
        // The finish message is sent before publishWrapper is cleared. After this, publishWrapper
        // stays null until niconicoReadyForPublishing builds a new one.
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidFinishPublishing");
        // 放送の終了に伴い、アクセサクラスを削除しておく。
        unityWrapper.publishWrapper = null;
    }

    @Override
    public final void niconicoDidHideChildView() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidHideChildView");
    }

    @Override
    public final void niconicoDidHideView() {
        // Unity is resumed before it is told the view is hidden, undoing the pauseUnity call made
        // in niconicoWillShowView.
        unityWrapper.resumeUnity();
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidHideView");
    }

    @Override
    public final void niconicoDidPausePublishing() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidPausePublishing");
    }

    @Override
    public final void niconicoDidReceiveComment(NicoNicoComment comment) {
        sendComment("NicoNicoDidReceiveCommentInPublishing", comment);
    }

    @Override
    public final void niconicoDidReceiveCommentWhileDisconnected(NicoNicoComment comment) {
        sendComment("NicoNicoDidReceiveCommentWhileDisconnectedInPublishing", comment);
    }

    @Override
    public final void niconicoDidResumePublishing() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidResumePublishing");
    }

    @Override
    public final void niconicoDidShowChildView(NicoNicoView view) {
        // The view object is not passed on; Unity only learns that a child view appeared.
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidShowChildView");
    }

    @Override
    public final void niconicoDidShowView() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidShowView");
    }

    @Override
    public final void niconicoDidStartPublishing() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidStartPublishing");
    }

    @Override
    public final void niconicoDidUpdateElapsedTime(long elapsedTimeInMilliseconds,
            long remainingTimeInMilliseconds) {
        try {
            // Times arrive in milliseconds and are sent as fractional seconds. For example, 1500
            // ms elapsed and 598500 ms remaining become 1.5 and 598.5.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("elapsed_time", elapsedTimeInMilliseconds / 1000.0);
            jsonObject.put("remaining_time", remainingTimeInMilliseconds / 1000.0);
            unityWrapper.sendUnityMessage(
                    "NicoNico",
                    "NicoNicoDidUpdatePublishTimes",
                    jsonObject.toString());
        } catch (JSONException exception) {
            // On a serialization failure nothing is sent to Unity for this update; the error is
            // only logged.
            Logger.e(UnityWrapper.logTag, "Faild to serialize publish times : " + exception.getLocalizedMessage());
        }
    }

    @Override
    public final void niconicoDidUpdateProgramStatistics(NicoNicoProgramStatistics statistics) {
        NicoNicoProgramStatisticsJSONConverter converter = new NicoNicoProgramStatisticsJSONConverter();
        JSONObject jsonObject = converter.encodeObject(statistics);
        unityWrapper.sendUnityMessage(
                "NicoNico",
                "NicoNicoDidUpdateProgramStatistics",
                jsonObject.toString());
    }

    @Override
    public final void niconicoReadyForPublishing(NicoNicoPublisher publisher) {
        // 番組の放送準備ができたので、PublishWrapper を作成しておく。
        unityWrapper.publishWrapper = unityWrapper.new PublishWrapper(publisher);
        NicoNicoProgramJSONConverter converter = new NicoNicoProgramJSONConverter();
        JSONObject jsonObject = converter.encodeObject(publisher.getProgram());
        unityWrapper.sendUnityMessage(
                "NicoNico",
                "NicoNicoReadyForPublishing",
                jsonObject.toString());
    }

    @Override
    public final void niconicoWillHideChildView() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoWillHideChildView");
    }

    @Override
    public final void niconicoWillHideView() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoWillHideView");
    }

    @Override
    public final void niconicoWillShowChildView(NicoNicoView view) {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoWillShowChildView");
    }

    @Override
    public final void niconicoWillShowView() {
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoWillShowView");
        // Unity is paused only after the will-show message has been sent; niconicoDidHideView
        // resumes it.
        unityWrapper.pauseUnity();
    }
}
