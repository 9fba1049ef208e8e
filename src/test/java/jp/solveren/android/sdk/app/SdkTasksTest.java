/*
 * Runs the SDK's background tasks against the local web API server and records each outcome in one
 * list, in order. sendLog and checkLiveSupport each start one call and idle the main looper until
 * exactly one more result has arrived. Calls therefore run strictly one after another, and the
 * list's order matches the order of the calls. Between calls the tests change the session or the
 * server's apps to reach the other branches.
 */
package jp.solveren.android.sdk.app;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.backend.api.log.LiveCreateActionLog;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.backend.api.log.ActionLog;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkTasksTest extends SdkTestBase {

    private final List<String> results = new ArrayList<String>();

    private void sendLog(ActionLog log) throws Exception {
        // The size to wait for; results is never cleared within a test, so each call waits for one
        // entry more than before.
        int expected = results.size() + 1;
        ActionLogTask task = new ActionLogTask(RuntimeEnvironment.getApplication(), session, log, new Handler(Looper.getMainLooper()));
        task.setCallback(new ActionLogTask.Callback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(ApiErrorCode errorCode) {
                results.add(errorCode.name());
            }
        });
        task.execute();
        // The task posts its callback through the main-looper Handler, so the wait must idle that
        // looper.
        idleUntil(() -> results.size() == expected);
    }

    @Test
    public void actionLogsReachTheServerUnlessTheAppMustUpdate() throws Exception {
        sendLog(new LiveCreateActionLog(LiveCreateActionLog.DeviceUsage.CAMERA_ONLY, LiveCreateActionLog.Mode.DEFAULT, true));
        // Without an access token, the login-view log still reaches the server and succeeds.
        session.getSession().setAccessToken(null);
        sendLog(new LoginActionLog(LoginActionLog.Type.LOGIN_VIEW));
        // With the app marked outdated, the server refuses the log with GADGET_UPDATE_REQUIRED, so
        // only two logs are stored.
        server.apps.get("app-1").outdated = true;
        sendLog(new LoginActionLog(LoginActionLog.Type.LOGIN));

        assertEquals("[success, success, GADGET_UPDATE_REQUIRED]", results.toString());
        JSONObject first = server.actionLogs.get(0);
        assertEquals("CAMERA_ONLY", first.getString("deviceUsage"));
        assertEquals(user.id, first.getString("userId"));
        assertEquals("app-1", first.getString("clientId"));
        assertEquals("LOGIN_VIEW", server.actionLogs.get(1).getString("type"));
        assertEquals(2, server.actionLogs.size());
    }

    private void checkLiveSupport() throws Exception {
        int expected = results.size() + 1;
        GpuNameReporter.getInstance().checkLiveSupport(new Handler(Looper.getMainLooper()), new GpuNameReporter.LiveSupportCallback() {
            @Override
            public void onSupported() {
                results.add("supported");
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }

            @Override
            public void onValidationError() {
                results.add("unsupported");
            }
        });
        idleUntil(() -> results.size() == expected);
    }

    @Test
    public void liveSupportCheckReportsTheServersAnswerForThisGpu() throws Exception {
        // The check sends the reported GPU name. The first check is answered as supported. Once
        // the server lists the name as unsupported, the second gets a validation error. With no
        // apps registered, the third gets the server's error message.
        GpuNameReporter.report("Mali-400");
        checkLiveSupport();
        server.unsupportedGpus.add("Mali-400");
        checkLiveSupport();
        server.apps.clear();
        checkLiveSupport();

        assertEquals("[supported, unsupported, This app is not registered for broadcasting.]", results.toString());
    }
}
