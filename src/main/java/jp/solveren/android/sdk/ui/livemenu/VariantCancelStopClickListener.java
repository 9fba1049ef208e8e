/*
 * A dialog button listener whose tap does nothing and reaches no listener, unlike the confirm
 * listener, which reports onStopConfirmed.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.DialogInterface;

final class VariantCancelStopClickListener implements DialogInterface.OnClickListener {
    final LiveMenuEventRelayVariant relay;

    VariantCancelStopClickListener(LiveMenuEventRelayVariant relay) {
        this.relay = relay;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
