package jp.obririx.vsbomber.lib;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import jp.obririx.android.common.iab.KonamiIabUnityPlayerActivity;

/**
 * The launch activity: the Unity game, with in-app billing for Unity to call.
 */
public class VsBomberActivity extends KonamiIabUnityPlayerActivity {
    /** The game's player, declared here where the broadcast SDK's Unity binding looks for it. */
    private UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied only after super.onCreate, where Unity's player activity creates the inherited
        // mUnityPlayer.
        unityPlayer = mUnityPlayer;
    }
}
