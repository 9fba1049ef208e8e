/*
 * Opens the given URL through an ACTION_VIEW intent after the user confirms the external-link
 * dialog that WebPageClient shows, starting the activity from that client's context.
 */
package jp.solveren.android.sdk.ui.announce;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 外部リンクを起動します
 */
final class ExternalLinkListener implements DialogInterface.OnClickListener {

    /**
     * 保持しているWebPageClientの参照
     */
    final WebPageClient client;

    /**
     * リンク先URL
     */
    final String url;

    /**
     * リスナーを作成します
     * @param client リクエスト元のWebPageClient
     * @param url リンク先のURL
     */
    ExternalLinkListener(final WebPageClient client, final String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The which argument is not checked, so the link opens for whichever dialog button this
        // listener is attached to.
        client.context.startActivity(intent);
    }
}
