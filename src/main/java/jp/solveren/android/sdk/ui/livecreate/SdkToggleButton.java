/*
 * Keeps the on/off state in a field, and every change goes through setChecked, so the shown
 * drawable always matches the state. A tap flips the state, then calls the toggle listener with
 * the new value, then runs the normal click handling. Hiding or showing the button carries its
 * labels along through the overridden setVisibility.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageButton;

import jp.solveren.android.sdk.R;

/**
 * An image button that is on or off: a tap flips it and tells the listener. It shows checked_src
 * when on and unchecked_src when off. A label beside it (android:labelFor) shows and hides with it.
 */
public class SdkToggleButton extends ImageButton implements Checkable {

    /** Told when a tap flips the button. */
    public interface OnToggleListener {
        void onToggled(SdkToggleButton button, boolean checked);
    }

    private final Drawable checkedSrc;
    private final Drawable uncheckedSrc;
    private boolean checked;
    private OnToggleListener listener;

    public SdkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SdkToggleButton);
        checkedSrc = a.getDrawable(R.styleable.SdkToggleButton_checked_src);
        uncheckedSrc = a.getDrawable(R.styleable.SdkToggleButton_unchecked_src);
        boolean initial = a.getBoolean(R.styleable.SdkToggleButton_state_checked, false);
        a.recycle();
        // This runs after both drawables are read, because setChecked shows one of them. Without
        // state_checked in the XML, the button starts off.
        setChecked(initial);
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onToggled receives the new value.
        // super.performClick then runs any OnClickListener, which also sees the flipped state.
        toggle();
        if (listener != null) {
            listener.onToggled(this, checked);
        }
        return super.performClick();
    }

    /**
     * No listener is called here, so a change made from code is silent; only a tap reports. If a
     * drawable attribute is missing, its value is null and the image is cleared.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageDrawable(checked ? checkedSrc : uncheckedSrc);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public boolean isOn() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // labelFor came with API 17
        if (Build.VERSION.SDK_INT < 17 || getId() == NO_ID || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        // Only direct siblings are searched; a label elsewhere in the view tree keeps its own
        // visibility.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View label = parent.getChildAt(i);
            if (label.getLabelFor() == getId()) {
                label.setVisibility(visibility);
            }
        }
    }
}
