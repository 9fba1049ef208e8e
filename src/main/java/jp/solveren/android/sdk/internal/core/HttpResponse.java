package jp.solveren.android.sdk.internal.core;

import java.util.Calendar;

/**
 * One HTTP reply: status, body text and the Date header (null when the server sent none).
 */
public final class HttpResponse {

    private final int statusCode;

    private final String body;

    private final Calendar date;

    /**
     * The Calendar is kept as given, not copied, so a change made to it elsewhere changes this
     * reply's date.
     */
    public HttpResponse(int statusCode, String body, Calendar date) {
        this.statusCode = statusCode;
        this.body = body;
        this.date = date;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getBody() {
        return this.body;
    }

    public final Calendar getDate() {
        return this.date;
    }
}
