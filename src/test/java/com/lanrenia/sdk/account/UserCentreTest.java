/*
 * Covers the float ball over the logged-in game and the user centre it opens. That includes
 * tourist activation, e-mail binding, password change, gift bags, help contacts with permission
 * prompts, and account switch. Tests log in as a tourist through the real screens, open the centre
 * from the ball, and act by clicking and typing, pausing 600 ms before submits to pass the pages'
 * double-click guard. Results are checked in the UI, in toasts, the clipboard and outside intents,
 * and on the SDK server itself through the repositories. Answer and UserAnswer turn repository
 * callbacks into a blocking wait.
 */
package com.lanrenia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.android.widget.FloatView;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.qsqq.GameTestBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Float ball and user centre (activate, bind e-mail, change password, gift bags, help, switch). */
public class UserCentreTest extends GameTestBase {

    @Test
    public void floatBallShowsOverTheLoggedInGameOnlyAndBackLeavesTheUserCentre() {
        logInAsTourist();
        openUserCentre();
        // Back from the centre must return to the game with no SDK screen left.
        sdkScreen().onBackPressed();
        waitFor("the game again", () -> screens.isEmpty());
        waitFor("the float ball", this::ballShown);
        // Pausing the game hides the ball; after resume it comes back only after a delay, absent
        // at once and shown 400 ms later.
        gameController.pause();
        assertEquals(View.GONE, ball().getVisibility());
        gameController.resume();
        step();
        assertFalse("shown before 400 ms", ballShown());
        settle(400);
        assertTrue(ballShown());

        // Turning to landscape moves the ball to a third of the display height, e.g. 1920 pixels
        // high gives y 640 (integer division).
        int y = position(ball()).y;
        RuntimeEnvironment.setQualifiers("land");
        gameController.configurationChange(app.getResources().getConfiguration());
        assertNotEquals(y, position(ball()).y);
        assertEquals(game.getResources().getDisplayMetrics().heightPixels / 3, position(ball()).y);

        // With this flag off, resuming no longer brings the ball back, but showFloatView and
        // hideFloatView still control it directly.
        AcehandSDK.getInstance().setShowSDKIconAfterLogined(false);
        gameController.pause().resume();
        settle(500);
        assertFalse(ballShown());
        AcehandSDK.getInstance().showFloatView(game);
        settle(500);
        assertTrue(ballShown());
        AcehandSDK.getInstance().hideFloatView(game);
        assertFalse(ballShown());
        // Destroying the game removes the ball from its window manager, so ball() finds nothing.
        gameController.pause().stop().destroy();
        assertNull(ball());
    }

