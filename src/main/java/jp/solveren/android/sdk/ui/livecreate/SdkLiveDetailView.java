/*
 * Detail section of the live-creation form, holding a community picker, timeshift and audience
 * switches, and a description field. The current community is set either from a list by
 * selectCommunity or from an existing program by setLiveDetailInformation; both update the name
 * label and start an icon load through setupCommunityIcon. The picker is an AlertDialog whose
 * content is a ListView backed by CommunityAdapter, and the dialog receives that list only in
 * selectCommunity. disableEditing and enableEditing switch the same controls between read-only and
 * editable.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.loader.BitmapLoadTask;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.core.api.live.community.Community;

public class SdkLiveDetailView extends LinearLayout {

    /**
     * Community picker dialog; it has no content until selectCommunity gives it the list view.
     */
    final AlertDialog communityDialog;
    final TextView communityNameView;
    final ImageView communityIconView;
    private final View communitySelectView;
    private final View communityCursorView;
    private final CommunityAdapter communityAdapter;
    private final ListView communityListView;
    /**
     * Pending icon download; it is cancelled and replaced whenever a new icon is requested.
     */
    private BitmapLoadTask iconTask;

    /**
     * Community shown in the picker; null until selectCommunity or setLiveDetailInformation runs.
     */
    Community currentCommunity;

    public SdkLiveDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.niconico_sdk_prefix_livedetailview, this);

        // Built once and reused; only its content view changes.
        communityDialog = new AlertDialog.Builder(getContext()).create();

        communitySelectView = findViewById(R.id.niconico_sdk_prefix_live_create_community_select);
        communitySelectView.setOnClickListener(new ShowDialogClickListener(this));
        communityCursorView = findViewById(R.id.niconico_sdk_prefix_live_create_community_cursor);
        communityNameView = (TextView) findViewById(R.id.niconico_sdk_prefix_live_create_community_name);
        communityIconView = (ImageView) findViewById(R.id.niconico_sdk_prefix_live_create_community_icon);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes the dialog's view rather than a child of
        // this layout.
        communityListView = (ListView) inflater.inflate(
                R.layout.niconico_sdk_prefix_livedetailview_community_list, null);
        communityListView.setOnItemClickListener(new CommunitySelectListener(this));

        communityAdapter = new CommunityAdapter(getContext());
    }

    /**
     * Loads the community icon from url, or shows the no-image icon when url is null.
     */
    final void setupCommunityIcon(final String url) {
        // Cancels any earlier download first, so at most one icon load is held at a time.
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
        }

        if (url != null) {
            iconTask = new IconLoadTask(this, url);
            iconTask.execute();
        } else {
            showNoCommunityIcon();
        }
    }

    final void showNoCommunityIcon() {
        communityIconView.setImageResource(R.drawable.niconico_sdk_prefix_icon_noimage);
    }

    /**
     * Puts the section into read-only mode: the community picker, both switches and the
     * description are disabled and shown in the label color.
     */
    public final void disableEditing() {
        communitySelectView.setClickable(false);
        communitySelectView.setEnabled(false);
        communityNameView.setTextColor(getResources().getColor(R.color.niconico_sdk_prefix_label));
        // INVISIBLE keeps the cursor's space, so the row layout does not shift.
        communityCursorView.setVisibility(View.INVISIBLE);

        final Switch useTimeshiftSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
        useTimeshiftSwitch.setEnabled(false);
        final Switch permittedAudienceSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);
        permittedAudienceSwitch.setEnabled(false);

        final EditText descriptionView = (EditText) findViewById(R.id.niconico_sdk_prefix_livedetailview_description);
        descriptionView.setTextColor(getResources().getColor(R.color.niconico_sdk_prefix_label));
        descriptionView.setEnabled(false);
    }

    /**
     * Shows communities[position] as the current community and fills the picker with the whole
     * list; position must be a valid index.
     */
    public final void selectCommunity(final List<Community> communities,
                                      final int position) {
        currentCommunity = communities.get(position);
        communityNameView.setText(currentCommunity.getName());
        setupCommunityIcon(currentCommunity.getIconUrl());

        // With a single community there is nothing to choose, so the row stops reacting to taps
        // and the cursor is removed.
        if (communities.size() == 1) {
            communitySelectView.setClickable(false);
            communityCursorView.setVisibility(View.GONE);
        } else {
            communitySelectView.setClickable(true);
            communityCursorView.setVisibility(View.VISIBLE);
        }

        // Clearing before addAll prevents duplicates when this is called again with a new list.
        communityAdapter.clear();
        communityAdapter.addAll(communities);
        communityListView.setAdapter(communityAdapter);
        // Zero spacing on every side makes the list fill the dialog.
        communityDialog.setView(communityListView, 0, 0, 0, 0);
    }

    /**
     * Restores editable mode: the picker is clickable, the cursor visible, the switches and
     * description enabled, and the name shown in the text color.
     */
    public final void enableEditing() {
        communitySelectView.setClickable(true);
        communitySelectView.setEnabled(true);
        communityNameView.setTextColor(getResources().getColor(R.color.niconico_sdk_prefix_livecreateview_text_color));
        communityCursorView.setVisibility(View.VISIBLE);

        final Switch useTimeshiftSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
        useTimeshiftSwitch.setEnabled(true);
        final Switch permittedAudienceSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);
        permittedAudienceSwitch.setEnabled(true);

        final EditText descriptionView = (EditText) findViewById(R.id.niconico_sdk_prefix_livedetailview_description);
        descriptionView.setEnabled(true);
    }

    public Community getCurrentLiveCommunity() {
        return currentCommunity;
    }

    public void setDescription(final String description) {
        final EditText descriptionView = (EditText)
                findViewById(R.id.niconico_sdk_prefix_livedetailview_description);
        descriptionView.setText(description);
    }

    /**
     * Fills the section from an existing program: its community becomes current, and the name,
     * icon, timeshift switch, audience switch and description are copied in.
     */
    public void setLiveDetailInformation(final Program program) {
        currentCommunity = program.getCommunity();
        communityNameView.setText(program.getCommunity().getName());
        setupCommunityIcon(program.getCommunity().getIconUrl());

        final Switch useTimeshiftSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
        useTimeshiftSwitch.setChecked(program.isTimeshiftEnabled());

        final Switch permittedAudienceSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);
        // Scans audience types in order: ALL or NICONICO_USER turns the switch off and stops the
        // scan, while COMMUNITY_USER turns it on. For example, [COMMUNITY_USER, ALL] ends off,
        // [COMMUNITY_USER] ends on, and a list with neither leaves the switch as it was.
        for (AudienceType type : program.getPermittedAudiences()) {
            if (AudienceType.ALL.equals(type) || AudienceType.NICONICO_USER.equals(type)) {
                permittedAudienceSwitch.setChecked(false);
                break;
            } else if (AudienceType.COMMUNITY_USER.equals(type)) {
                permittedAudienceSwitch.setChecked(true);
            }
        }

        final EditText descriptionView = (EditText)
                findViewById(R.id.niconico_sdk_prefix_livedetailview_description);
        descriptionView.setText(program.getDescription());
    }

    //--------------------------------------------------------------------------
    // 内部クラス
    //--------------------------------------------------------------------------

    private final class CommunityAdapter extends ArrayAdapter<Community> {

        private final LayoutInflater inflater;

        //----------------------------------
        // 初期化
        //----------------------------------

        public CommunityAdapter(final Context context) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        //----------------------------------
        // ArrayAdapter オーバーライド
        //----------------------------------

        @Override
        public final View getView(final int position, final View convertView,
                                  final ViewGroup parent) {
            // Reuses a recycled row when the list offers one and only rebinds the community name.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.niconico_sdk_prefix_livedetailview_community_item, parent, false);
            }
            final Community community = getItem(position);
            final TextView textView = (TextView) v.findViewById(R.id.niconico_sdk_prefix_live_create_community_name);
            textView.setText(community.getName());
            return v;
        }

    }
}
