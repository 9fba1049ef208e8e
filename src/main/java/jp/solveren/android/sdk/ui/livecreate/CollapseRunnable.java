/*
 * Drives the detail section's collapse animation one frame at a time. While the scroller is still
 * running, the detail view's height follows the scroller's current Y and the runnable posts itself
 * again. Once the scroller finishes, the layout heights are restored, the section is hidden and
 * the form's collapsing flag is cleared.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;
import android.view.ViewGroup;

final class CollapseRunnable implements Runnable {
    final LiveCreateFormView owner;

    CollapseRunnable(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.scroller.computeScrollOffset()) {
            owner.detailView.getLayoutParams().height = owner.scroller.getCurrY();
            owner.detailView.requestLayout();
            owner.post(this);
        } else {
            // The scroll ends at Y 0, so without wrap-content the section would keep a zero height
            // when it is shown again; the description field was pinned by toggleDetail and is
            // released here too.
            owner.detailView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            owner.detailView.requestLayout();
            owner.detailView.setVisibility(View.GONE);
            owner.descriptionEdit.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            owner.descriptionEdit.requestLayout();
            owner.collapsing = false;
        }
    }
}
