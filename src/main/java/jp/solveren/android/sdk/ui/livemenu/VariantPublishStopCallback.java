/*
 * An ActionListener that enables the portrait menu's camera toggle just as the start callback
 * does, so the toggle is usable after either one.
 */
package jp.solveren.android.sdk.ui.livemenu;

final class VariantPublishStopCallback implements LiveMenu.ActionListener {
    final LiveMenuEventRelayVariant relay;

    VariantPublishStopCallback(LiveMenuEventRelayVariant relay) {
        this.relay = relay;
    }

    @Override
    public final void onAction() {
        relay.owner.portraitMenu.setCameraToggleEnabled(true);
    }
}
