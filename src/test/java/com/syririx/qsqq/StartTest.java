/*
 * Checks the app start. launchGame brings the SDK through init, which needs a network, downloads
 * the OBB and unpacks the game files, and a hot-update request made before init is done still gets
 * answered. Other tests cover the settings alert shown without a network, an OBB download that
 * fails and is retried, and the enter-zone record kept by the test server.
 */
package com.syririx.qsqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanrenia.sdk.R;
import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.obb.ObbHelper;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App start through SDK init, OBB install and hot-update check; enter-zone report. */
public class StartTest extends GameTestBase {

    @Test
    public void startInitsTheSdkDownloadsTheObbAndAnswersAnEarlyHotUpdate() {
        launchGame();
        // Lua asks before init is done: the request waits for the SDK and the OBB.
        UserSystemManager.singleton.reqHotUpdate(0, 0);
        waitFor("init", this::isSdkInited);

        String dir = userSystem().getFileDir();
        // Init leaves the unpacked main.lua and the OBB tag file in the user system's file
        // directory.
        assertTrue(new File(dir, "src/main.lua").isFile());
        assertTrue(new File(ObbHelper.fullPathObbTag(dir, 2018081312)).isFile());
        waitFor("the hot-update answer in Lua", () -> luaGot("nativePostUpdate"));
        // The first call to Lua is the hot-update answer, since no login has run in this test.
        assertTrue(LuaJavaDelegate.calls.get(0).contains("\"needUpdate\":true"));
    }

    @Test
    public void withoutNetworkTheSettingsAlertShowsAndInitGoesOnAfterSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the trip to the settings.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launchGame();
        step();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dzg_network_error), shadowOf(alert).getMessage().toString());
        // The positive button opens the system settings as an outside intent, and no SDK screen is
        // left open.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step();
        assertEquals(Settings.ACTION_SETTINGS, outsideIntents.get(0).getAction());
        assertTrue(screens.isEmpty());

        // The player turns the network on and comes back.
        shadowOf(cm).setActiveNetworkInfo(network);
        // A return from settings, even a canceled one, lets init go on now that a network is set
        // again.
        shadowOf(game).receiveResult(outsideIntents.get(0), Activity.RESULT_CANCELED, null);
        waitFor("init after the settings", this::isSdkInited);
    }

    @Test
    public void enterZoneIsRecordedByTheGameServer() {
        startGame();
        UserSystemManager.singleton.sendDefaultSid("7", "u42");
        waitFor("the enter-zone record", () -> {
            for (Map<String, String> e : server.enterZones()) {
                if ("7".equals(e.get("server_id")) && "u42".equals(e.get("uid"))) return true;
            }
            return false;
        });
    }

    @Test
    public void obbFailureShowsTheTipAndTriesAgain() {
        server.setObbAvailable(false);
        try {
            launchGame();
            waitFor("the OBB failure tip", () ->
                    "Failed to load game resources, retrying".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(isSdkInited());
        } finally {
            // Restoring the OBB in finally means a failed assertion cannot leave the server
            // without it for later tests.
            server.setObbAvailable(true);
        }
        waitFor("the retry to succeed", this::isSdkInited);
        // Lua gets no call while the start fails and retries.
        assertEquals(0, LuaJavaDelegate.calls.size());
        // The failed download's progress dialog is gone as well.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }
}
