/*
 * Callback passed with a publish stop request; invoking it turns the portrait menu's camera toggle
 * back on.
 */
package jp.solveren.android.sdk.ui.livemenu;

final class PublishStopCallback implements LiveMenu.ActionListener {
    final LiveMenuEventRelay relay;

    PublishStopCallback(LiveMenuEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onAction() {
        relay.owner.portraitMenu.setCameraToggleEnabled(true);
    }
}
