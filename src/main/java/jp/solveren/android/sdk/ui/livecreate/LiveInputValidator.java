/*
 * Checks and repairs user-entered live titles, descriptions and tags. The validate methods reject
 * empty text and then delegate to the check methods. The check methods enforce a length limit and
 * StringFormatter's character rule, throwing ValidationException with the matching ApiErrorCode.
 * The truncate methods and toTags repair input instead of rejecting it: they normalize, then cut
 * to 100, 1000 or 18 characters, and tags are capped at 9.
 */
package jp.solveren.android.sdk.ui.livecreate;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.program.ProgramTag;
import jp.solveren.android.sdk.program.TagType;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.infrastructure.Logger;

public class LiveInputValidator {
    private static final String LOG_TAG = LiveInputValidator.class.getSimpleName();

    /**
     * The text is normalized before it is measured, so the limit applies to the normalized string.
     * For example, a 120-character normalized title comes back as its first 100 characters.
     */
    private static String truncate(String text, int maxLength) {
        String trimmed = StringFormatter.normalize(text);
        if (trimmed.length() > maxLength) {
            Logger.w(LOG_TAG, "over max length.");
            trimmed = trimmed.substring(0, maxLength);
        }
        return trimmed;
    }

    /**
     * Entries that are blank after normalizing are skipped and don't count toward the cap. The
     * loop stops at the tenth non-blank entry. Spaces become underscores before the 18-character
     * cut, so "my tag" becomes "my_tag". Duplicates are kept, and every tag is LOCKED.
     */
    public static List<ProgramTag> toTags(List<String> tagStrings) {
        ArrayList<ProgramTag> tags = new ArrayList<>();
        for (String tagString : tagStrings) {
            String tag = StringFormatter.normalize(tagString);
            if (tag.equals("")) {
                continue;
            }
            if (tags.size() == 9) {
                Logger.w(LOG_TAG, "maximum number of tags is 9");
                break;
            }
            if (tag.contains(" ")) {
                Logger.w(LOG_TAG, "tag can not contain white spaces. replaced with underscores.");
                tag = tag.replaceAll(" ", "_");
            }
            if (tag.length() > 18) {
                Logger.w(LOG_TAG, "maximum length of a tag is 18");
                tag = tag.substring(0, 18);
            }
            ProgramTag liveTag = new ProgramTag(TagType.LOCKED, tag);
            tags.add(liveTag);
        }
        return tags;
    }

    /**
     * The empty test runs on the raw string without normalizing; a null title throws
     * NullPointerException here.
     */
    public static void validateTitle(String title) throws ValidationException {
        if (title.length() == 0) {
            throw new ValidationException(ApiErrorCode.UPLOAD_VALIDATION_TITLE_EMPTY);
        }
        checkTitle(title);
    }

    /**
     * Title errors take priority: the description is checked only when the title passes.
     */
    public static void validateTitleAndDescription(String title, String description)
            throws ValidationException {
        validateTitle(title);
        validateDescription(description);
    }

    /**
     * Lets an empty title through. A title over 100 characters fails before the character check
     * runs.
     */
    public static void checkTitle(String title) throws ValidationException {
        if (title.length() > 100) {
            throw new ValidationException(ApiErrorCode.UPLOAD_VALIDATION_TITLE_OVER);
        }
        if (!StringFormatter.hasValidCharacters(title)) {
            throw new ValidationException(ApiErrorCode.UPLOAD_VALIDATION_TITLE_INVALID_CHARACTERS);
        }
    }

    /**
     * As with titles, the empty test runs on the raw string before the length and character
     * checks.
     */
    public static void validateDescription(String description) throws ValidationException {
        if (description.length() == 0) {
            throw new ValidationException(ApiErrorCode.UPLOAD_VALIDATION_DESCRIPTION_EMPTY);
        }
        checkDescription(description);
    }

    /**
     * Lets an empty description through. More than 1000 characters fails before the character
     * check runs.
     */
    public static void checkDescription(String description) throws ValidationException {
        if (description.length() > 1000) {
            throw new ValidationException(ApiErrorCode.UPLOAD_VALIDATION_DESCRIPTION_OVER);
        }
        if (!StringFormatter.hasValidCharacters(description)) {
            throw new ValidationException(
                    ApiErrorCode.UPLOAD_VALIDATION_DESCRIPTION_INVALID_CHARACTERS);
        }
    }

    public static String truncateTitle(String title) {
        return truncate(title, 100);
    }

    public static String truncateDescription(String description) {
        return truncate(description, 1000);
    }

    /**
     * Carries an ApiErrorCode so that callers can report validation failures through getErrorCode,
     * the same way as other API errors.
     */
    public static final class ValidationException extends ApiException {
        private ApiErrorCode errorCode;

        public ValidationException(ApiErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public final ApiErrorCode getErrorCode() {
            return this.errorCode;
        }
    }
}
