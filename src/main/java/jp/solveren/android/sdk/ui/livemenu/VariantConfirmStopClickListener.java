/*
 * A dialog button listener that reports onStopConfirmed to the listener of the relay's owner when
 * one is set. It does not check which button was pressed.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.DialogInterface;

final class VariantConfirmStopClickListener implements DialogInterface.OnClickListener {
    final LiveMenuEventRelayVariant relay;

    VariantConfirmStopClickListener(LiveMenuEventRelayVariant relay) {
        this.relay = relay;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (relay.owner.listener != null) {
            relay.owner.listener.onStopConfirmed();
        }
    }
}
