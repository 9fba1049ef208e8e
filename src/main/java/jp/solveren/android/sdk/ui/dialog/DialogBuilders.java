/*
 * Step interfaces that limit which dialog options may follow which. A setup step can still set a
 * title, cancelability, a cancel listener or a negative button. After setCancelListener only show
 * or another cancel listener remain, and after setNegativeButton only show or another negative
 * button.
 */
package jp.solveren.android.sdk.ui.dialog;

import android.content.DialogInterface;

public interface DialogBuilders {

    public interface DialogSetupStep

            extends DialogBuilders.DialogShowable, DialogBuilders.CancelButtonSetter,
            DialogBuilders.NegativeButtonSetter {

        DialogSetupStep setTitle(int textId);
        DialogSetupStep setCancelable();
    }

    public interface DialogCancelStep extends DialogBuilders.DialogShowable, DialogBuilders.CancelButtonSetter {}

    public interface DialogNegativeStep extends DialogBuilders.DialogShowable, DialogBuilders.NegativeButtonSetter {}

    public interface DialogShowable {

        void show();
    }

    public interface NegativeButtonSetter {

        DialogNegativeStep setNegativeButton(int textId, DialogInterface.OnClickListener listener);
    }

    public interface CancelButtonSetter {

        DialogCancelStep setCancelListener(DialogInterface.OnClickListener listener);
    }
}
