package com.syririx.qsqq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.lanrenia.android.app.BaseFragment;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.ag.StringUtils;
import com.lanrenia.sdk.android.app.SDKActivity;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.stubserver.StubServers;
import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.usersystem.UserSystemBase;
import com.mitalio.usersystem.UserSystemManager;
import com.plugins.base.MitalioUserSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device and the player around the game: starts the launcher activity, opens each screen
 * the code starts (as the system would), answers permission requests, closes finished screens and
 * lets the main looper and the clock run while the replacement servers answer.
 */
@RunWith(GameRunner.class)
public abstract class GameTestBase {
    protected static StubServers server;
    private static final Executor FACEBOOK_THREADS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "facebook");
        t.setDaemon(true);
        return t;
    });

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<QSQQActivity> gameController;
    protected QSQQActivity game;
    /** Screens over the game, top last; each with the activity below it and its request code. */
    protected final List<Screen> screens = new ArrayList<>();
    /** Intents for other apps (settings, installer, dialer). */
    protected final List<Intent> outsideIntents = new ArrayList<>();
    protected boolean grantPermissions = true;
    private ShadowActivity.PermissionsRequest answeredRequest;

    protected static final class Screen {
        final ActivityController<SDKActivity> controller;
        final Activity below;
        final ShadowActivity.IntentForResult started;

        Screen(ActivityController<SDKActivity> controller, Activity below, ShadowActivity.IntentForResult started) {
            this.controller = controller;
            this.below = below;
            this.started = started;
        }
    }

    @BeforeClass
    public static void startServers() {
        server = StubServers.start();
    }

    @Before
    public void resetProcess() throws Exception {
        // A new test is a new process: statics of the app start empty.
        LuaJavaDelegate.calls.clear();
        AcehandSDK.isLoginSuccess = false;
        Field instance = AcehandSDK.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        RepositoryProvider.clear();
        // Facebook waits forever for Google's ad-id service, which this device lacks (Robolectric
        // binds it but never connects): its work gets threads of its own, not the AsyncTask pool.
        FacebookSdk.setExecutor(FACEBOOK_THREADS);
        // The fake clock starts again: the double-click guards must forget the last test's clicks.
        for (Field f : new Field[] {BaseFragment.class.getDeclaredField("lastClickTime"),
                StringUtils.class.getDeclaredField("lastLogoutTime")}) {
            f.setAccessible(true);
            f.setLong(null, 0);
        }
    }

    /** The player opens the game; returns once the SDK's init screen has done its work. */
    protected QSQQActivity startGame() {
        launchGame();
        waitFor("the SDK and the OBB to be ready", this::isSdkInited);
        return game;
    }

    protected void launchGame() {
        gameController = Robolectric.buildActivity(QSQQActivity.class).setup();
        game = gameController.get();
    }

    protected MitalioUserSystem userSystem() {
        try {
            Field us = UserSystemManager.class.getDeclaredField("_userSystem");
            us.setAccessible(true);
            return (MitalioUserSystem) us.get(UserSystemManager.singleton);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected boolean isSdkInited() {
        try {
            Field inited = UserSystemBase.class.getDeclaredField("isSdkInited");
            inited.setAccessible(true);
            return (Boolean) inited.get(userSystem());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Activity top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).controller.get();
    }

    protected SDKActivity sdkScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** One turn of the device: run due work, open started screens, close finished ones. */
    protected void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowActivity.IntentForResult started;
        while (game != null && (started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && SDKActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                Activity below = top();
                if (below == game) gameController.pause();
                else screens.get(screens.size() - 1).controller.pause();
                ActivityController<SDKActivity> screen = Robolectric.buildActivity(SDKActivity.class, started.intent);
                // The SDK's screens run in the game's task, above it.
                shadowOf(screen.get()).setIsTaskRoot(false);
                screens.add(new Screen(screen.setup(), below, started));
            } else {
                outsideIntents.add(started.intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen s = screens.get(i);
            if (!s.controller.get().isFinishing()) continue;
            ShadowActivity shadow = shadowOf(s.controller.get());
            s.controller.pause().stop().destroy();
            screens.remove(i);
            if (s.started.requestCode >= 0) {
                shadowOf(s.below).receiveResult(s.started.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (i == screens.size()) {
                if (screens.isEmpty()) gameController.resume();
                else screens.get(screens.size() - 1).controller.resume();
            }
        }
        if (grantPermissions && !screens.isEmpty()) grantRequestedPermissions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the top screen's open permission request "allow", the way the system does. */
    protected void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answeredRequest) return;
        answeredRequest = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[request.requestedPermissions.length]);
        shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** Lets the device run until the condition holds (about 20 s of real time at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            step();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + "\n" + describeScreen());
    }

    /** Lets the device run for a while (fake clock and real time alike). */
    protected void settle(int millis) {
        for (int i = 0; i < millis / 10; i++) {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected boolean showing(String fragmentTag) {
        return sdkScreen() != null && findFragment(sdkScreen().getSupportFragmentManager(), fragmentTag) != null;
    }

    protected <T extends Fragment> T page(String fragmentTag) {
        waitFor("the page " + fragmentTag, () -> showing(fragmentTag));
        @SuppressWarnings("unchecked")
        T f = (T) findFragment(sdkScreen().getSupportFragmentManager(), fragmentTag);
        return f;
    }

    private static Fragment findFragment(FragmentManager fm, String tag) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) continue;
            if (tag.equals(f.getTag()) && f.isResumed()) return f;
            Fragment child = findFragment(f.getChildFragmentManager(), tag);
            if (child != null) return child;
        }
        return null;
    }

    /** Finds the view with this id on the top screen and clicks it, then lets the device run. */
    protected void click(int id) {
        View v = top().findViewById(id);
        if (v == null) fail("no view " + app.getResources().getResourceEntryName(id) + "\n" + describeScreen());
        v.performClick();
        step();
    }

    protected void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String lastToast() {
        return ShadowToast.getLatestToast() == null ? null : texts(ShadowToast.getLatestToast().getView());
    }

    protected boolean luaGot(String prefix) {
        for (String call : new ArrayList<>(LuaJavaDelegate.calls)) {
            if (call.startsWith(prefix)) return true;
        }
        return false;
    }

    /** What a person sees: the top screen, its pages, its texts, the latest dialog and toast. */
    protected String describeScreen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top == null) return "(nothing started)";
        sb.append("screen: ").append(top.getClass().getSimpleName());
        if (top.getTitle() != null) sb.append(" \"").append(top.getTitle()).append('"');
        if (top instanceof FragmentActivity) {
            sb.append(" pages: ");
            listFragments(((FragmentActivity) top).getSupportFragmentManager(), sb);
        }
        sb.append("\n  shows: ").append(texts(top.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null && d.isShowing()) sb.append("\n  dialog: ").append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }

    private static void listFragments(FragmentManager fm, StringBuilder sb) {
        if (fm.getFragments() == null) return;
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) continue;
            sb.append(f.getClass().getSimpleName()).append(' ');
            listFragments(f.getChildFragmentManager(), sb);
        }
    }

    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append('[').append(t).append("] ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
