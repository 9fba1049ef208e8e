package jp.solveren.android.sdk.internal.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

/**
 * Text helpers shared by the SDK. Formatting always uses Locale.US, so digits never change with
 * the device language.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Fills each "{name}" placeholder of the template with its value; unknown ones stay as they are.
     */
    public static String format(String template, Map<String, String> named) {
        // Replacements run in map order, so a value that holds another "{name}" may itself be
        // filled by a later entry.
        String result = template;
        for (Map.Entry<String, String> entry : named.entrySet()) {
            // A null value makes String.replace throw NullPointerException.
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * Appends the query to the path as "?k=v&...", with the values URL-encoded.
     */
    public static String appendQuery(String path, Map<String, String> query) {
        StringBuilder builder = new StringBuilder(path);
        // Uses '&' when the path already has a query: "/a?x=1" with {y:"b c"} gives
        // "/a?x=1&y=b+c". Keys are not encoded.
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                builder.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException exception) {
            // Every JVM supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(exception);
        }
        return builder.toString();
    }

    /**
     * Milliseconds as "H:MM:SS".
     */
    public static String formatElapsedTime(long ms) {
        // Negative input counts as 0, and hours do not wrap: 3723000 ms gives "1:02:03" and
        // 90000000 ms gives "25:00:00".
        long seconds = Math.max(0, ms) / 1000;
        return format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * NFKC-normalised and trimmed; null gives "".
     */
    public static String normalize(String text) {
        // NFKC runs first, so full-width digits become ASCII and an ideographic space becomes an
        // ordinary one that trim can then drop.
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFKC).trim();
    }

    /**
     * False when the text holds a control character (other than a line break or tab) or a code
     * point that is unassigned or a lone surrogate.
     */
    public static boolean hasValidCharacters(String text) {
        // Steps by code point, so a valid surrogate pair is checked as one character and only an
        // unpaired half is rejected. An empty string gives true.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int type = Character.getType(codePoint);
            if ((Character.isISOControl(codePoint) && codePoint != '\n' && codePoint != '\r' && codePoint != '\t')
                    || type == Character.UNASSIGNED || type == Character.SURROGATE) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
