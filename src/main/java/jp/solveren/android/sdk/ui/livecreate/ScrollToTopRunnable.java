/*
 * Smoothly scrolls the form's scroll view so that the edit detail view's top edge comes into view.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class ScrollToTopRunnable implements Runnable {

    private final LiveCreateFormView view;

    ScrollToTopRunnable(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollView.smoothScrollTo(0, view.editDetailView.getTop());
    }
}
