package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.NicoNicoUser;
import jp.solveren.android.sdk.bindings.unity.JSONConverter.NicoNicoUserJSONConverter;

/**
 * Tells Unity the end of sign-in: the user's JSON, or an empty message when nobody signed in.
 */
final class AuthenticationCallback implements NicoNico.AuthenticationCompletionHandler {
    final UnityWrapper unityWrapper;

    AuthenticationCallback(UnityWrapper unityWrapper) {
        this.unityWrapper = unityWrapper;
    }

    @Override
    public final void onComplete(NicoNicoUser user) {
        // Unity's "NicoNico" object gets an empty string when no user signed in, otherwise the
        // user's JSON.
        String json = user == null ? "" : new NicoNicoUserJSONConverter().encodeObject(user).toString();
        // The object and method names must match the receiver on the Unity side.
        unityWrapper.sendUnityMessage("NicoNico", "NicoNicoDidFinishAuthenticate", json);
    }
}
