/*
 * The portrait variant of LiveMenuView: it passes its arguments straight to the base constructor
 * and differs only in the layout resource and the compact flag it returns.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;

import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.comment.LiveComment;

/**
 * The live menu laid out for a portrait screen.
 */
final class PortraitLiveMenuView extends LiveMenuView {
    PortraitLiveMenuView(Context context, SessionContext liveContext, List<LiveComment> commentList) {
        super(context, liveContext, commentList);
    }

    @Override
    public boolean isCompactLayout() {
        // Returns false, unlike the landscape variant, whose short height calls for the compact
        // layout.
        return false;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.niconico_sdk_prefix_livemenuview;
    }
}
