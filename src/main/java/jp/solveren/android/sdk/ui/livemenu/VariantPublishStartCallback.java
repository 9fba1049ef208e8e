/*
 * An ActionListener whose action enables the camera toggle of the relay owner's portrait menu,
 * every time it is run.
 */
package jp.solveren.android.sdk.ui.livemenu;

final class VariantPublishStartCallback implements LiveMenu.ActionListener {
    final LiveMenuEventRelayVariant relay;

    VariantPublishStartCallback(LiveMenuEventRelayVariant relay) {
        this.relay = relay;
    }

    @Override
    public final void onAction() {
        relay.owner.portraitMenu.setCameraToggleEnabled(true);
    }
}
