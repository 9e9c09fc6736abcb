/*
 * Download progress dialog. The latest progress is kept in a field, and onCreate replays it into
 * the bar and the label. The cancel button either calls the listener or closes the dialog.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * Download progress dialog: a bar, the percent and a cancel button. Progress set before the
 * dialog is created is shown once it is.
 */
public class ProgressDialog extends Dialog implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView percentView;

    /**
     * The last value passed to setProgress, kept for the views that onCreate builds.
     */
    private int progress;
    private DialogInterface.OnClickListener cancelListener;

    public ProgressDialog(Context context) {
        super(context, R.style.AcehandTheme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acehand_dialog_progress);

        progressBar = findViewById(R.id.acehand_pb_progress);
        percentView = findViewById(R.id.acehand_tv_percent);
        findViewById(R.id.acehand_btn_cancel).setOnClickListener(this);
        // Outside touches do not close the dialog, so only the button or back can end it.
        setCanceledOnTouchOutside(false);
        // Replays any progress set before the views existed.
        setProgress(progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // progressBar and percentView are both set in onCreate, so checking one covers both.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // The bar gets the raw value, and the label shows it with a percent sign, for example
            // 42 as "42%".
            percentView.setText(progress + "%");
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener the dialog closes itself.
        if (cancelListener != null) {
            // The listener gets BUTTON_NEGATIVE and decides itself whether to dismiss.
            cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dismiss();
        }
    }
}
