/*
 * Shows a Dialog built elsewhere inside a DialogFragment and passes a cancel on to an optional
 * listener after the fragment's own cancel handling. setDialog must be called before the fragment
 * creates its dialog.
 */
package com.lanrenia.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Shows a ready-made Dialog as a fragment, so it follows the host's lifecycle.
 */
public class CustomDialogFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener onCancelListener;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without setDialog, the stock framework dialog is used. A fragment instance that the
        // system recreates also starts with this field null.
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // The listener is optional. With none set, only the fragment's own cancel handling runs.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
