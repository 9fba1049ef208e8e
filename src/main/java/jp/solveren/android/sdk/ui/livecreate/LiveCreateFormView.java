/*
 * Loads saved live settings into its widgets, reacts to input through small helper classes, and
 * passes the user's choices to a host listener. Loading starts in onAnimationStart: the loading
 * view appears, live support is checked, LiveLoginCallback verifies login and leads to the
 * user-name and community fetches, and LiveDetailCallback then fills the form or switches it into
 * resume mode. Package-private fields such as requesting, initialLoad, resuming and collapsing are
 * state that those helpers read and write directly. check() blocks guarded clicks while an
 * animation runs, while the session is busy or while the loading view is not GONE.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.model.session.state.live.LiveSettings;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;
import jp.solveren.android.sdk.ui.task.UserInfoTask;

/**
 * Screen for creating a new live broadcast or resuming one the user already has running; it is
 * hosted by LiveCreateView and reports outcomes through LiveCreateViewListener.
 */
public final class LiveCreateFormView extends LinearLayout implements GuardedClickListener.ClickCondition {

    /**
     * Implemented by the host. NeedLoginDialogListener null-checks the listener before use, but
     * ClientIdMismatchDialogListener calls it directly, so a listener should be set before the
     * form loads.
     */
    public interface LiveCreateViewListener {

        public void onResumeLive(String liveId);

        public void onReset();

        public void onLoginRequired();

        public void onCreateLive(Community community, String title, String description,
                List<AudienceType> permittedAudiences, boolean isTimeshiftEnabled, boolean useCameraAndMic,
                boolean shouldPostToTwitter, boolean live);

        public void onAccountInfoRequested(boolean afterError);

        public void onClose();

        public void onTwitterAuthRequested();
    }

    final Context context;

    final SessionContext client;

    /**
     * Read by the helper classes when they fire, not when they are created, so replacing it takes
     * effect at once.
     */
    LiveCreateViewListener listener;

    /**
     * When true, populateForm turns the visible camera toggle off regardless of the saved media
     * setting.
     */
    boolean cameraUseForbidden;

    private final SdkToggleButton cameraToggle;

    final View loadingView;

    final ScrollView scrollView;

    final View editDetailView;

    /**
     * True until LiveDetailCallback.onPrepared runs. While it is true, every showing refetches the
     * user name and community list; afterwards LiveLoginCallback only hides the loading view.
     * resetForm sets it back to true.
     */
    boolean initialLoad = true;

    private final SdkLiveCreateEditText titleEdit;

    final SdkLiveCreateEditText descriptionEdit;

    private final InputMethodManager inputMethodManager;

    final SdkLiveDetailView detailView;

    final SdkLiveSnsToggleButton twitterToggle;

    /**
     * Produces decelerating height values for the collapse: toggleDetail starts it and
     * CollapseRunnable reads it on each frame.
     */
    final Scroller scroller;

    /**
     * Set for the length of a collapse animation so toggleDetail ignores further taps until
     * CollapseRunnable clears it.
     */
    boolean collapsing = false;
    final Runnable collapseRunnable = new CollapseRunnable(this);
    /**
     * Posted by toggleDetail right after the detail view has been made visible.
     */
    final Runnable expandRunnable = new ScrollToTopRunnable(this);

    /**
     * Error latch shared by the callbacks: the first error sets it and shows a dialog, and later
     * errors show nothing until onAnimationStart clears it while this view is visible.
     */
    boolean requesting;

    /**
     * True between onAnimationStart and onAnimationEnd, so check() refuses guarded clicks during
     * the transition.
     */
    private boolean animating;

    /**
     * Set by setUpResume and cleared by resetForm. While it is set, saveSettings skips storing
     * form values, so a resumed program's title does not replace the saved draft.
     */
    boolean resuming;

