package jp.solveren.android.sdk.core.session;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.domain.live.create.LiveCreateForm;

/**
 * What the game asked the live-create form to start with (title, description, locked tags), and
 * whether ads may run in the program.
 */
public final class LiveCreation {

    private final Settings settings = new Settings();

    /**
     * Ads are allowed until the game turns them off.
     */
    private boolean allowAd = true;

    public final Settings getSettings() {
        return this.settings;
    }

    public final boolean isAllowAd() {
        return this.allowAd;
    }

    public final void setAllowAd(boolean allowAd) {
        this.allowAd = allowAd;
    }

    public static final class Settings {

        /**
         * Title and description stay null until set is called; LiveSettingStore.load then falls
         * back to the saved values.
         */
        private String title;

        private String description;

        private List<String> tagNames = new ArrayList<String>();

        public final String getTitle() {
            return this.title;
        }

        public final String getDescription() {
            return this.description;
        }

        public final List<String> getTagNames() {
            return this.tagNames;
        }

        public final void set(String title, String description, List<String> tagNames) {
            this.title = title;
            this.description = description;
            // Copies the list, so later changes to the caller's list do not reach these settings;
            // null becomes an empty list.
            this.tagNames = tagNames == null ? new ArrayList<String>() : new ArrayList<String>(tagNames);
        }
    }

    private LiveCreateForm liveCreateForm;

    /** The form values the program being created was made with. */
    public final LiveCreateForm getLiveCreateForm() {
        return this.liveCreateForm;
    }

    public final void setLiveCreateForm(LiveCreateForm liveCreateForm) {
        this.liveCreateForm = liveCreateForm;
    }
}
