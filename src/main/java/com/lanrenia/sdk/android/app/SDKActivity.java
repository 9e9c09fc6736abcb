/*
 * Builds the SDK screen from its launch intent. The theme is applied before the window is set up.
 * On a first start, the extras pick one of two nested fragments, each given a presenter built from
 * the shared repositories, and the chosen one is added under its tag. The nested fragment reports
 * itself through onNestedFragmentReady. From then on, page requests from child pages, back presses
 * and activity results are routed to it.
 */
package com.lanrenia.sdk.android.app;

import android.content.Intent;
import android.os.Bundle;

import com.lanrenia.android.app.BaseFragment;
import com.lanrenia.android.app.BaseFragmentActivity;
import com.lanrenia.android.app.NestedFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.util.Logger;

/**
 * Hosts the SDK screens. The extras pick the theme, title and the nested fragment
 * ("CenterFragment" or "FullScreenFragment") with its first child page.
 */
public class SDKActivity extends BaseFragmentActivity
        implements BaseFragment.OnFragmentInteractionListener, NestedFragment.OnNestedFragmentListener {

    /**
     * Null until the nested fragment reports ready. While it is null, interactions and results are
     * dropped and back uses the default handling.
     */
    private NestedFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra("KEY_THEME", 0);
        // setTheme must come before super.onCreate and setContentView to take effect. Zero means
        // no theme extra was given, so the manifest theme stays.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acehand_activity_sdk);
        // Touching outside closes the activity only when the caller asks for it. The default is
        // false.
        setFinishOnTouchOutside(intent.getBooleanExtra("KEY_CANCELABLE", false));

        String title = intent.getStringExtra("KEY_TITLE");
        String fragmentTag = intent.getStringExtra("KEY_FRAGMENT_TAG");
        String childTag = intent.getStringExtra("KEY_CHILD_FRAGMENT_TAG");
        setTitle(title);

        // On a restore, the fragment manager re-adds the saved fragment, so a new one is built
        // only on the first start.
        if (savedInstanceState == null) {
            // The whole extras bundle is passed to the fragment, so page-specific extras reach its
            // first page. An empty bundle stands in when the intent has none.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            NestedFragment fragment;
            if ("FullScreenFragment".equals(fragmentTag)) {
                EmptyFragment f = EmptyFragment.newInstance(title, childTag, extras);
                new EmptyPresenter(RepositoryProvider.provideUserRepository(this),
                        RepositoryProvider.provideConfigRepository(this), f);
                fragment = f;
            } else {
                // Any tag other than FullScreenFragment, including a missing one, leads to the
                // centre fragment.
                CenterFragment f = CenterFragment.newInstance(title, childTag, extras);
                new CenterPresenter(RepositoryProvider.provideUserRepository(this),
                        RepositoryProvider.provideStatusRepository(this), f);
                fragment = f;
            }
            Logger.info("screen: " + fragmentTag + "/" + childTag);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.acehand_activity_container, fragment, fragmentTag)
                    .commit();
        }
    }

    @Override
    public void onNestedFragmentReady(NestedFragment nestedFragment) {
        currentFragment = nestedFragment;
    }

    @Override
    public void onInteraction(String... messages) {
        // The first string is the target page tag, for example "ChangePwdFragment" followed by "1"
        // from the user centre.
        Logger.info("screen: " + messages[0]);
        if (currentFragment != null) {
            currentFragment.onArgumentsChanged(messages);
        }
    }

    @Override
    public void onBackPressed() {
        // The nested fragment gets the first chance. The default back handling runs only when it
        // returns false or none is ready yet.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by the activity itself (installer, billing) carry no fragment index;
        // the nested fragment hands them on to its current page.
        if ((requestCode >> 16) == 0 && currentFragment != null) {
            // For example, request code 0x10005 shifts to 1 and is skipped here, while 5 shifts to
            // 0 and reaches the nested fragment.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
