/*
 * Immutable program tag pairing a TagType with its text; ProgramParser builds one for each entry
 * of the tags array.
 */
package jp.solveren.android.sdk.program;

public final class ProgramTag implements ProgramTagItem {

    private final TagType type;

    private final String text;

    public ProgramTag(TagType type, String text) {
        this.type = type;
        this.text = text;
    }

    public final TagType getType() {
        return this.type;
    }

    @Override
    public final String getText() {
        return this.text;
    }
}
