/*
 * Immutable name and count pair behind the CountedName interface; values are stored as given, with
 * no check on either.
 */
package jp.solveren.android.sdk.program;

public final class NamedCount implements CountedName {

    private final String name;
    private final int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int getCount() {
        return this.count;
    }
}
