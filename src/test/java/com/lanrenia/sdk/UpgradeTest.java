/*
 * Checks the SDK's update check from start to finish. Covered are the tip when the installed
 * version is newest, the upgrade dialog offered at init and on checkUpdate, and the APK download
 * into external storage. It also covers the install intent through a FileProvider content URI, and
 * closing the screen when storage is missing or the download fails. publishNewer publishes version
 * 20180814 on the game's channel and remembers that channel, so @After can republish 20180813
 * "1.0.3" as the newest. A test that publishes nothing leaves channel null and skips that restore.
 * Dialogs and outside intents are read from what the base class records.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.dialog.ProgressDialog;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.dialog.UpgradeDialog;
import com.syririx.qsqq.GameTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** SDK check update (upgrade dialog, APK download, install). */
public class UpgradeTest extends GameTestBase {
    private String channel;

    /** The player's device has its storage mounted (Robolectric's default is "removed"). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The newest version on the server is again the installed one, so later inits show no dialog. */
    @After
    public void restoreNewestVersion() {
        // An empty file is enough: only the version record matters for the next init.
        if (channel != null) server.publishVersion(channel, 20180813, "1.0.3", new byte[0]);
    }

    @Test
    public void latestVersionShowsTheTipAndOkClosesTheScreen() {
        startGame();
        AcehandSDK.getInstance().checkUpdate(game);
        page("InitFragment");
        TipsDialog tip = waitForDialog(TipsDialog.class);
        assertTrue(texts(tip.getWindow().getDecorView()).contains("This is the latest version"));
        clickIn(tip, R.id.acehand_btn_ok);
        waitFor("the update screen to close", () -> sdkScreen() == null);
        assertNull(installer());
    }

    @Test
    public void newerVersionIsOfferedAtInitAndDownloadedAndInstalledOnCheckUpdate() throws Exception {
        // 300 KiB of random bytes from the fixed seed 7, so the content repeats between runs; the
        // dialog is expected to show the size as "300".
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        publishNewer(apk);

        // The normal init offers it too; cancelling lets the init finish.
        launchGame();
        UpgradeDialog offered = waitForDialog(UpgradeDialog.class);
        clickIn(offered, R.id.acehand_btn_cancel);
        // Cancelling the offered upgrade must still let the SDK finish its init.
        waitFor("the SDK init", this::isSdkInited);
        assertNull(installer());

        settle(600);
        AcehandSDK.getInstance().checkUpdate(game);
        UpgradeDialog upgrade = waitForDialog(UpgradeDialog.class);
        String shown = texts(upgrade.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1.0.4") && shown.contains("300") && shown.contains("Version 1.0.4 (20180814)"));
        // A visible cancel button means this upgrade can be declined.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.acehand_btn_cancel).getVisibility());
        clickIn(upgrade, R.id.acehand_btn_ok);

        waitFor("the installer", () -> installer() != null);
        // The download is saved as "qsqq-" plus the version code, here qsqq-20180814.apk, and must
        // hold exactly the published bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "qsqq-20180814.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The APK is shared through a content URI under the package's fileprovider authority, not
        // as a file URI.
        assertEquals("com.syririx.qsqq.fileprovider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/qsqq-20180814.apk"));
        // Without the read grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Back from the installer (install or not), the update screen closes.
        shadowOf(sdkScreen()).receiveResult(install, Activity.RESULT_CANCELED, null);
        waitFor("the update screen to close", () -> sdkScreen() == null);
        boolean progressShown = false;
        // getShownDialogs keeps every dialog ever shown, so the closed progress dialog is still
        // found.
        for (Dialog d : ShadowDialog.getShownDialogs()) progressShown |= d instanceof ProgressDialog;
        assertTrue("the download progress was shown", progressShown);
    }

    @Test
    public void noStorageOrAFailedDownloadClosesTheScreenWithoutInstalling() {
        startGame();
        publishNewer(new byte[0]); // the server has no file for it: the download answers 404
        // With storage unmounted the first attempt stops before downloading and shows the
        // no-storage tip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AcehandSDK.getInstance().checkUpdate(game);
        clickIn(waitForDialog(UpgradeDialog.class), R.id.acehand_btn_ok);
        TipsDialog tip = waitForDialog(TipsDialog.class);
        assertTrue(texts(tip.getWindow().getDecorView()).contains("No storage media available"));
        clickIn(tip, R.id.acehand_btn_ok);
        waitFor("the update screen to close", () -> sdkScreen() == null);

        // The second attempt has storage, so the download starts, gets the 404 and must close the
        // screen without installing or leaving a dialog open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settle(600);
        AcehandSDK.getInstance().checkUpdate(game);
        clickIn(waitForDialog(UpgradeDialog.class), R.id.acehand_btn_ok);
        waitFor("the update screen to close after the failed download", () -> sdkScreen() == null);
        assertNull(installer());
        assertFalse(dialog().isShowing());
    }

    private void publishNewer(byte[] apk) {
        channel = AcehandSDK.getInstance().getChannelID(app);
        assertNotNull(channel);
        server.publishVersion(channel, 20180814, "1.0.4", apk);
    }

    /** The installer's intent (permission requests also show among the outside intents). */
    private Intent installer() {
        // Only ACTION_VIEW counts as the installer, and the first such intent is returned; null
        // means no install was started.
        for (Intent i : outsideIntents) if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        return null;
    }

    private <T extends Dialog> T waitForDialog(Class<T> type) {
        // Waits until the current dialog is both of the wanted type and showing, then returns it
        // cast.
        waitFor("a showing " + type.getSimpleName(),
                () -> type.isInstance(dialog()) && dialog().isShowing());
        return type.cast(dialog());
    }

    private void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        // step runs the work the click posted, so the next check sees its effect.
        step();
    }
}
