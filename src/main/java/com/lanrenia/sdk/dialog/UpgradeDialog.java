/*
 * Upgrade prompt. The setters only store values in fields, and onCreate copies them into the views
 * and buttons once. onClick picks the ok or cancel listener by which button was pressed. With no
 * listener for that button, the dialog dismisses itself.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenia.sdk.R;

/**
 * Dialog offering a new version: version name, file size, update time, change notes and
 * update/cancel buttons. A forced update hides the cancel button. All setters must be called
 * before the dialog is first shown, because onCreate reads the fields only once.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private Button okButton, cancelButton;

    /**
     * Kept for getString when onCreate builds the labels.
     */
    private Context context;
    private String versionName, fileSize, updateTime, content;
    private boolean forceUpdate;
    /**
     * Either listener may be null; onClick falls back to dismiss for a null one.
     */
    private DialogInterface.OnClickListener okListener, cancelListener;

    public UpgradeDialog(Context context) {
        super(context, R.style.AcehandTheme_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each label below is a string-resource prefix followed by the stored value. A field that
        // was never set is appended as the text "null".
        setContentView(R.layout.acehand_dialog_upgrade);

        ((TextView) findViewById(R.id.acehand_tv_version)).setText(
                context.getString(R.string.acehand_upgrade_version_) + versionName);
        ((TextView) findViewById(R.id.acehand_tv_size)).setText(
                context.getString(R.string.acehand_upgrade_file_size_) + fileSize);
        ((TextView) findViewById(R.id.acehand_tv_time)).setText(
                context.getString(R.string.acehand_upgrade_time_) + updateTime);
        TextView contentView = findViewById(R.id.acehand_tv_message);
        // ScrollingMovementMethod lets long change notes scroll inside the text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(content);

        okButton = findViewById(R.id.acehand_btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.acehand_btn_cancel);
        cancelButton.setOnClickListener(this);
        // A forced update leaves only the ok button.
        cancelButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        // Outside touches cannot dismiss the dialog, so a choice must go through a button or back.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // With no listener the dialog closes itself.
        DialogInterface.OnClickListener listener = v == okButton ? okListener : cancelListener;
        if (listener != null) {
            // okButton gets BUTTON_POSITIVE; the cancel button gets BUTTON_NEGATIVE.
            listener.onClick(this, v == okButton
                    ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        } else {
            dismiss();
        }
    }

    /**
     * The setters only store values. Views created earlier by onCreate are not updated.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
