// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the GL game view): an Activity with a plain view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        TextView game = new TextView(this);
        game.setText("game");
        frame.addView(game);
        setContentView(frame);
    }
}
