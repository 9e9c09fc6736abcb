/*
 * Loading dialog whose tip text may be set before or after onCreate. The text is kept in a field
 * and copied to the view once it exists.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * Loading dialog: a spinner with a line of tips. Cancel handling is the inherited
 * setOnCancelListener.
 */
public class LoadingView extends Dialog {
    private TextView tipsView;
    /**
     * Holds the latest tips so onCreate can apply text that was set earlier.
     */
    private String tips;

    public LoadingView(Context context) {
        super(context, R.style.AcehandTheme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acehand_dialog_loading);
        tipsView = findViewById(R.id.acehand_tv_message);
        tipsView.setText(tips);
    }

    public void setTips(String tips) {
        this.tips = tips;
        // tipsView is null until onCreate, so an early call only stores the text.
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }
}
