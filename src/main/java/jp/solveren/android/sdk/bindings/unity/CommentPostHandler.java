/*
 * Reports the outcome of posting a broadcaster comment to Unity's NicoNico object, reaching the
 * Unity bridge through the publish wrapper it was built with. A null error means success and sends
 * NicoNicoPublisherDidPostBroadcasterComment with no payload. Any other error goes out as JSON to
 * NicoNicoDidFailWithError, the method UnityEventListener also uses for SDK errors.
 */
package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.NicoNicoError;
import jp.solveren.android.sdk.NicoNicoPublisher;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoErrorJSONConverter;

import org.json.JSONObject;

final class CommentPostHandler implements NicoNicoPublisher.PostBroadcasterCommentTextCompletionHandler {

    final UnityWrapper.PublishWrapper publishWrapper;

    CommentPostHandler(UnityWrapper.PublishWrapper publishWrapper) {
        this.publishWrapper = publishWrapper;
    }

    @Override
    public final void onComplete(NicoNicoError error) {
        if (error != null) {
            NicoNicoErrorJSONConverter converter = new NicoNicoErrorJSONConverter();
            JSONObject jsonObject = converter.encodeObject(error);
            publishWrapper.unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidFailWithError", jsonObject.toString());
        } else {
            publishWrapper.unityWrapper.sendUnityMessage("NicoNico", "NicoNicoPublisherDidPostBroadcasterComment");
        }
    }
}
