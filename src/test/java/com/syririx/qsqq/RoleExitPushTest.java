/*
 * Drives the SDK through UserSystemManager.singleton the way the game's Lua side would, and checks
 * what comes out: role events at the Adjust and AppsFlyer stubs and the test server, the tourist
 * activation tip and its hourly timing, the two buttons of the exit page, and local messages
 * scheduled as alarms. Most tests call startGame and then log in with playAsTourist, which walks
 * the real choose page. The stub event lists are static and keep their entries across tests. So
 * each role test makes a fresh role id from System.nanoTime and filters on it, or counts only the
 * entries added after a saved size.
 */
package com.syririx.qsqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.util.PreferenceHelper;
import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.usersystem.UserSystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Role events, tourist activation tip, exit, local notifications. */
public class RoleExitPushTest extends GameTestBase {

    @Test
    public void roleEventsFromLuaAreTrackedWithTheGameRoleToken() {
        startGame();
        playAsTourist();
        String role = "r" + System.nanoTime();
        // AppsFlyer entries are filtered by event name only, not by role id. The size taken here
        // marks where this test's entries begin, and the subList below skips everything older.
        int appsFlyerBefore = AppsFlyerLib.trackedEvents.size();
        UserSystemManager.singleton.mainOnRoleCreated(role(role, 1));
        UserSystemManager.singleton.mainOnRoleToScene(role(role, 2));
        UserSystemManager.singleton.mainOnRoleUpdate(role(role, 3));

        waitFor("three role events at Adjust", () -> events(Adjust.trackedEvents, role).size() == 3);
        // For each level the filter text ends with a comma, so that role_level=1 cannot also pick
        // up a role_level=10 entry.
        for (int level = 1; level <= 3; level++) {
            // Each event is sent from its own thread: the order may vary.
            List<String> e = events(events(Adjust.trackedEvents, role), "role_level=" + level + ",");
            assertEquals(1, e.size());
            // The stub prints callback parameters in insertion order, which fixes the key order in
            // this pattern. sid comes from the role's serverID "7" and score from playerBalance
            // "500".
            assertTrue(e.get(0), e.get(0).matches("t_gameRole \\{userid=\\d+, username=guest\\d+, sid=7, "
                    + "role_id=" + role + ", role_name=Hero, role_level=" + level + ", score=500}"));
        }
        waitFor("the roles at AppsFlyer", () -> events(AppsFlyerLib.trackedEvents.subList(appsFlyerBefore,
                AppsFlyerLib.trackedEvents.size()), "gameRole ").size() == 3);
        // The report holds serverID, playerID and playerName joined by commas, here
        // "7,<role>,Hero".
        waitFor("the role report", () -> {
            for (Map<String, String> r : server.reports()) {
                if (r.toString().contains("7," + role + ",Hero")) return true;
            }
            return false;
        });
    }

    @Test
    public void roleEventWithoutLoginOnlyShowsTheTip() {
        startGame();
        String role = "r" + System.nanoTime();
        UserSystemManager.singleton.mainOnRoleToScene(role(role, 1));
        waitFor("the not-logged-in tip", () ->
                app.getString(R.string.acehand_not_login).equals(ShadowToast.getTextOfLatestToast()));
        // An absence cannot be waited for, so the test pauses to give the event threads time
        // before checking that nothing was tracked for this role.
        settle(300);
        assertTrue(events(Adjust.trackedEvents, role).isEmpty());
    }

    @Test
    public void touristActivationTipShowsOncePerHourAndOpensTheActivePageThatBackCloses() {
        startGame();
        playAsTourist();
        String role = "r" + System.nanoTime();
        // The SDK start stamped the tip time: no tip yet.
        UserSystemManager.singleton.mainOnRoleToScene(role(role, 1));
        waitFor("the role event", () -> events(Adjust.trackedEvents, role).size() == 1);
        assertEquals(0, tips().size());

        // An hour later.
        PreferenceHelper.putLong(app, "yxkj_tsSafetyTips", System.currentTimeMillis() - 61 * 60 * 1000L);
        // The stamp is now 61 minutes back, just past one hour, so this update may show the tip.
        UserSystemManager.singleton.mainOnRoleUpdate(role(role, 2));
        waitFor("the activation tip", () -> tips().size() == 1 && tips().get(0).isShowing());
        assertTrue(texts(tips().get(0).getWindow().getDecorView()).contains("Activate your account"));
        // tips() keeps dialogs once shown, so the count stays at 1 only if this second update
        // right after shows no new tip.
        UserSystemManager.singleton.mainOnRoleUpdate(role(role, 3));
        waitFor("the next role event", () -> events(Adjust.trackedEvents, role).size() == 3);
        assertEquals(1, tips().size());

        // The tip's OK button opens the activation page and closes the tip. Back on that page
        // returns to the game with no SDK screen left.
        tips().get(0).findViewById(R.id.acehand_btn_ok).performClick();
        page("ActiveFragment");
        assertFalse(tips().get(0).isShowing());
        sdkScreen().onBackPressed();
        waitFor("the game again", () -> screens.isEmpty());
    }

