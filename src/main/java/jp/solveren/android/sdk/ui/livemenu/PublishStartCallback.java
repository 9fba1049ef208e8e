package jp.solveren.android.sdk.ui.livemenu;

/**
 * Enables the camera toggle again once starting the broadcast completes, whether or not it
 * succeeded.
 */
final class PublishStartCallback implements LiveMenuController.ResultCallback {
    final LiveMenuEventRelay relay;

    PublishStartCallback(LiveMenuEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onComplete() {
        relay.owner.menuView.setCameraToggleEnabled(true);
    }
}
