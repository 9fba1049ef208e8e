package jp.solveren.android.sdk.core.session;

import android.content.Context;

import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.NicoNicoFeatures;

/**
 * The SDK-wide session handed to every screen, task and API client: the server addresses, the
 * signed-in user with the access token, and the state the screens read and write.
 */
public final class SessionContext {

    private final Environment environment;

    private final Authenticator authenticator;

    private final SessionState state = new SessionState();

    private final DisplayStateHolder displayStateHolder = new DisplayStateHolder();

    private final LiveCreation liveCreation = new LiveCreation();

    public SessionContext(Context context, String clientId, String clientSecret) {
        this.environment = new Environment(context);
        // Field initialisers have already run and environment is set, so the Authenticator can
        // read those through this; getAuthenticator and getSession only work once this line has
        // finished.
        this.authenticator = new Authenticator(this, clientId, clientSecret);
    }

    public final SessionState getState() {
        return this.state;
    }

    public final Environment getEnvironment() {
        return this.environment;
    }

    /**
     * The API host's addresses; the same object as getEnvironment().
     */
    public final Environment getEndpoint() {
        return this.environment;
    }

    public final Authenticator getAuthenticator() {
        return this.authenticator;
    }

    /**
     * The signed-in user and token; the same object as getAuthenticator().getSession().
     */
    public final UserSession getSession() {
        return this.authenticator.getSession();
    }

    public final DisplayStateHolder getDisplayStateHolder() {
        return this.displayStateHolder;
    }

    public final LiveCreation getLiveCreation() {
        return this.liveCreation;
    }

    // ---- live create: the game's features, the form's saved settings, the screen flow shown now ----

    private final LiveSettingStore liveSettingStore = new LiveSettingStore(this);

    /**
     * All three values are first read through getConfig.
     */
    private final UiController uiController = new UiController();

    /** The features the game set at initialisation (camera, comments, SNS post). */
    public final NicoNicoFeatures getConfig() {
        // The session does not hold the features: each call reads NicoNico's shared instance, so
        // the result follows whatever that instance has now.
        return NicoNico.getSharedInstance().getFeatures();
    }

    public final NicoNicoFeatures getFeatures() {
        // Gives the same result as getConfig.
        return getConfig();
    }

    public final LiveSettingStore getLiveSettingStore() {
        return this.liveSettingStore;
    }

    public final UiController getUiController() {
        return this.uiController;
    }

    /**
     * This is not SessionState's nested Account, which is reached through getState().getAccount().
     */
    private final Account account = new Account(this);

    public final Account getAccount() {
        return this.account;
    }
}
