package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The toggle for sharing the program on an SNS (Twitter, Facebook).
 */
public class SdkLiveSnsToggleButton extends SdkToggleButton {

    /**
     * Adds nothing to SdkToggleButton; its attributes are read by the superclass constructor.
     */
    public SdkLiveSnsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
