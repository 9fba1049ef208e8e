/*
 * Wraps one caller's ValdelixWebViewListener3 so the SDK's screens can report events without null
 * checks, passing the container itself as the first argument of every callback. Each On* method
 * forwards only when a listener was given. OnOpened forwards only the first time, and
 * OnMovieFinished only when the listener also implements ValdelixWebViewListener4. A Throwable is
 * turned into an int code: the exception's own code for a ValdelixException, and the
 * unexpected-error code otherwise.
 */
package jp.valdelix.sdk.common;

/**
 * Holds the listener of one open and hands each event on to it with itself.
 */
public class ValdelixListenerContainer {

    private ValdelixWebViewListener3 _listener;
    private boolean _isOpened = false;
    private boolean _isCanceled = false;

    public ValdelixListenerContainer(ValdelixWebViewListener3 listener) {
        _listener = listener;
    }

    public ValdelixWebViewListener3 getWebViewListener() {
        return _listener;
    }

    public boolean isCanceled() {
        return _isCanceled;
    }

    /**
     * Sent once: every page that finishes (login page, then list) calls it.
     */
    public void OnOpened() {
        if (_listener != null && !_isOpened) {
            // The flag is set before the callback, so a call to OnOpened made from inside onOpened
            // does not report again.
            _isOpened = true;
            _listener.onOpened(this);
        }
    }

    public void OnFailedOpen(Throwable e) {
        if (_listener != null) {
            // The description is the exception's message, so a null message reaches the listener
            // as null.
            _listener.onFailedOpen(this, errorCode(e), e.getMessage(), e);
        }
    }

    public void OnFailed(Throwable e) {
        if (_listener != null) {
            _listener.onFailed(this, errorCode(e), e.getMessage(), e);
        }
    }

    public void OnClosed() {
        if (_listener != null) {
            _listener.onClosed(this);
        }
    }

    public void OnClosedWithError(int errorCode, String description) {
        if (_listener != null) {
            _listener.onClosedWithError(this, errorCode, description);
        }
    }

    public void OnLoaded() {
        if (_listener != null) {
            _listener.onLoaded(this);
        }
    }

    public void OnSoundUseStarted() {
        if (_listener != null) {
            _listener.onSoundUseStarted(this);
        }
    }

    public void OnSoundUseFinished() {
        if (_listener != null) {
            _listener.onSoundUseFinished(this);
        }
    }

    public void OnMovieFinished() {
        // The instanceof test is false for null, so no separate null check is needed.
        if (_listener instanceof ValdelixWebViewListener4) {
            ((ValdelixWebViewListener4) _listener).onMovieFinished(this);
        }
    }

    /**
     * Example: a ValdelixException built from VALDELIX_NETWORK_ERROR gives 3, while any other
     * Throwable gives 1.
     */
    private static int errorCode(Throwable e) {
        if (e instanceof ValdelixException) {
            return ((ValdelixException) e).getErrorCodeValue();
        }
        return ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
    }
}