    /**
     * Uses window coordinates, the same frame that dispatchTouchEvent converts the touch into.
     * Rect.contains treats the right and bottom edges as outside, so a touch exactly on those
     * edges counts as outside the view.
     */
    private static boolean isPointInsideView(final View view, final int x, final int y) {
        final Rect location = new Rect();
        view.getGlobalVisibleRect(location);
        if (location.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * The context must be an Activity, because it is cast to reach the window for the soft-input
     * mode and the system UI flags.
     */
    public LiveCreateFormView(final Context context, final SessionContext client) {
        super(context);
        this.context = context;
        this.client = client;

        scroller = new Scroller(context, new DecelerateInterpolator());

        final Activity activity = (Activity) this.context;

        // Keeps the soft keyboard from opening by itself when the screen appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as root attaches the layout beneath it and returns this view, so root
        // and this search the same widgets.
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.niconico_sdk_prefix_livecreateview, this);
        titleEdit = (SdkLiveCreateEditText) findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
        descriptionEdit = (SdkLiveCreateEditText) findViewById(R.id.niconico_sdk_prefix_livedetailview_description);
        cameraToggle = (SdkToggleButton) findViewById(R.id.nicoandroid_sdk_create_live_camera_toggle);
        cameraToggle.setOnCheckedChangeListener(new CameraToggleListener(this, context, client));

        detailView = (SdkLiveDetailView) root.findViewById(R.id.live_edit_detail_container);
        loadingView = findViewById(R.id.niconico_sdk_prefix_loadingview);
        final TextView cameraAndMicLabel = (TextView) findViewById(R.id.nicoandroid_sdk_create_live_camera_and_mic_label);
        // Without camera support the label switches to the mic-only text and the camera toggle is
        // hidden. populateForm and saveMediaSettings then use that visibility to treat the camera
        // as off.
        if (client.getConfig().isCameraEnabled()) {
            cameraAndMicLabel.setText(R.string.niconico_sdk_prefix_livecreateview_camera_and_mic_setting);
        } else {
            cameraAndMicLabel.setText(R.string.niconico_sdk_prefix_livecreateview_mic_setting);
            cameraToggle.setVisibility(GONE);
        }
        twitterToggle = (SdkLiveSnsToggleButton) findViewById(R.id.live_create_view_twitter);

        // With SNS posting disabled, the whole share section and its divider are hidden. Otherwise
        // the SNS toggle's clicks go through CommunityCheckAction, and the second share toggle is
        // hidden.
        if (!client.getConfig().isSnsPostEnabled()) {
            findViewById(R.id.nicoandroid_sdk_sns_share).setVisibility(GONE);
            findViewById(R.id.niconico_sdk_prefix_livecreateview_share_button_under_bar).setVisibility(GONE);
        } else {
            if (client.getConfig().isSnsPostEnabled()) {
                twitterToggle.setOnClickListener(new CommunityCheckAction(this, this, client));
            } else {
                twitterToggle.setVisibility(GONE);
            }
            findViewById(R.id.live_create_view_facebook).setVisibility(GONE);
        }

        final SdkLiveCreateHeader header = (SdkLiveCreateHeader) findViewById(R.id.niconico_sdk_prefix_livecreateview_header);
        header.setOnCancelListener(new HeaderCancelListener(this));

        final PermissionCancelAction permissionCancelAction = new PermissionCancelAction(this, this);
        final View userView = root.findViewById(R.id.niconico_sdk_prefix_user_setting_layout);
        userView.setOnClickListener(permissionCancelAction);

        titleEdit.addTextChangedListener(new TitleTextWatcher(this));
        descriptionEdit.addTextChangedListener(new DescriptionTextWatcher(this));

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        scrollView = (ScrollView) root.findViewById(R.id.niconico_sdk_prefix_livecreateview_all_layout);
        final GpuNameReporter reporter = GpuNameReporter.getInstance();
        // The debug-mode label stays visible only when the reporter is not in release mode.
        if (reporter.isReleaseMode()) {
            final TextView modeText = (TextView) root.findViewById(R.id.niconico_sdk_prefix_debug_mode_text_view);
            modeText.setVisibility(GONE);
        }

        editDetailView = findViewById(R.id.niconico_sdk_prefix_live_create_edit_detail);
        editDetailView.setOnClickListener(new SaveCancelAction(this, this));

        resuming = false;

        // Copies the window's current system UI flags onto this view, so showing it keeps the
        // flags the activity already has.
        setSystemUiVisibility(activity.getWindow().getDecorView().getWindowSystemUiVisibility());
    }

    /**
     * Fills the widgets from the stored LiveSettings and the session's media settings, then binds
     * all three create buttons to one CreateLiveAction. LiveDetailCallback.onCreateStart and
     * resetForm call it.
     */
    final void populateForm() {
        final LiveSettings settings = client.getLiveSettingStore().load();

        // Stored text passes through LiveInputValidator before it reaches the fields.
        titleEdit.setText(LiveInputValidator.truncateTitle(settings.getTitle()));
        descriptionEdit.setText(LiveInputValidator.truncateDescription(settings.getDescription()));

        final Switch timeshiftSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
        timeshiftSwitch.setChecked(settings.isTimeshiftEnabled());
        final Switch permittedAudienceSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);
        permittedAudienceSwitch.setChecked(settings.isPermittedAudience());

        // Restores the detail section open or closed, as saveSettings or saveMediaSettings last
        // stored it.
        if (settings.isDetailExpanded()) {
            setArrowExpanded();
        } else {
            detailView.setVisibility(GONE);
            setArrowCollapsed();
        }

        final SdkToggleButton cameraToggle = (SdkToggleButton) findViewById(R.id.nicoandroid_sdk_create_live_camera_toggle);
        final SdkToggleButton micToggle = (SdkToggleButton) findViewById(R.id.nicoandroid_sdk_create_live_mic_toggle);

        // A hidden camera toggle keeps whatever state it has. A visible one shows the saved
        // preference unless cameraUseForbidden forces it off.
        if (cameraToggle.getVisibility() == VISIBLE) {
            boolean enabledCamera = client.getState().getMediaSettings().isCameraEnabled();
            if (cameraUseForbidden) {
                enabledCamera = false;
            }
            cameraToggle.setChecked(enabledCamera);
        }
        // The mic toggle is always restored, because only the camera toggle can be hidden.
        micToggle.setChecked(client.getState().getMediaSettings().isMicEnabled());

        final Button headerCreateButton = (Button) findViewById(R.id.niconico_sdk_prefix_livecreateview_header_create_button);
        // One action instance backs all three buttons, so they behave the same. setUpResume later
        // rebinds the same three buttons to PostMessageAction, and this method binds them back.
        final CreateLiveAction buttonAction = new CreateLiveAction(this, this);
        headerCreateButton.setOnClickListener(buttonAction);
        headerCreateButton.setText(R.string.niconico_sdk_prefix_livecreateview_header_button);

        final Button liveCreateButton = (Button) findViewById(R.id.niconico_sdk_prefix_livecreateview_live_create_button);
        liveCreateButton.setOnClickListener(buttonAction);
        liveCreateButton.setText(R.string.niconico_sdk_prefix_livecreateview_live_create);

        // The start button sits inside the detail view, so it is looked up there.
        final Button startButton = (Button) detailView.findViewById(R.id.niconico_sdk_prefix_live_create_start_button);
        startButton.setOnClickListener(buttonAction);
        startButton.setText(R.string.niconico_sdk_prefix_livecreateview_live_create);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
     * as the UI thread. UserNameCallback writes the nickname into the form or shows the shared
     * error dialog.
     */
    final void fetchUserName() {
        final UserInfoTask userNameTask = new UserInfoTask(client, new Handler(), new ApiClient<>(client));
        userNameTask.setCallback(new UserNameCallback(this));
        userNameTask.execute();
    }

    /**
     * LiveDetailCallback receives the task's events: it unlocks or locks editing, preselects a
     * community, may switch to resume mode, and hides the loading view when the task finishes.
     */
    final void fetchCommunityList() {
        final CreateLiveTask task = new CreateLiveTask(context, client, new Handler(), new ApiClient<>(client));
        task.setListener(new LiveDetailCallback(this));
        task.execute();
    }

    /**
     * Shows at most one title error label: the one matching the code becomes VISIBLE and the other
     * GONE. For example, UPLOAD_VALIDATION_TITLE_OVER shows only the too-long label. Any other
     * code hides both. Visibility is compared before it is set, so no update is made when nothing
     * changes.
     */
    final void showTitleErrors(final LiveInputValidator.ValidationException result) {
        final View tooLongView = findViewById(R.id.nicoandroid_sdk_create_live_title_length_over_error);
        final View invalidCharView = findViewById(R.id.nicoandroid_sdk_create_live_title_invalid_characters_error);
        switch (result.getErrorCode()) {
        case UPLOAD_VALIDATION_TITLE_OVER:
            if (tooLongView.getVisibility() != VISIBLE) {
                tooLongView.setVisibility(VISIBLE);
            }
            if (invalidCharView.getVisibility() != GONE) {
                invalidCharView.setVisibility(GONE);
            }
            break;
        case UPLOAD_VALIDATION_TITLE_INVALID_CHARACTERS:
            if (tooLongView.getVisibility() != GONE) {
                tooLongView.setVisibility(GONE);
            }
            if (invalidCharView.getVisibility() != VISIBLE) {
                invalidCharView.setVisibility(VISIBLE);
            }
            break;
        default:
            hideTitleErrors();
            break;
        }
    }

    /**
     * Follows the same scheme as showTitleErrors, with the description codes and the description
     * labels.
     */
    final void showDescriptionErrors(final LiveInputValidator.ValidationException result) {
        final View tooLongView = findViewById(R.id.nicoandroid_sdk_create_live_description_length_over_error);
        final View invalidCharView = findViewById(R.id.nicoandroid_sdk_create_live_description_invalid_characters_error);
        switch (result.getErrorCode()) {
        case UPLOAD_VALIDATION_DESCRIPTION_OVER:
            if (tooLongView.getVisibility() != VISIBLE) {
                tooLongView.setVisibility(VISIBLE);
            }
            if (invalidCharView.getVisibility() != GONE) {
                invalidCharView.setVisibility(GONE);
            }
            break;
        case UPLOAD_VALIDATION_DESCRIPTION_INVALID_CHARACTERS:
            if (tooLongView.getVisibility() != GONE) {
                tooLongView.setVisibility(GONE);
            }
            if (invalidCharView.getVisibility() != VISIBLE) {
                invalidCharView.setVisibility(VISIBLE);
            }
            break;
        default:
            hideDescriptionErrors();
            break;
        }
    }

    /**
     * Also the fallback when showTitleErrors receives a code it does not handle.
     */
    final void hideTitleErrors() {
        final View tooLongView = findViewById(R.id.nicoandroid_sdk_create_live_title_length_over_error);
        final View invalidCharView = findViewById(R.id.nicoandroid_sdk_create_live_title_invalid_characters_error);
        if (tooLongView.getVisibility() != GONE) {
            tooLongView.setVisibility(GONE);
        }
        if (invalidCharView.getVisibility() != GONE) {
            invalidCharView.setVisibility(GONE);
        }
    }

    /**
     * Also the fallback when showDescriptionErrors receives a code it does not handle.
     */
    final void hideDescriptionErrors() {
        final View tooLongView = findViewById(R.id.nicoandroid_sdk_create_live_description_length_over_error);
        final View invalidCharView = findViewById(R.id.nicoandroid_sdk_create_live_description_invalid_characters_error);
        if (tooLongView.getVisibility() != GONE) {
            tooLongView.setVisibility(GONE);
        }
        if (invalidCharView.getVisibility() != GONE) {
            invalidCharView.setVisibility(GONE);
        }
    }

    /**
     * Changes only the arrow icon. Hiding the detail view is left to populateForm or to
     * CollapseRunnable at the end of the animation.
     */
    final void setArrowCollapsed() {
        final ImageView arrow = (ImageView) findViewById(R.id.niconico_sdk_prefix_live_edit_detail_arrow);
        arrow.setImageResource(R.drawable.niconico_sdk_prefix_arrow_down);
    }

    // Stores the form values (unless a live is being resumed) and the detail section state.
    final void saveSettings() {
        if (!resuming) {
            final EditText titleText = (EditText) findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
            final Switch timeshiftSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
            final Switch audienceSwitch = (Switch) findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);
            // The store reads through this adapter: the title and switches come from the views
            // found here, and the description and community come through this form.
            final LiveCreateFormValues formValues = new LiveCreateFormValues(this, titleText, timeshiftSwitch, audienceSwitch);
            client.getLiveSettingStore().save(formValues);
        }
        // Stored even while resuming. During a collapse animation the view stays VISIBLE until
        // CollapseRunnable hides it, so a save at that moment records the section as expanded.
        client.getLiveSettingStore().setDetailExpanded(detailView.getVisibility() == VISIBLE);
    }

