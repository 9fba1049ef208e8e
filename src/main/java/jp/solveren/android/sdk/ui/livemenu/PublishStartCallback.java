/*
 * Callback handed to the listener with a publish start request; invoking it re-enables the
 * portrait menu's camera toggle.
 */
package jp.solveren.android.sdk.ui.livemenu;

final class PublishStartCallback implements LiveMenu.ActionListener {
    final LiveMenuEventRelay relay;

    PublishStartCallback(LiveMenuEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onAction() {
        relay.owner.portraitMenu.setCameraToggleEnabled(true);
    }
}
