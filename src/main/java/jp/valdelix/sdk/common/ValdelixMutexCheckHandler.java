package jp.valdelix.sdk.common;

/**
 * The condition ValdelixMutex waits for, and what to do when it holds or the wait times out.
 */
public interface ValdelixMutexCheckHandler {

    /** @param status true when check() held, false after the timeout */
    public void onFinish(boolean status);

    /**
     * Called repeatedly, possibly on a background thread, so it should be cheap and free of side
     * effects.
     */
    public boolean check();
}
