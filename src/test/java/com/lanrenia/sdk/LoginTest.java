/*
 * Drives the SDK's login screens through the game's mainLogin and mainSwitch, clicking and typing
 * as a player would. Each login is checked where it lands: the nativeLogin call to Lua, the SDK's
 * login flags, the saved session and the server's login report. tap waits past the click debounce
 * before each click, and waitForTip compares against the latest toast. Some tests prepare server
 * state straight through the repositories with the blocking await helper, such as an account with
 * a bound e-mail. loggedIn is the shared check that a login finished, and it returns the JSON Lua
 * received.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanrenia.sdk.ag.StringUtils;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.api.LogoutNotifier;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;
import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.qsqq.GameTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;

/** Login (tourist, account, register, forgotten password, welcome back) and switch account. */
public class LoginTest extends GameTestBase {

    @Test
    public void touristPlaysAtOnce() throws Exception {
        openLogin("CateoptFragment");
        tap(R.id.acehand_btn_guest);
        // A tourist login produces a generated user name beginning with "guest".
        assertTrue(loggedIn().getString("userName").startsWith("guest"));
    }

    @Test
    public void accountLogsInWithNameAndPasswordAndBackKeepsTheLoginScreen() throws Exception {
        openLogin("CateoptFragment");
        // Back on the choose page must not close the login screen, since the game needs a login to
        // continue.
        sdkScreen().onBackPressed();
        step();
        assertTrue(showing("CateoptFragment"));
        tap(R.id.acehand_btn_login);
        page("LoginFragment");
        // The server is expected to already hold the account demo with password demo1234.
        type(R.id.acehand_et_account, "demo");
        type(R.id.acehand_et_password, "demo1234");
        tap(R.id.acehand_btn_login);
        assertEquals("demo", loggedIn().getString("userName"));
    }

    @Test
    public void registerShowsTheTermsAndLogsInTheNewAccount() throws Exception {
        // A nanoTime suffix keeps each run's new account unique on a server that keeps earlier
        // accounts.
        String name = "reg" + System.nanoTime();
        openLogin("CateoptFragment");
        tap(R.id.acehand_btn_register);
        page("RegisterFragment");
        tap(R.id.acehand_tv_terms);
        page("BrowserFragment");
        // Takes the URL the terms WebView last loaded and fetches it over HTTP, so the link must
        // reach a live page answering 200.
        String terms = shadowOf((WebView) top().findViewById(R.id.acehand_webview)).getLastLoadedUrl();
        assertEquals(200, ((HttpURLConnection) new URL(terms).openConnection()).getResponseCode());
        tap(R.id.acehand_ib_close);
        page("RegisterFragment");
        type(R.id.acehand_et_account, name);
        type(R.id.acehand_et_password, "secret1");
        type(R.id.acehand_et_confirm, "secret1");
        tap(R.id.acehand_btn_register);
        assertEquals(name, loggedIn().getString("userName"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        startGame();
        // An account with a bound e-mail, saved on this device (as the account center leaves it).
        String name = "fgt" + System.nanoTime(), email = name + "@mail.example";
        UserRepository users = RepositoryProvider.provideUserRepository(app);
        // Order matters: the account must exist before a bind code is sent for it, and bindEmail
        // takes the newest code the server issued for that address.
        this.<UserInfo>await("register", cb -> users.register(name, "first1", cb));
        this.<EmptyInfo>await("the bind code", cb ->
                RepositoryProvider.provideVerifyRepository(app).sendEmailCode(name, email, "bind", cb));
        this.<UserInfo>await("the bound e-mail", cb -> users.bindEmail(email, server.lastCodeFor(email), cb));

        // With this account saved on the device, login opens on FastInFragment; switch leads to
        // the ordinary login page.
        UserSystemManager.singleton.mainLogin();
        page("FastInFragment");
        tap(R.id.acehand_btn_switch);
        page("LoginFragment");
        type(R.id.acehand_et_account, name);
        tap(R.id.acehand_tv_forgot);
        page("ForgotPwdFragment");
        type(R.id.acehand_et_email, email);
        tap(R.id.acehand_btn_send_code);
        waitForTip("The verification code has been sent to your e-mail");
        // lastCodeFor returns the newest code for the address, now the reset code rather than the
        // earlier bind code.
        type(R.id.acehand_et_code, server.lastCodeFor(email));
        type(R.id.acehand_et_password, "second2");
        tap(R.id.acehand_btn_submit);
        waitForTip("Password reset, please log in");
        // Back on the login page only the password is retyped, so the account name typed before
        // the reset must have been kept.
        page("LoginFragment");
        type(R.id.acehand_et_password, "second2");
        tap(R.id.acehand_btn_login);
        assertEquals(name, loggedIn().getString("userName"));
    }

    @Test
    public void welcomeBackLogsInWithTheSavedSession() throws Exception {
        openLogin("CateoptFragment");
        tap(R.id.acehand_btn_guest);
        // The uid is kept to prove that the second login reuses this same account.
        String uid = loggedIn().getString("uid");

        // The game restarts: only the saved session is left.
        AcehandSDK.isLoginSuccess = false;
        RepositoryProvider.clear();
        // Clearing the recorded Lua calls makes loggedIn see only the nativeLogin of the second
        // login.
        LuaJavaDelegate.calls.clear();
        settle(600);
        UserSystemManager.singleton.mainLogin();
        page("FastInFragment");
        // The welcome text names the guest account from the first login; texts gives the view's
        // text in square brackets.
        assertTrue(texts(top().findViewById(R.id.acehand_tv_welcome)).startsWith("[Welcome back, guest"));
        tap(R.id.acehand_btn_enter);
        // The same uid shows the saved session was reused and no new guest was created.
        assertEquals(uid, loggedIn().getString("uid"));
    }

    @Test
    public void switchLogsOutAndTheNextLoginAsksAgain() throws Exception {
        startGame();
        LogoutNotifier game = AcehandNotifier.getInstance().getLogoutNotifier();
        List<String> failures = new ArrayList<>();
        // Records each failure code and forwards both outcomes to the game's notifier, so the game
        // behaves as usual.
        AcehandNotifier.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                game.onSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                failures.add(code);
                game.onFailed(code, msg);
            }
        });
        UserSystemManager.singleton.mainSwitch();
        settle(600);
        // With nobody logged in, switch must fail with the code "Not logged in" and tell Lua
        // nothing.
        assertEquals("[Not logged in]", failures.toString());
        assertFalse(luaGot("nativeLogout"));

