/*
 * A themed confirmation dialog. Its setters store the title, message, button texts, listeners,
 * line limit and cancel flag in fields, and onCreate applies them to the views once, so they must
 * be set before the dialog is first created. A click on either button goes to the matching
 * DialogInterface listener or, when none is set, dismisses the dialog. A click on the check row
 * toggles the box. The stored cancelable flag decides whether Back can close the dialog, and
 * touches outside are turned off.
 */
package com.lanrenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrenia.sdk.R;

public class TipsDialog extends Dialog implements View.OnClickListener {
    private TextView titleView, messageView;
    private Button okButton, cancelButton;
    private View checkLayout;
    private CheckBox checkBox;

    private Context context;
    private String title, message, okText, cancelText;
    private DialogInterface.OnClickListener okListener, cancelListener;
    private CompoundButton.OnCheckedChangeListener checkListener;
    /**
     * Applied to the message view in onCreate; text longer than this many lines scrolls inside the
     * view through its ScrollingMovementMethod.
     */
    private int maxLines = 7;
    /**
     * Only stored, because setCancelable is overridden; onCreate and the Back key handler read it.
     */
    private boolean cancelable;

    public TipsDialog(Context context) {
        this(context, R.style.AcehandTheme_Dialog);
    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acehand_dialog_tips);

        titleView = findViewById(R.id.acehand_tv_title);
        titleView.setText(getTitle());

        messageView = findViewById(R.id.acehand_tv_message);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setText(getMessage());
        messageView.setMaxLines(maxLines);

        checkLayout = findViewById(R.id.acehand_ll_cbox);
        checkLayout.setOnClickListener(this);

        checkBox = findViewById(R.id.acehand_cbox_read);
        // The check row is shown only when a check listener is held, and that listener then
        // receives the box's changes, including those made by tapping the row.
        checkLayout.setVisibility(checkListener == null ? View.GONE : View.VISIBLE);
        if (checkListener != null) {
            checkBox.setOnCheckedChangeListener(checkListener);
        }

        okButton = findViewById(R.id.acehand_btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.acehand_btn_cancel);
        cancelButton.setOnClickListener(this);

        // Null or empty texts leave the button labels from the layout in place.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        // Without a cancel listener the cancel button is hidden, leaving only the OK button.
        cancelButton.setVisibility(
                cancelListener == null ? View.GONE : View.VISIBLE);

        // This calls the overridden setCancelable, which only stores the flag again.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back, so a dialog with cancelable false stays open; with
                // cancelable true the method returns false and the event passes on to the dialog's
                // default Back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return !cancelable;
                }
                return false;
            }
        });
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void onClick(View v) {
        // A set OK listener gets the click with BUTTON_POSITIVE, and the dialog stays open unless
        // that listener dismisses it; with no listener the click only dismisses.
        if (v == okButton) {
            if (okListener != null) {
                okListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        }
        if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            } else {
                dismiss();
            }
        }
        // setChecked fires the box's change listener, so a tap anywhere on the row acts like a tap
        // on the box.
        if (v == checkLayout) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps a String copy for getTitle, which onCreate puts in the custom title view; a null
        // title throws here because toString is called on it.
        this.title = title.toString();
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        super.setTitle(titleId);
        // Resolves the resource through the constructor's context so that the custom title view
        // gets the same text.
        this.title = context.getString(titleId);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(@StringRes int resId) {
        this.message = context.getString(resId);
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setCancelText(@StringRes int cancelText) {
        this.cancelText = context.getString(cancelText);
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setOkText(@StringRes int okText) {
        this.okText = context.getString(okText);
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
    }
}