    @Test
    public void activateMakesTheTouristAnAccountThatLogsIn() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_active);
        page("ActiveFragment");
        String name = "act" + System.nanoTime();
        type(R.id.acehand_et_account, name);
        type(R.id.acehand_et_password, "secret1");
        type(R.id.acehand_et_confirm, "secret1");
        submit(R.id.acehand_btn_submit);
        // The centre must show the new account name, in the bracketed form texts returns.
        waitFor("the user centre with the account name", () -> showing("PersonalFragment")
                && ("[" + name + "]").equals(texts(top().findViewById(R.id.acehand_tv_name))));
        // The activate button is hidden once the account is no longer a tourist.
        assertEquals(View.GONE, top().findViewById(R.id.acehand_btn_active).getVisibility());
        // Logs in on the server with the new name; serverLogin returns null when refused, which
        // would throw here.
        assertFalse(serverLogin(name, "secret1").isTourist());
    }

    @Test
    public void bindEmailTakesTheMailedCode() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_bind_email);
        page("BindEmailFragment");
        String email = "bind" + System.nanoTime() + "@mail.example";
        type(R.id.acehand_et_email, email);
        submit(R.id.acehand_btn_send_code);
        // Polls until the server has issued a code to this address.
        waitFor("the mailed code", () -> server.lastCodeFor(email) != null);
        type(R.id.acehand_et_code, server.lastCodeFor(email));
        submit(R.id.acehand_btn_submit);
        waitFor("the user centre again", () -> showing("PersonalFragment") && !showing("BindEmailFragment"));
        // The server keeps the address for this account: a reset code may be sent to it.
        Answer<EmptyInfo> reset = new Answer<>();
        RepositoryProvider.provideVerifyRepository(app).sendEmailCode(user().getUserName(), email, "reset", reset);
        // "ok" means the server accepted a reset code for the bound address.
        assertEquals("ok", reset.await());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() {
        logInAsTourist();
        String name = "pwd" + System.nanoTime();
        // Gives the tourist the known password first1 through the repository, so the page test can
        // start from it.
        Answer<UserInfo> activated = new Answer<>();
        RepositoryProvider.provideUserRepository(app).activate(name, "first1", activated);
        assertEquals("ok", activated.await());
        openUserCentre();
        click(R.id.acehand_btn_change_pwd);
        page("ChangePwdFragment");
        type(R.id.acehand_et_old_password, "wrong1");
        type(R.id.acehand_et_password, "second2");
        type(R.id.acehand_et_confirm, "second2");
        // A wrong old password is refused and the page stays open, so only the old password needs
        // retyping.
        submitForTip(R.id.acehand_btn_submit, "wrong password");
        type(R.id.acehand_et_old_password, "first1");
        submit(R.id.acehand_btn_submit);
        waitFor("the user centre again", () -> showing("PersonalFragment") && !showing("ChangePwdFragment"));
        // The old password no longer logs in, which serverLogin reports as null.
        assertNull(serverLogin(name, "first1"));
        assertEquals(name, serverLogin(name, "second2").getUserName());
    }

    @Test
    public void giftBagIsReceivedOnceItsCodeCopiedAndCloseEndsTheScreen() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_giftbag);
        page("GiftbagFragment");
        // The server offers two gift bags; the wait ends once both rows are in the list.
        waitFor("the server's gift bags", () -> giftList().getChildCount() == 2);
        // Checked again after returning from the detail page, so the back navigation must not add
        // a second view to the action bar container.
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.acehand_actionbar_fl_container)).getChildCount());
        giftList().getChildAt(0).findViewById(R.id.acehand_btn_operate).performClick();
        page("GiftFragment");
        waitFor("the detail", () -> texts(top().findViewById(R.id.acehand_tv_content)).contains("Welcome pack"));
        click(R.id.acehand_btn_operate);
        // The card code is 12 characters from A-Z and 2-9, shown in brackets by texts.
        waitFor("the server's card code", () -> texts(top().findViewById(R.id.acehand_tv_cardid)).matches("\\[[A-Z2-9]{12}\\]"));
        click(R.id.acehand_actionbar_ib_back);

        page("GiftbagFragment");
        // Once received, the bag's button reads Copy and copies the code instead of opening the
        // detail.
        waitFor("the opened bag", () -> texts(giftList().getChildAt(0)).contains("[Copy]"));
        giftList().getChildAt(0).findViewById(R.id.acehand_btn_operate).performClick();
        assertTrue(clipboard().matches("[A-Z2-9]{12}"));
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.acehand_actionbar_fl_container)).getChildCount());
        // Close ends the whole SDK screen, not just the current page.
        click(R.id.acehand_ib_close);
        waitFor("the game again", () -> screens.isEmpty());
    }

    @Test
    public void helpShowsTheServersContactsCopiesThemAndAsksBeforeCallingOrSaving() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_help);
        page("HelpFragment");
        // The contacts come from the server, so the wait lasts until they are shown.
        waitFor("the help info", () -> texts(top().findViewById(R.id.acehand_tv_qq)).contains("800100200"));
        click(R.id.acehand_ll_qq);
        assertEquals("800100200", clipboard());
        click(R.id.acehand_ll_qqgroup);
        assertEquals("300400500", clipboard());
        click(R.id.acehand_ll_wechat);
        assertEquals("qsqq_service", clipboard());

        // With automatic grants off the permission request stays pending, so the call can only
        // happen after grantAsTheSystem.
        grantPermissions = false; // answered below, as the system does
        click(R.id.acehand_ll_call);
        dialog().findViewById(R.id.acehand_btn_ok).performClick();
        settle(100);
        // Confirming alone makes no call while the permission is pending.
        assertNull(call());
        grantAsTheSystem(Manifest.permission.CALL_PHONE);
        waitFor("the call", () -> call() != null);
        assertEquals("tel:+1 555 0100", call().getData().toString());

        top().findViewById(R.id.acehand_img_qrcode).performLongClick();
        step();
        dialog().findViewById(R.id.acehand_btn_ok).performClick();
        settle(100);
        // The latest toast is still the copy message, so nothing was saved before the permission
        // is granted.
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        grantAsTheSystem(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Polls for the save toast by a substring, then checks its exact text.
        waitFor("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("icture"));
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one picture must land in the public Pictures directory.
        assertEquals(1, saved.length);
    }

    @Test
    public void switchAccountLogsOutAsMainSwitchDoes() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_switch);
        waitFor("the logout in Lua", () -> luaGot("nativeLogout"));
        waitFor("the game again", () -> screens.isEmpty());
        settle(600);
        // After the switch the ball is gone, since nobody is logged in.
        assertFalse(ballShown());
        UserSystemManager.singleton.mainLogin();
        // The next login asks again from the choose page.
        page("CateoptFragment");
    }

    @Test
    public void pagesRefuseIncompleteOrWrongInput() {
        logInAsTourist();
        openUserCentre();
        click(R.id.acehand_btn_active);
        page("ActiveFragment");
        submitForTip(R.id.acehand_btn_submit, "Please enter your account name");
        type(R.id.acehand_et_account, "demo");
        submitForTip(R.id.acehand_btn_submit, "Please enter the password");
        type(R.id.acehand_et_password, "secret1");
        type(R.id.acehand_et_confirm, "secret2");
        submitForTip(R.id.acehand_btn_submit, "The passwords do not match");
        type(R.id.acehand_et_confirm, "secret1");
        // demo is taken, so activation is refused and the stored user stays a tourist.
        submitForTip(R.id.acehand_btn_submit, "name taken");
        assertTrue(user().isTourist());

        click(R.id.acehand_actionbar_ib_back);
        page("PersonalFragment");
        // submit rather than click, so the guard does not swallow the click that follows the back
        // navigation.
        submit(R.id.acehand_btn_bind_email);
        page("BindEmailFragment");
        submitForTip(R.id.acehand_btn_send_code, "Please enter your e-mail address");
        // A fresh address nobody has bound, so the code 000000 below must be wrong.
        type(R.id.acehand_et_email, "wrong" + System.nanoTime() + "@mail.example");
        submitForTip(R.id.acehand_btn_submit, "Please enter the verification code");
        type(R.id.acehand_et_code, "000000");
        submitForTip(R.id.acehand_btn_submit, "wrong code");

        click(R.id.acehand_actionbar_ib_back);
        page("PersonalFragment");
        submit(R.id.acehand_btn_change_pwd);
        page("ChangePwdFragment");
        // An empty old password is refused with the password prompt.
        submitForTip(R.id.acehand_btn_submit, "Please enter the password");
        type(R.id.acehand_et_old_password, "old1");
        type(R.id.acehand_et_password, "new1");
        type(R.id.acehand_et_confirm, "new2");
        submitForTip(R.id.acehand_btn_submit, "The passwords do not match");
    }

    // ---- helpers

    /** mainLogin, the choose page, "play as guest"; returns with the game on top again. */
    private void logInAsTourist() {
        startGame();
        UserSystemManager.singleton.mainLogin();
        page("CateoptFragment");
        click(R.id.acehand_btn_guest);
        waitFor("the game login in Lua", () -> luaGot("nativeLogin"));
        // Waits for the login screen to close, leaving the game on top.
        waitFor("the game on top", () -> screens.isEmpty());
    }

    private void openUserCentre() {
        // The ball appears only after a delay, so it is waited for before clicking.
        waitFor("the float ball", this::ballShown);
        ball().performClick();
        page("PersonalFragment");
        // Lets the pages' double-click guard pass before the test's first click.
        settle(600);
    }

    /** A click past the pages' 500 ms double-click guard. */
    private void submit(int button) {
        settle(600);
        click(button);
    }

    private void submitForTip(int button, String tip) {
        submit(button);
        waitFor("the tip \"" + tip + "\"", () -> ("[" + tip + "]").equals(lastToast()));
    }

    /**
     * Answers the pending permission request "granted" through Activity.dispatchActivityResult, as
     * the system does (the base's direct onRequestPermissionsResult leaves the activity refusing any
     * later request).
     */
    private void grantAsTheSystem(String permission) {
        // The activity's last permission request must have included this permission before it is
        // granted.
        assertTrue(Arrays.asList(shadowOf(top()).getLastRequestedPermission().requestedPermissions).contains(permission));
        grantRequestedPermissions();
        step();
    }

    private Intent call() {
        // The first ACTION_CALL among the outside intents, or null when no call was started.
        return outsideIntents.stream().filter(i -> Intent.ACTION_CALL.equals(i.getAction())).findFirst().orElse(null);
    }

    private FloatView ball() {
        // The ball is added to the game's window manager, so it is found among the views the
        // shadow records there.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        return (FloatView) wm.getViews().stream().filter(v -> v instanceof FloatView).findFirst().orElse(null);
    }

    private boolean ballShown() {
        return ball() != null && ball().getVisibility() == View.VISIBLE;
    }

    private static WindowManager.LayoutParams position(View v) {
        // Views added through the window manager carry WindowManager.LayoutParams, whose x and y
        // give the ball's position.
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private ListView giftList() {
        return (ListView) top().findViewById(R.id.acehand_lv_container);
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the clip's first item; an empty clipboard makes this throw.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The user the app has stored. */
    private UserInfo user() {
        // data is read right after loadUserInfo without waiting, so this relies on the callback
        // answering before the call returns.
        UserAnswer user = new UserAnswer();
        RepositoryProvider.provideUserRepository(app).loadUserInfo(user);
        return user.data;
    }

    /** Logs in on the SDK server through the app's repository; null when refused. */
    private UserInfo serverLogin(String name, String password) {
        UserAnswer user = new UserAnswer();
        new UserRepository(app).login(name, password, user);
        // A refusal sets only result, so data stays null and null is returned.
        user.await();
        return user.data;
    }

    /** A repository answer: "ok" or the server's message, and the data. */
    private class Answer<T> implements DataCallback.Callback<T> {
        /**
         * volatile so values written by the callback's thread are seen by the polling test; a null
         * result means no answer yet.
         */
        volatile String result;
        volatile T data;

        @Override
        public void onDataLoaded(String message, T value) {
            data = value;
            // data is written before result, so once await sees result set, data is already in
            // place.
            result = "ok";
        }

        @Override
        public void onDataNotAvailable(int code, String message) {
            result = message;
        }

        String await() {
            waitFor("the server's answer", () -> result != null);
            return result;
        }
    }

    /**
     * Adds the UserInfoCallback type that loadUserInfo and login expect, keeping Answer's
     * behaviour.
     */
    private class UserAnswer extends Answer<UserInfo> implements DataCallback.UserInfoCallback {
    }

}
