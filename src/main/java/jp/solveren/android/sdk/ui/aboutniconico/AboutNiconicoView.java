/*
 * Inflates a screen with license, terms-of-service and terms-of-posting boxes and a common header
 * with a close button. Each box gets a GuardedClickListener subclass that uses this view as its
 * ClickCondition, so a click passes only when no animation is running and the session is not busy.
 * An allowed click is forwarded to the listener set through setSdkAboutNiconicoViewListener, if
 * one is set. The animation start and end callbacks maintain the flag that check reads.
 */
package jp.solveren.android.sdk.ui.aboutniconico;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;

/**
 * SDK規約画面。
 *
 */
public final class AboutNiconicoView extends LinearLayout implements GuardedClickListener.ClickCondition {
    /** SDK規約画面イベントリスナ */
    AboutNiconicoViewListener listener;

    /** アニメーション中かどうかを表すフラグ */
    private boolean animating;
    /**
     * Its state's busy flag is read on every click.
     */
    private final SessionContext config;

    /**
     * インスタンスを生成する。
     *
     * @param context
     *            コンテキスト
     * @param config
     *            設定
     */
    public AboutNiconicoView(final Context context, final SessionContext config) {
        super(context);
        this.config = config;

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the non-null root, inflate attaches the layout to this view and
        // returns this view itself, so the LinearLayout cast holds.
        final LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.niconico_sdk_prefix_aboutniconicoview, this);

        final RelativeLayout licenseBox = (RelativeLayout) layout
                .findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_license_box);
        // This view is passed twice: once as the target whose listener gets the event, and once as
        // the click condition.
        licenseBox.setOnClickListener(new LicenseClickListener(this, this));

        final RelativeLayout termsOfServiceBox = (RelativeLayout) layout
                .findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_terms_of_service_box);
        termsOfServiceBox.setOnClickListener(new TermsOfServiceClickListener(this, this));

        final RelativeLayout termsOfPostingBox = (RelativeLayout) layout
                .findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_terms_of_posting_box);
        termsOfPostingBox.setOnClickListener(new TermsOfPostingClickListener(this, this));

        // 共通ヘッダーのキャンセル設定を行う
        ((SdkCommonHeader) layout.findViewById(R.id.niconico_sdk_prefix_common_header))
                .setCancelButton(CommonHeader.CancelButtonType.CLOSE);
    }

    @Override
    public boolean check() {
        // Clicks are refused while an animation runs or while the session state reports busy.
        return !animating && !config.getState().isBusy();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Cleared when the animation ends, so clicks are accepted again.
        animating = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    /**
     * SDK規約画面イベントリスナを設定する。
     *
     * @param listener
     *            SDK規約画面イベントリスナ
     */
    public void setSdkAboutNiconicoViewListener(AboutNiconicoViewListener listener) {
        // The listener may be null; each click listener checks for null before calling it.
        this.listener = listener;
    }

    /**
     * SDK規約画面イベントリスナ。
     *
     */
    public interface AboutNiconicoViewListener {
        /**
         * ライセンスが押された際に呼ばれる。
         */
        void onLicenseClick();

        /**
         * 利用規約が押された際に呼ばれる。
         */
        void onTermsOfServiceClick();

        /**
         * 投稿規約が押された際に呼ばれる。
         */
        void onTermsOfPostingClick();
    }
}
