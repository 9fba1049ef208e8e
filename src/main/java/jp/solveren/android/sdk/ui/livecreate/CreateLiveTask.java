/*
 * Runs on an AsyncTask background thread to check whether the signed-in user may start a broadcast
 * and to gather what the create screen needs. It asks the program API for a broadcastable status.
 * Depending on that status, it loads or auto-creates communities, reports an error code, or loads
 * the program that is already reserved. Each result reaches CreateListener as a Runnable posted to
 * the Handler, so listener callbacks run on the handler's thread in the order they were posted.
 * Every post is guarded by a listener null check, so with no listener set the task still calls the
 * APIs but reports nothing.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.api.community.create.CommunityCreateApiClient;
import jp.solveren.android.sdk.core.api.community.create.CommunityCreateRequest;
import jp.solveren.android.sdk.core.api.error.auth.AuthException;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramApi;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.core.api.live.broadcast.reservation.Reservation;
import jp.solveren.android.sdk.core.api.live.broadcast.reservation.ReservationApi;
import jp.solveren.android.sdk.core.api.live.broadcast.reservation.ReservationApiClient;
import jp.solveren.android.sdk.core.api.live.community.BasicCommunity;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.api.live.community.CommunityApi;
import jp.solveren.android.sdk.core.api.live.community.CommunityApiClient;
import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;
import jp.solveren.android.sdk.infrastructure.Logger;

public class CreateLiveTask extends AsyncTask implements TaskCallback {
    private static final String LOG_TAG = CreateLiveTask.class.getSimpleName();
    private final Context context;
    private final SessionContext session;
    private final Handler handler;
    private final TaskWorker worker;
    /**
     * Package-visible so the Notify runnables can read it when they run; they use whatever value
     * the field holds at that moment.
     */
    CreateListener listener;

    public CreateLiveTask(Context context, SessionContext sessionContext, Handler handler, TaskWorker worker) {
        this.context = context;
        this.session = sessionContext;
        this.handler = handler;
        this.worker = worker;
    }

    /**
     * Posts onPrepared. It is called only after the community list or the overlapping program has
     * been posted, so the listener already has that data.
     */
    private void notifyReady() {
        if (this.listener != null) {
            this.handler.post(new NotifyPreparedRunnable(this));
        }
    }

    /**
     * Posts onError with the given code. It is used both for status refusals mapped to fixed codes
     * and for codes taken from caught API exceptions.
     */
    private void notifyError(ApiErrorCode errorCode) {
        if (this.listener != null) {
            this.handler.post(new NotifyCreateErrorRunnable(this, errorCode));
        }
    }

    /**
     * Entry point from doInBackground or from the worker; params are not read here. Each switch
     * branch posts its own callbacks and then onFinish, and every exit path posts onFinish at most
     * once.
     */
    @Override
    public final void execute(TaskWorker worker, Object... params) {
        try {
            // The three clients built here share one RequestContext; the community create call
            // below gets its own.
            RequestContext requestContext = new RequestContext();
            ProgramApi programApi = new ProgramApiClient(requestContext, this.session);
            CommunityApi communityApi = new CommunityApiClient(requestContext, this.session);
            ReservationApi reservationApi = new ReservationApiClient(requestContext, this.session);
            // The status call is the first network request. If it throws, no branch runs, and the
            // listener sees only the error callback and onFinish from the catch blocks.
            switch (programApi.getBroadcastableStatus()) {
                // User may create: the listener gets onCreateStart, then the community list, then
                // onPrepared, then onFinish.
                case CREATE_ENABLE:
                    if (this.listener != null) {
                        this.handler.post(new NotifyStartRunnable(this));
                    }
                    List<Community> communities = communityApi.getCommunities();
                    // An empty list from getCommunities triggers the auto-create path. The new
                    // entry is added to that same list object, so getCommunities must return a
                    // mutable list.
                    if (communities.isEmpty()) {
                        // No community yet: create one named after the user.
                        String nickname = this.session.getSession().getUser().getNickname();
                        // Both the name and the description are string resources formatted with
                        // the user's nickname as the only argument.
                        String communityName = this.context.getString(
                                R.string.niconico_sdk_prefix_livecreateview_auto_create_community_name, nickname);
                        String communityDescription = this.context.getString(
                                R.string.niconico_sdk_prefix_livecreateview_auto_create_community_description, nickname);
                        RequestContext createRequestContext = new RequestContext();
                        Community createdCommunity = new CommunityCreateApiClient(createRequestContext, this.session)
                                .create(new CommunityCreateRequest(communityName, communityDescription, new ArrayList<>()));
                        // Only the id, name and icon URL of the created community are kept. The
                        // list handed to the listener then holds just that one BasicCommunity.
                        communities.add(new BasicCommunity(createdCommunity.getId(), createdCommunity.getName(),
                                createdCommunity.getIconUrl()));
                    }
                    if (this.listener != null) {
                        this.handler.post(new NotifyCommunityListRunnable(this, communities));
                    }
                    notifyReady();
                    if (this.listener != null) {
                        this.handler.post(new NotifyFinishRunnable(this));
                        return;
                    }
                    break;
                // A penalized user gets LIVE_HAS_PENALTY followed by onFinish, with no
                // onCreateStart.
                case CREATE_DISABLE_PENALIZED_USER:
                    notifyError(ApiErrorCode.LIVE_HAS_PENALTY);
                    if (this.listener != null) {
                        this.handler.post(new NotifyFinishRunnable(this));
                        return;
                    }
                    break;
                case CREATE_DISABLE_STANDARD_USER_LIMITATION:
                    AccountType accountType = this.session.getSession().getUser().getAccountType();
                    // A standard-user limit reported for a PREMIUM account is treated as account
                    // info not yet updated. Any other account type gets LIVE_STANDARD_USER_LIMIT.
                    if (accountType == AccountType.PREMIUM) {
                        notifyError(ApiErrorCode.LIVE_USERINFO_NOT_REFLECTED);
                    } else {
                        notifyError(ApiErrorCode.LIVE_STANDARD_USER_LIMIT);
                    }
                    if (this.listener != null) {
                        this.handler.post(new NotifyFinishRunnable(this));
                        return;
                    }
                    break;
                // Another program overlaps. Instead of communities, the listener gets
                // onOverlapStart, then the reserved program through onLiveCreated, then onPrepared
                // and onFinish.
                case CREATE_DISABLE_OVERLAP_ANOTHER_PROGRAM:
                    if (this.listener != null) {
                        this.handler.post(new NotifyOverlapStartRunnable(this));
                    }
                    List reservations = reservationApi.getReservations();
                    // Only the first reservation is used, and its program id is looked up through
                    // the same program client.
                    String reservationId = ((Reservation) reservations.get(0)).getProgramId();
                    Program program = programApi.getProgram(reservationId);
                    if (this.listener != null) {
                        this.handler.post(new NotifyLiveCreatedRunnable(this, program));
                    }
                    notifyReady();
                    if (this.listener != null) {
                        this.handler.post(new NotifyFinishRunnable(this));
                        return;
                    }
                    break;
                // Any status not matched above is reported as UNKNOWN.
                default:
                    notifyError(ApiErrorCode.UNKNOWN);
                    if (this.listener != null) {
                        this.handler.post(new NotifyFinishRunnable(this));
                        return;
                    }
                    break;
            }
            return;
        } catch (AuthException authException) {
            Logger.e(LOG_TAG, authException.getMessage(), authException);
            // Let the worker retry; report the original error if that fails as well.
            try {
                // If retry returns normally, this run posts onFinish with no error callback.
                worker.retry(this);
                if (this.listener != null) {
                    this.handler.post(new NotifyFinishRunnable(this));
                    return;
                }
            } catch (ApiException retryException) {
                Logger.e(LOG_TAG, retryException.getMessage(), retryException);
                notifyError(authException.getErrorCode());
                if (this.listener != null) {
                    this.handler.post(new NotifyFinishRunnable(this));
                    return;
                }
            }
        } catch (ApiException apiException) {
            // AuthException is handled by the catch above. This block forwards any other API
            // failure with its own error code, even one thrown after onCreateStart or
            // onOverlapStart was already posted.
            Logger.e(LOG_TAG, apiException.getMessage(), apiException);
            notifyError(apiException.getErrorCode());
            if (this.listener != null) {
                this.handler.post(new NotifyFinishRunnable(this));
                return;
            }
        }
    }

    /**
     * Must be set before the task starts; without a listener, nothing is posted.
     */
    public final void setListener(CreateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the AsyncTask worker thread. It ignores its arguments and passes the constructor's
     * worker, so any retry goes through that worker.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        execute(worker);
        return null;
    }

    /**
     * Callbacks run on the handler's thread. An allowed user sees onCreateStart,
     * onCommunityListReady, onPrepared, onFinish. An overlap gives onOverlapStart, onLiveCreated,
     * onPrepared, onFinish. A refusal gives onError then onFinish.
     */
    public interface CreateListener {
        void onCreateStart();

        void onCommunityListReady(List<Community> communities);

        void onLiveCreated(Program live);

        void onError(ApiErrorCode error);

        void onOverlapStart();

        void onPrepared();

        void onFinish();
    }
}