    @Test
    public void exitContinueKeepsPlayingAndExitReportsAndEndsTheGame() throws Exception {
        startGame();
        playAsTourist();
        // The last call to Lua is the login answer: "nativeLogin:" followed by the user JSON. Its
        // uid and userName are what the exit report must carry.
        JSONObject user = new JSONObject(LuaJavaDelegate.calls.get(LuaJavaDelegate.calls.size() - 1)
                .substring("nativeLogin:".length()));
        String uid = user.getString("uid");
        String userName = user.getString("userName");
        settle(600);
        UserSystemManager.singleton.askExitGame();
        page("ExitFragment");
        Activity exit = sdkScreen();
        // Continue closes the exit page with RESULT_CANCELED and leaves the game running.
        click(R.id.acehand_btn_continue);
        waitFor("the exit screen to close", () -> screens.isEmpty());
        assertFalse(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());

        settle(600);
        UserSystemManager.singleton.askExitGame();
        page("ExitFragment");
        // Exit finishes the game, kills the process (the Robolectric shadow records the kill) and
        // sends the report checked below.
        click(R.id.acehand_btn_exit);
        waitFor("the game to finish", () -> game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        waitFor("the exit report", () -> {
            for (Map<String, String> r : server.reports()) {
                // The report carries the user id as its event and the name as its remark.
                if (uid.equals(r.get("event")) && userName.equals(r.get("remark"))) return true;
            }
            return false;
        });
    }

    @Test
    public void exitBeforeLoginEndsTheGame() {
        startGame();
        // The device id is stored, but with no user logged in there is no exit report.
        assertFalse(StringUtils.isReportEnabled(app));
        UserSystemManager.singleton.askExitGame();
        page("ExitFragment");
        click(R.id.acehand_btn_exit);
        waitFor("the game to finish", () -> game.isFinishing());
    }

    @Test
    public void localMessagesAreScheduledAndShownWhenDue() {
        startGame();
        // Delays are in seconds. The 60 s message gives an alarm at now + 60 000 ms, checked
        // within 1 000 ms. It is the earlier of the two, so peekNextScheduledAlarm returns it.
        UserSystemManager.singleton.initLocalMessage("[{\"id\":1,\"title\":\"Energy full\",\"content\":\"Come back\","
                + "\"delay\":60},{\"id\":2,\"title\":\"Boss\",\"content\":\"The boss is here\",\"delay\":3600}]");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60_000, first.getTriggerAtMs(), 1000);

        // Firing that alarm posts exactly one notification, carrying that message's title and
        // content.
        alarms.fireAlarm(first);
        step();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy full", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Come back", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void newMessagesReplaceTheScheduleAndBadJsonSchedulesNothing() {
        startGame();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first text is cut off before its closing brackets, and the second has no delay.
        // Neither schedules an alarm.
        UserSystemManager.singleton.initLocalMessage("[{\"id\":1,\"title\":\"a\",\"content\":\"b\",\"delay\":60");
        UserSystemManager.singleton.initLocalMessage("[{\"id\":1,\"title\":\"a\",\"content\":\"b\"}]");
        assertEquals(0, alarms.getScheduledAlarms().size());

        UserSystemManager.singleton.initLocalMessage("[{\"id\":1,\"title\":\"a\",\"content\":\"b\",\"delay\":60},"
                + "{\"id\":2,\"title\":\"c\",\"content\":\"d\",\"delay\":120}]");
        // A new list replaces the old schedule: of the two alarms set by the call above, none is
        // left, and only the Gift alarm remains.
        UserSystemManager.singleton.initLocalMessage("[{\"id\":3,\"title\":\"Gift\",\"content\":\"e\",\"delay\":30}]");
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        step();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("Gift", shadowOf(shown.get(0)).getContentTitle());
    }

    /** Logs in by the real flow: the choose page, play as tourist, the game's login answer. */
    private void playAsTourist() {
        // Waiting for both the nativeLogin call and an empty screen list means the SDK pages are
        // closed before the test goes on.
        UserSystemManager.singleton.mainLogin();
        page("CateoptFragment");
        click(R.id.acehand_btn_guest);
        waitFor("the game's login answer", () -> luaGot("nativeLogin") && screens.isEmpty());
    }

    /**
     * Only playerID and playerLevel vary. serverID 7, the name Hero and the balance "500" reappear
     * in the tracked events as sid, role_name and score.
     */
    private static String role(String playerId, int level) {
        return "{\"serverID\":\"7\",\"serverName\":\"S7\",\"playerID\":\"" + playerId
                + "\",\"playerName\":\"Hero\",\"playerLevel\":" + level
                + ",\"vipLevel\":2,\"playerBalance\":\"500\",\"corps\":\"Guild\"}";
    }

    /**
     * Keeps, in their order, the entries that contain part. Calls are nested to filter first by
     * role and then by level.
     */
    private static List<String> events(List<String> tracked, String part) {
        List<String> found = new ArrayList<>();
        for (String e : tracked) {
            if (e.contains(part)) found.add(e);
        }
        return found;
    }

    /**
     * Gathers every TipsDialog shown so far, dismissed ones included, so the size tells how many
     * times a tip appeared.
     */
    private static List<Dialog> tips() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipsDialog) found.add(d);
        }
        return found;
    }
}
