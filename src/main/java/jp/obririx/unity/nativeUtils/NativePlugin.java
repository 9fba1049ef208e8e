package jp.obririx.unity.nativeUtils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Entry class of the nativeUtils Unity plugin.
 */
public class NativePlugin {

    /**
     * The activity Unity runs in.
     */
    public static Activity getActivity() {
        // Read from Unity's player on each call rather than kept here.
        return UnityPlayer.currentActivity;
    }
}
