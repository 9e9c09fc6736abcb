package com.syririx.qsqq;

import com.mitalio.usersystem.UserSystemManager;

import org.junit.Test;

/**
 * The README's start: Robolectric runs QSQQApplication and the launcher QSQQActivity with the
 * replacement servers up, prints each screen as it changes and, through the Lua stand-in, each call
 * that reaches the game's Lua side. Not a test (its name keeps it out of the test run).
 */
public class AppStart extends GameTestBase {
    private String shown = "";

    @Override
    protected void step() {
        super.step();
        String now = describeScreen();
        if (!now.equals(shown)) {
            shown = now;
            System.out.println(now);
        }
    }

    @Test
    public void start() {
        startGame();
        System.out.println("The SDK and the game resources are ready; the engine checks for updates and asks for a login.");
        // What the engine's Lua does once it runs: the hot-update check, then the login.
        UserSystemManager.singleton.reqHotUpdate(1, 2);
        UserSystemManager.singleton.mainLogin();
        waitFor("the login screen", () -> showing("CateoptFragment") && luaGot("nativePostUpdate"));
        settle(500);
    }
}