    /**
     * Unlike setArrowCollapsed, this also makes the detail view visible, and populateForm and
     * toggleDetail rely on that to show the section.
     */
    final void setArrowExpanded() {
        detailView.setVisibility(VISIBLE);
        final ImageView arrow = (ImageView) findViewById(R.id.niconico_sdk_prefix_live_edit_detail_arrow);
        arrow.setImageResource(R.drawable.niconico_sdk_prefix_arrow_up);
    }

    // Animates the detail section closed when it is shown, otherwise opens it.
    final void toggleDetail() {
        // Taps are ignored while a collapse is running; expanding sets no flag, so it is never
        // blocked this way.
        if (!collapsing) {
            if (detailView.getVisibility() == VISIBLE) {
                // Pins the description field at its measured height so the relayouts made each
                // frame while the section shrinks leave it unchanged; CollapseRunnable returns it
                // to wrap-content.
                descriptionEdit.getLayoutParams().height = descriptionEdit.getMeasuredHeight();
                descriptionEdit.requestLayout();
                final int detailHeight = detailView.getMeasuredHeight();
                // Scrolls Y from the detail height down to 0 over the scroller's default 250 ms.
                // For example, a 300 px section goes from 300 to 0, and CollapseRunnable applies
                // each Y as the section's height.
                scroller.startScroll(0, detailHeight, 0, -detailHeight);
                post(collapseRunnable);
                setArrowCollapsed();
                collapsing = true;
            } else {
                setArrowExpanded();
                post(expandRunnable);
            }
        }
    }

