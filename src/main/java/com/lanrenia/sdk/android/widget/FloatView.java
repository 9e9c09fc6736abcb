/*
 * Places a ball image as its own small window over the given activity, through the activity's
 * WindowManager. The constructor builds the layout params once. show adds the view on the first
 * call and only makes it visible after that. hide keeps the window attached but gone, and remove
 * detaches it. A tap starts SDKActivity with extras that select the centre and personal fragments.
 */
package com.lanrenia.sdk.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.app.SDKActivity;
import com.lanrenia.sdk.util.ActivityLauncher;

/**
 * The float ball shown over the game activity's window after login. A tap opens the user centre.
 * It sits at the left edge, a third of the way down the screen, and goes back there when the
 * screen turns.
 */
public class FloatView extends ImageView implements View.OnClickListener {
    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;

    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.windowManager = activity.getWindowManager();
        setImageResource(R.drawable.acehand_float_ball);
        setOnClickListener(this);

        // TYPE_APPLICATION ties the window to the activity. NOT_FOCUSABLE leaves key input with
        // the game, and NOT_TOUCH_MODAL passes touches outside the ball to the windows behind it.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
    }

    public void show() {
        applyPosition();
        // getParent is non-null once added, so repeated show calls do not add the view twice.
        if (getParent() == null) {
            windowManager.addView(this, params);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void remove() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes y from the new display height. For example, after rotating to a height of
        // 1080 the ball moves to y = 360.
        applyPosition();
        if (getParent() != null) {
            windowManager.updateViewLayout(this, params);
        }
    }

    private void applyPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        params.x = 0;
        // Integer division by 3; a 1920-pixel-high display gives y = 640.
        params.y = metrics.heightPixels / 3;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
        // The launched page is opened as not cancelable.
        intent.putExtra("KEY_CANCELABLE", false);
        intent.putExtra("KEY_TITLE", activity.getString(R.string.acehand_title_account));
        intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
        intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "PersonalFragment");
        ActivityLauncher.launch(activity, intent, R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }
}
