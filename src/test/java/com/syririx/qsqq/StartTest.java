package com.syririx.qsqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.obb.ObbHelper;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue: app start through SDK init, OBB install and hot-update check; enter-zone report. */
public class StartTest extends GameTestBase {

    @Test
    public void startInitsTheSdkDownloadsTheObbAndAnswersAnEarlyHotUpdate() {
        launchGame();
        // Lua asks before init is done: the request waits for the SDK and the OBB.
        UserSystemManager.singleton.reqHotUpdate(0, 0);
        waitFor("init", this::isSdkInited);

        String dir = userSystem().getFileDir();
        assertTrue(new File(dir, "src/main.lua").isFile());
        assertTrue(new File(ObbHelper.fullPathObbTag(dir, 2018081312)).isFile());
        waitFor("the hot-update answer in Lua", () -> luaGot("nativePostUpdate"));
        assertTrue(LuaJavaDelegate.calls.get(0).contains("\"needUpdate\":true"));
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
            server.setObbAvailable(true);
        }
        waitFor("the retry to succeed", this::isSdkInited);
        assertEquals(0, LuaJavaDelegate.calls.size());
    }
}