    // Shows the login dialog when the user is not logged in.
    final boolean checkLogin() {
        if (!client.getState().getAccount().isLoggedIn()) {
            DialogFactory.create(context, client, R.string.niconico_sdk_prefix_livecreateview_need_login,
                    new NeedLoginDialogListener(this)).show();
            // NeedLoginDialogListener forwards the dialog's button to the host's onLoginRequired.
            return false;
        }
        return true;
    }

    /**
     * LiveDetailCallback calls this right after setUpResume. It writes the program's title into
     * the title field and passes the program to the detail view.
     */
    final void setLiveDetailInformation(final Program program) {
        final EditText titleText = (EditText) findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
        titleText.setText(program.getTitle());
        detailView.setLiveDetailInformation(program);
    }

    /**
     * Switches the form into resume mode: resuming is set, and all three buttons post to liveId
     * and show resume labels. resetForm undoes this by clearing resuming and calling populateForm,
     * which rebinds the buttons.
     */
    final void setUpResume(final String liveId) {
        resuming = true;
        final Button headerCreateButton = (Button) findViewById(R.id.niconico_sdk_prefix_livecreateview_header_create_button);
        final PostMessageAction postAction = new PostMessageAction(this, this, liveId);
        headerCreateButton.setOnClickListener(postAction);
        headerCreateButton.setText(R.string.niconico_sdk_prefix_livecreateview_header_resume);

        final Button createButton = (Button) findViewById(R.id.niconico_sdk_prefix_livecreateview_live_create_button);
        createButton.setOnClickListener(postAction);
        createButton.setText(R.string.niconico_sdk_prefix_livecreateview_live_resume);

        final Button startButton = (Button) findViewById(R.id.niconico_sdk_prefix_live_create_start_button);
        startButton.setOnClickListener(postAction);
        startButton.setText(R.string.niconico_sdk_prefix_livecreateview_live_resume);
    }

