package com.syririx.qsqq;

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
        settle(1000);
        System.out.println("The game is running; the SDK and the game resources are ready.");
    }
}
