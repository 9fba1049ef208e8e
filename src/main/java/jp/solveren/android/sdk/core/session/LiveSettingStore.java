/*
 * Keeps the form's last saved values as one immutable Snapshot that is replaced whole on each
 * write, so a reader never sees a half-updated set. load merges that snapshot with the title and
 * description the game put into the session's LiveCreation settings, and the game's values win
 * whenever they are non-null. save copies the form's values but keeps the current detailExpanded
 * flag, while setDetailExpanded changes only that flag.
 */
package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.domain.live.create.LiveCreateForm;
import jp.solveren.android.sdk.model.session.state.live.LiveSettings;

/**
 * The live-create form's saved values. The title and description the game passed to
 * showPublishView come before the saved ones.
 */
public final class LiveSettingStore {

    private final SessionContext session;

    /**
     * Starts with empty title and description, timeshift on, members-only off, no community and
     * details collapsed. The field is volatile, so a snapshot stored on one thread is seen by the
     * next load on another.
     */
    private volatile Snapshot saved = new Snapshot("", "", true, false, null, false);

    LiveSettingStore(SessionContext session) {
        this.session = session;
    }

    public final LiveSettings load() {
        LiveCreation.Settings game = this.session.getLiveCreation().getSettings();
        Snapshot last = this.saved;
        // Each text field falls back on its own: a game title of null with a saved title "A"
        // yields "A". The other four values always come from the snapshot.
        return new Snapshot(game.getTitle() != null ? game.getTitle() : last.title,
                game.getDescription() != null ? game.getDescription() : last.description,
                last.timeshiftEnabled, last.permittedAudience, last.community, last.detailExpanded);
    }

    public final void save(LiveCreateForm form) {
        // The form does not carry detailExpanded, so the flag is taken over from the current
        // snapshot.
        this.saved = new Snapshot(form.getTitle(), form.getDescription(), form.isTimeshiftEnabled(),
                form.isPermittedAudience(), form.getCommunity(), this.saved.detailExpanded);
    }

    public final void setDetailExpanded(boolean expanded) {
        Snapshot last = this.saved;
        // A new snapshot is built rather than the old one being changed, so a LiveSettings that
        // load already returned keeps its values.
        this.saved = new Snapshot(last.title, last.description, last.timeshiftEnabled, last.permittedAudience,
                last.community, expanded);
    }

    private static final class Snapshot implements LiveSettings {
        final String title;
        final String description;
        final boolean timeshiftEnabled;
        final boolean permittedAudience;
        final Community community;
        final boolean detailExpanded;

        Snapshot(String title, String description, boolean timeshiftEnabled, boolean permittedAudience,
                Community community, boolean detailExpanded) {
            this.title = title;
            this.description = description;
            this.timeshiftEnabled = timeshiftEnabled;
            this.permittedAudience = permittedAudience;
            this.community = community;
            this.detailExpanded = detailExpanded;
        }

        public String getTitle() {
            return this.title;
        }

        public String getDescription() {
            return this.description;
        }

        public boolean isTimeshiftEnabled() {
            return this.timeshiftEnabled;
        }

        public boolean isPermittedAudience() {
            return this.permittedAudience;
        }

        public Community getCommunity() {
            return this.community;
        }

        public boolean isDetailExpanded() {
            return this.detailExpanded;
        }
    }
}
