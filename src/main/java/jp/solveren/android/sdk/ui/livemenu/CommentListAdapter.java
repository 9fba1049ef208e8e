package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.domain.comment.LiveComment;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;

/**
 * The rows of the menu's comment list: each comment's text, or its number and time, or all three
 * on a wide screen.
 */
final class CommentListAdapter extends ArrayAdapter<LiveComment> {
    /**
     * The default shows only the text. Both methods below always set the two flags together.
     */
    private boolean numberAndTime;
    private boolean text = true;

    CommentListAdapter(Context context, List<LiveComment> comments) {
        super(context, R.layout.niconico_sdk_prefix_livemenuview_comment_list_box_row, comments);
    }

    /** Wide screens show the number and time beside the text. */
    void showNumberAndTime() {
        numberAndTime = true;
        text = true;
        notifyDataSetChanged();
    }

    /** Narrow screens show either the text or the number and time. */
    void switchColumns(boolean showNumberAndTime) {
        numberAndTime = showNumberAndTime;
        text = !showNumberAndTime;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous row's visibilities, so all three are set again for
        // every position.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(R.layout.niconico_sdk_prefix_livemenuview_comment_list_box_row, parent, false);
        LiveComment comment = getItem(position);
        TextView number = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_comment_number);
        TextView vpos = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_vpos);
        TextView body = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_comment);
        number.setText(String.valueOf(comment.getNumber()));
        // vpos is multiplied by ten before formatting; a vpos of 1234 is passed as 12340.
        vpos.setText(StringFormatter.formatElapsedTime(comment.getVpos() * 10));
        body.setText(comment.getText());
        number.setVisibility(numberAndTime ? View.VISIBLE : View.GONE);
        vpos.setVisibility(numberAndTime ? View.VISIBLE : View.GONE);
        body.setVisibility(text ? View.VISIBLE : View.GONE);
        return row;
    }
}
