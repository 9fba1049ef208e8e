/*
 * Cancel handler for the stop-publish dialog; its body is empty, so cancelling sends nothing to
 * the menu's listener.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.DialogInterface;

final class CancelStopClickListener implements DialogInterface.OnClickListener {
    final LiveMenuEventRelay relay;

    CancelStopClickListener(LiveMenuEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
