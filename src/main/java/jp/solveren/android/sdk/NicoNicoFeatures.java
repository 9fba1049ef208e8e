/*
 * Holds the game's on/off choices for the camera, comments and SNS posting; each is a plain flag
 * read and changed through getters and setters with no side effects.
 */
package jp.solveren.android.sdk;

/**
 * Which optional features the game lets the SDK offer.
 */
public final class NicoNicoFeatures {
    /**
     * All three flags start as true, so a game that sets nothing gets every feature.
     */
    private boolean cameraEnabled = true;
    private boolean commentEnabled = true;
    private boolean snsPostEnabled = true;

    public final boolean isCameraEnabled() {
        return this.cameraEnabled;
    }

    public final void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public final boolean isCommentEnabled() {
        return this.commentEnabled;
    }

    public final void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    public final boolean isSnsPostEnabled() {
        return this.snsPostEnabled;
    }

    public final void setSnsPostEnabled(boolean snsPostEnabled) {
        this.snsPostEnabled = snsPostEnabled;
    }
}
