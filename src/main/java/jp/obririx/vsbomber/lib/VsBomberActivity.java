package jp.obririx.vsbomber.lib;

import jp.obririx.android.common.iab.KonamiIabUnityPlayerActivity;

/**
 * The launch activity: the Unity game, with in-app billing for Unity to call.
 */
public class VsBomberActivity extends KonamiIabUnityPlayerActivity {
}