        UserSystemManager.singleton.mainLogin();
        page("CateoptFragment");
        tap(R.id.acehand_btn_guest);
        loggedIn();
        // After a real login the switch logs out and clears the saved session, so the next login
        // shows the choose page instead of the welcome back page.
        UserSystemManager.singleton.mainSwitch();
        waitFor("the logout in Lua", () -> luaGot("nativeLogout"));
        assertFalse(StringUtils.isLoggedIn(app));
        settle(600);
        UserSystemManager.singleton.mainLogin();
        page("CateoptFragment");
    }

    @Test
    public void mistakesShowTheirMessageAndLeaveThePageOpen() throws Exception {
        openLogin("CateoptFragment");
        tap(R.id.acehand_btn_register);
        page("RegisterFragment");
        // demo is already taken on the server, so registering it must be refused with "name
        // taken".
        type(R.id.acehand_et_account, "demo");
        type(R.id.acehand_et_password, "secret1");
        type(R.id.acehand_et_confirm, "secret1");
        tap(R.id.acehand_btn_register);
        waitForTip("name taken");
        assertTrue(showing("RegisterFragment"));

        tap(R.id.acehand_actionbar_ib_back);
        page("CateoptFragment");
        tap(R.id.acehand_btn_login);
        page("LoginFragment");
        // Submitting with empty fields is refused with a prompt for the account name.
        tap(R.id.acehand_btn_login);
        waitForTip("Please enter your account name");
        type(R.id.acehand_et_account, "demo");
        type(R.id.acehand_et_password, "not-the-password");
        tap(R.id.acehand_btn_login);
        waitForTip("wrong name or password");
        assertTrue(showing("LoginFragment"));

        tap(R.id.acehand_tv_forgot);
        page("ForgotPwdFragment");
        type(R.id.acehand_et_email, "demo@mail.example");
        tap(R.id.acehand_btn_send_code);
        waitForTip("The verification code has been sent to your e-mail");
        type(R.id.acehand_et_code, "12345"); // a sent code has six digits
        type(R.id.acehand_et_password, "demo1234");
        tap(R.id.acehand_btn_submit);
        waitForTip("wrong code");
        assertTrue(showing("ForgotPwdFragment"));
        // After all these mistakes no login may have happened, either in Lua or in the SDK.
        assertFalse(luaGot("nativeLogin"));
        assertFalse(AcehandSDK.isLoginSuccess);
    }

    private void openLogin(String firstPage) {
        startGame();
        UserSystemManager.singleton.mainLogin();
        page(firstPage);
    }

    /** A click after the debounce time of the previous one. */
    private void tap(int id) {
        // 600 ms is longer than the pages' debounce, so the click that follows is not ignored.
        settle(600);
        click(id);
    }

    private void waitForTip(String text) {
        // The expected text is wrapped in square brackets, the form lastToast returns.
        waitFor("the tip \"" + text + "\"", () -> ("[" + text + "]").equals(lastToast()));
    }

    /** The login reached Lua with the game server's yes; the SDK kept the session and tracked it. */
    private JSONObject loggedIn() throws Exception {
        waitFor("the login in Lua", () -> luaGot("nativeLogin"));
        // Takes the last recorded Lua call as the login and parses the JSON after the
        // "nativeLogin:" prefix; any later Lua call would break this.
        String call = LuaJavaDelegate.calls.get(LuaJavaDelegate.calls.size() - 1);
        JSONObject answer = new JSONObject(call.substring("nativeLogin:".length()));
        // Code 0 means the game server accepted the login; the whole call is the failure message,
        // so the payload shows when it fails.
        assertEquals(call, 0, answer.getInt("code"));
        waitFor("the login screen to close", () -> screens.isEmpty());
        assertTrue(AcehandSDK.isLoginSuccess);
        assertTrue(StringUtils.isLoggedIn(app));
        String uid = answer.getString("uid");
        // Waits for a server report whose platformId equals this uid, i.e. the SDK tracked this
        // very login.
        waitFor("the login report", () -> {
            for (Map<String, String> r : server.reports()) {
                if (uid.equals(r.get("platformId"))) return true;
            }
            return false;
        });
        return answer;
    }

    /**
     * Blocks until the repository call answers; an error fails the test at once with the step's
     * name and the server's message.
     */
    private <T> void await(String what, Consumer<DataCallback.Callback<T>> call) {
        boolean[] done = {false};
        call.accept(new DataCallback.Callback<T>() {
            @Override
            public void onDataLoaded(String message, T data) {
                done[0] = true;
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                fail(what + ": " + message);
            }
        });
        waitFor(what, () -> done[0]);
    }
}
