package jp.solveren.android.sdk.core.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.internal.core.NetworkException;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

/**
 * The HTTP transport every API client is built on. It sends one request and hands back the
 * status, body and date of the reply, whatever the status.
 */
public final class RequestContext {

    /**
     * Applied separately to connecting and to reading, so one call can take up to about 30 s
     * before failing.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A request with a body is POSTed as JSON, any other is a GET. The access token, when there is
     * one, goes in a Bearer Authorization header. Only a failure to talk to the server throws.
     */
    public final HttpResponse execute(ApiRequest request) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            // No other code runs before this call, so a malformed URL or a refused connection is
            // reported as NetworkException.
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (request.getClientId() != null) {
                connection.setRequestProperty("X-Client-Id", request.getClientId());
            }
            if (request.getAccessToken() != null) {
                // Only the access half of the pair is sent.
                connection.setRequestProperty("Authorization", "Bearer " + request.getAccessToken().getAccessToken());
            }
            if (request.getBody() != null) {
                byte[] body = request.getBody().toString().getBytes(StandardCharsets.UTF_8);
                // The method and output mode must be set before getOutputStream(), which commits
                // the request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                // The body is fully written before getResponseCode(), which sends the request and
                // waits for the reply.
                out.close();
            }
            int status = connection.getResponseCode();
            // A 4xx or 5xx reply has its body in the error stream, where the error JSON is. That
            // stream may be null, which gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            Calendar date = null;
            // getDate() is 0 when the reply has no Date header, and that gives a null date.
            if (connection.getDate() != 0) {
                date = Calendar.getInstance();
                date.setTimeInMillis(connection.getDate());
            }
            // The body is decoded as UTF-8 whatever the reply's charset.
            return new HttpResponse(status, new String(body.toByteArray(), StandardCharsets.UTF_8), date);
        } catch (IOException exception) {
            throw new NetworkException(exception.toString());
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so no connection is left open.
                connection.disconnect();
            }
        }
    }

    /**
     * Calls the API at the path with the session's access token (POSTing the body when there is
     * one) and returns the reply's "data" object; an error reply throws its exception.
     */
    public final JSONObject call(SessionContext session, String path, JSONObject body) throws ApiException {
        // Network failures come out as NetworkException, which this method's throws clause covers.
        HttpResponse response = execute(new ApiRequest(session,
                session.getEndpoint().buildUrl(path), session.getSession().getAccessToken(), body));
        if (response.getStatusCode() != 200) {
            // Only a reply other than 200 is checked for an error. A 200 reply goes straight to
            // parsing.
            ErrorResponseHandler.throwIfError(ErrorResponseParser.parseErrorResponse(response.getBody()));
        }
        try {
            return new JSONObject(response.getBody()).getJSONObject("data");
        } catch (JSONException exception) {
            // A 200 reply that is not JSON or has no "data" object gives code UNKNOWN.
            throw new ApiException(exception.getMessage());
        }
    }
}
