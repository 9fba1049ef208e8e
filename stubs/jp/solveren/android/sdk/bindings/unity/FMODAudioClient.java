// Stand-in for the broadcast SDK's FMOD audio client, which taps Unity's FMOD mixer natively to
// send the game's sound to the broadcast: Unity's FMOD is not here, so setting it up does nothing
// and the broadcast gets no game sound in this mode.
package jp.solveren.android.sdk.bindings.unity;

public class FMODAudioClient {
    public void setup() {
    }
}