    final void saveMediaSettings() {
        final SdkToggleButton cameraToggle = (SdkToggleButton) findViewById(R.id.nicoandroid_sdk_create_live_camera_toggle);
        final SdkToggleButton micToggle = (SdkToggleButton) findViewById(R.id.nicoandroid_sdk_create_live_mic_toggle);
        // The camera is stored as enabled only if its toggle is both visible and on, so a hidden
        // toggle always stores off.
        client.getState().getMediaSettings().setCameraEnabled(cameraToggle.getVisibility() == VISIBLE && cameraToggle.isOn());
        client.getState().getMediaSettings().setMicEnabled(micToggle.isOn());
        client.getState().getMediaSettings().setFrontCameraPreferred(client.getState().getMediaSettings().isFrontCameraPreferred());
        client.getLiveSettingStore().setDetailExpanded(detailView.getVisibility() == VISIBLE);
    }

    @Override
    public final boolean check() {
        return !animating && !client.getState().isBusy() && loadingView.getVisibility() == GONE;
    }

    final void hideKeyboard() {
        // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly with a forced show stays
        // open.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void showLoading() {
        // This visibility also decides check(), so guarded clicks are blocked while loading is
        // shown.
        loadingView.setVisibility(VISIBLE);
    }

    public final void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /**
     * Returns the form to create mode: the next showing reloads everything, the SNS toggle is
     * turned off, and populateForm rebinds the buttons to CreateLiveAction.
     */
    public final void resetForm() {
        initialLoad = true;
        resuming = false;
        twitterToggle.setChecked(false);
        populateForm();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The touch is moved into window coordinates, as getGlobalVisibleRect gives them.
            final int[] origin = new int[2];
            getLocationInWindow(origin);
            // For example, a view placed at window offset (0, 120) and touched at local point (40,
            // 30) gives window point (40, 150).
            final int touchX = (int) ev.getX() + origin[0];
            final int touchY = (int) ev.getY() + origin[1];

            if (titleEdit.isFocused() && !isPointInsideView(titleEdit, touchX, touchY)) {
                titleEdit.setFocusableAndInTouchMode(false);
            }
            if (descriptionEdit.isFocused() && !isPointInsideView(descriptionEdit, touchX, touchY)) {
                descriptionEdit.setFocusableAndInTouchMode(false);
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected final void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (getVisibility() == VISIBLE) {
            requesting = false;
            showLoading();

            final GpuNameReporter reporter = GpuNameReporter.getInstance();
            reporter.checkLiveSupport(new Handler(), new LiveLoginCallback(this));
        } else {
            hideLoading();
        }
    }

    /**
     * Clearing the flag does not turn the toggle back on; the saved preference comes back at the
     * next populateForm.
     */
    public final void setCameraUseForbidden(final boolean forbidden) {
        cameraUseForbidden = forbidden;
        if (forbidden) {
            cameraToggle.setChecked(false);
        }
    }

    public final void setSdkLiveCreateViewListener(final LiveCreateViewListener listener) {
        this.listener = listener;
    }

}
