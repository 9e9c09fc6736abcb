/*
 * Tests AnalyAgent's reports and AnalyticsManager's tracking against the replacement servers that
 * GameTestBase starts. Agent tests add a HostFragment to a bare FragmentActivity so the agent has
 * a page to ask permissions through. start() records each callback code in results, and
 * grantAsked() answers each new permission request once. reports() and awaitReport() filter
 * server.reports() by field, host and path, polling through waitFor. The device uuid exists only
 * after the permission answer, so tests grant it before expecting any report.
 */
package com.lanrenia.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.common.hash.Hashing;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.syririx.qsqq.GameTestBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Analytics reports (AnalyAgent and its reporters) and tracking (AnalyticsManager). */
public class AnalyticsTest extends GameTestBase {

    /** The app's page that hosts the agent: it forwards its permission results, as the agent asks. */
    public static class HostFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Without this forwarding the agent never sees the permission answer, so it never
            // stores device values or calls back.
            AnalyAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private FragmentActivity host;
    private HostFragment fragment;
    /**
     * Remembers the request already answered, because grantAsked runs on every waitFor poll and
     * would otherwise answer the same request again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Callback codes in arrival order; tests compare its size against a count taken before start.
     */
    private final List<Integer> results = new ArrayList<>();

    private void hostFragment() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new HostFragment();
        // commitNow attaches the fragment at once, before AnalyAgent.init and start use it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "analy").commitNow();
        AnalyAgent.init(host);
    }

    private void start(String appKey, String appSecret, int type) {
        // The channel "ch1" is what the device report is expected to carry.
        AnalyAgent.start(new AnalyAgent.AnalyConfig(fragment, appKey, appSecret, "ch1", type, 7, true),
                (code, msg) -> results.add(code));
    }

    /** The player answers the latest permission request "allow". */
    private void grantAsked() {
        ShadowActivity.PermissionsRequest r = shadowOf(host).getLastRequestedPermission();
        if (r == null || r == answered) return;
        answered = r;
        shadowOf(app).grantPermissions(r.requestedPermissions);
        // A zero-filled array means every permission is granted, since PERMISSION_GRANTED is 0;
        // the host activity passes the answer to the fragment and on to the agent.
        host.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    private List<Map<String, String>> reports(String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : server.reports()) {
            // Calling equals on value means a report lacking the field never matches; value itself
            // must not be null.
            if (value.equals(r.get(field))) found.add(r);
        }
        return found;
    }

    private Map<String, String> awaitReport(String field, String value, String host, String path) {
        AtomicReference<Map<String, String>> hit = new AtomicReference<>();
        // Polls until a report matches both host and path; if several match, the last one listed
        // wins. After about 20 s waitFor fails the test.
        waitFor(host + path + " with " + field + "=" + value, () -> {
            for (Map<String, String> r : reports(field, value)) {
                if (host.equals(r.get("host")) && path.equals(r.get("path"))) hit.set(r);
            }
            return hit.get() != null;
        });
        return hit.get();
    }

    @Test
    public void incompleteConfigCallsBackAtOnceAndReportsNothing() {
        hostFragment();
        String key = "inc" + System.nanoTime();
        start(key, "", 101);
        // An empty secret makes start call back with code 0 before it returns: no permission is
        // asked and getDeviceUuid stays "".
        assertEquals("called back within start", 1, results.size());
        assertEquals(0, (int) results.get(0));
        assertNull("no permission asked", shadowOf(host).getLastRequestedPermission());
        assertEquals("no device values stored", "", AnalyAgent.getDeviceUuid(host));
        AnalyAgent.reportPurchase(key, "p1");
        settle(500);
        assertTrue(reports("appKey", key).isEmpty());
    }

    @Test
    public void eachTypeSendsTheDeviceReportAndItsEventsToItsReporter() {
        hostFragment();
        // Rows run in order on the same host activity; each adds one callback to results.
        String[][] expected = {
                // type, host, device path, event path (null: the reporter has no events)
                {"104", "ocean.cps.partner.example", "/device", "/purchase"},
                {"101", "tg.stats.example", "/mcv_third/index.php/device", "/mcv_third/index.php/purchase"},
                {"102", "tg.stats.example", "/mtj/index.php/device", "/mtj/index.php/purchase"},
                {"103", "tg.stats.example", "/h5tj/index.php/device", null},
        };
        for (String[] t : expected) {
            // The nanoTime suffix keeps reports from earlier rows and tests from matching this
            // key.
            String key = "k" + t[0] + "_" + System.nanoTime();
            int before = results.size();
            start(key, "secret", Integer.parseInt(t[0]));
            waitFor("the permission answer and the callback of type " + t[0], () -> {
                grantAsked();
                return results.size() == before + 1;
            });
            String uuid = AnalyAgent.getDeviceUuid(host);
            Map<String, String> device = awaitReport("appKey", key, t[1], t[2]);
            assertEquals(uuid, device.get("deviceUuid"));
            assertEquals("ch1", device.get("channel"));
            // The expected sign is the md5 hex of appKey, uuid and secret joined, for example
            // "k101_…" + uuid + "secret".
            assertEquals(Hashing.md5().hashString(key + uuid + "secret", StandardCharsets.UTF_8).toString(),
                    device.get("sign"));
            // Type 102 also sends a detail report; it is awaited before the purchase event.
            if ("102".equals(t[0])) awaitReport("appKey", key, t[1], "/mtj/index.php/detail");
            // The first argument differs from the started key, yet the event is found under the
            // started appKey with platformId "p" plus the type.
            AnalyAgent.reportPurchase("g" + t[0], "p" + t[0]);
            if (t[3] != null) {
                assertEquals("p" + t[0], awaitReport("appKey", key, t[1], t[3]).get("platformId"));
            }
        }
        // H5 has no purchase event: nothing more reached the statistics servers for its key.
        settle(300);
        // After 300 ms, no report carries type 103's platformId.
        assertTrue(reports("platformId", "p103").isEmpty());
    }

    @Test
    public void noReportIsSentBeforeTheDeviceUuidExists() {
        hostFragment();
        String key = "pre" + System.nanoTime();
        start(key, "secret", 101);
        // The permission request is still open: no device values yet, so events are dropped.
        assertEquals("", AnalyAgent.getDeviceUuid(host));
        AnalyAgent.reportPurchase(key, "early");
        AnalyAgent.reportLoginStart(key, "early");
        grantAsked();
        awaitReport("appKey", key, "tg.stats.example", "/mcv_third/index.php/device");
        AnalyAgent.reportLoginStart(key, "late");
        // Once the device report exists, a later login start reaches /start.
        awaitReport("platformId", "late", "tg.stats.example", "/mcv_third/index.php/start");
        settle(300);
        assertTrue(reports("platformId", "early").isEmpty());
    }

    @Test
    public void trackingReachesAdjustAppsFlyerAndTheStatisticsServer() {
        startGame();
        String userId = "u" + System.nanoTime();
        AnalyticsManager.getInstance().trackAccountLogin(userId, "bob");
        waitFor("the Adjust event", () -> Adjust.trackedEvents.contains("t_accountLogin {userid=" + userId + ", username=bob}"));
        waitFor("the AppsFlyer event", () -> AppsFlyerLib.trackedEvents.contains("accountLogin {af_customer_user_id=" + userId + "}"));
        Map<String, String> login = awaitReport("platformId", userId, "ocean.cps.partner.example", "/login");
        assertEquals("2", login.get("step"));
        assertEquals("a10086", login.get("gameId"));
    }

    @Test
    public void eventTokensComeFromTheAssetAndTheConversionIsRecordedOnce() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // A name missing from the asset yields null.
        assertEquals("t_paySuccess", manager.getEventToken(app, "paySuccess"));
        assertNull(manager.getEventToken(app, "noSuchEvent"));

        // Resets the static log and counter so the once-only check starts from nothing.
        AnalyticsManager.installInfoLog = "";
        AnalyticsManager.installInfoRecorded = 0;
        Map<String, String> first = new HashMap<>();
        first.put("af_status", "Organic");
        AnalyticsManager.recordInstallConversion(first);
        Map<String, String> second = new HashMap<>();
        second.put("af_status", "Non-organic");
        AnalyticsManager.recordInstallConversion(second);
        // Only the first, organic conversion is logged; the second is ignored, and the absent keys
        // print as "null".
        assertEquals("Install Type: Organic\nMedia Source: null\nInstall Time(GMT): null\n"
                + "Click Time(GMT): null\nIs First Launch: null\n", AnalyticsManager.installInfoLog);
    }
}
