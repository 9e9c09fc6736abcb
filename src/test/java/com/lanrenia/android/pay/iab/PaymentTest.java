/*
 * Exercises in-game purchases end to end: Lua's mainPurchase JSON goes through the SDK payment
 * screen, the billing helper and the order server. Results are checked at four points: the game's
 * PayNotifier, the server's order records, Adjust events and the calls that reach Lua. Tests
 * choose the store outcome through IabHelper's static paid flag and owned list, and @After puts
 * both back after every test. A lifecycle callback collects each screen opened with the
 * PayFragment tag, so tests can wait for it to close. Helpers create and verify orders straight
 * through the repository and block until the asynchronous answer arrives.
 */
package com.lanrenia.android.pay.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.api.PayNotifier;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSDK;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UpgradeCallbacks;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util.PreferenceHelper;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.qsqq.GameTestBase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Purchase from Lua's mainPurchase through the SDK's payment screen and the billing stand-in. */
public class PaymentTest extends GameTestBase {

    /**
     * Checked against the order it produces: the paid test expects cpOrderId to begin "7_p42_"
     * (serverID, then playerID) and roleId to be r9 from userData.m_id.
     */
    private static final String PAY = "{\"payNum\":\"6\",\"storeID\":\"gold60\",\"serverID\":\"7\","
            + "\"serverName\":\"S7\",\"playerID\":\"p42\",\"name\":\"60 Gold\",\"userData\":{\"m_id\":\"r9\","
            + "\"m_name\":\"Hero\",\"m_level\":12,\"m_vipLev\":2,\"m_gold\":\"300\",\"corps\":\"Lions\"}}";

    /**
     * The productId the server's orders must carry for storeID gold60; it also labels the leftover
     * purchase and the saved sku in the owned-purchase test.
     */
    private static final String PRODUCT = "com.syririx.qsqq.gold60";

    /** What the game's PayNotifier was told: "success", "failed:<msg>" or "cancel". */
    private final List<String> payResults = new ArrayList<>();
    /** Payment screens opened (SDKActivity with the PayFragment page). */
    private final List<Activity> payScreens = new ArrayList<>();

    /**
     * Registered before each test body, so screens created during the test are caught; the dynamic
     * proxy implements the whole callbacks interface, and only onActivityCreated does anything.
     */
    @Before
    public void watchPaymentScreens() {
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    // Filters on the child fragment tag in the launching intent, so login and
                    // other SDK pages are not counted as payment screens.
                    if ("onActivityCreated".equals(method.getName()) && "PayFragment".equals(
                            ((Activity) args[0]).getIntent().getStringExtra("KEY_CHILD_FRAGMENT_TAG"))) {
                        payScreens.add((Activity) args[0]);
                    }
                    // Every lifecycle callback returns void, so null is the answer for each
                    // method, including the ignored ones.
                    return null;
                }));
    }

    /**
     * paid and owned are static and outlive the test instance; without this reset a paid store or
     * a leftover purchase would change the next test's outcome.
     */
    @After
    public void storeBackToUnpaid() {
        IabHelper.paid = false;
        IabHelper.owned.clear();
    }

    @Test
    public void unpaidPurchaseFailsWithTheStoreMessageAndClosesTheScreen() {
        logIn();
        // Counted before the purchase so the test can prove exactly one order was created even
        // though the store refused.
        int ordersBefore = server.orders().size();
        UserSystemManager.singleton.mainPurchase(PAY);
        waitFor("the pay result", () -> !payResults.isEmpty());
        // The store's own failure text arrives unchanged as errMsg, recorded by watchPayResults as
        // "failed:" plus that text.
        assertEquals("failed:Billing unavailable: no store on this device", payResults.get(0));
        waitFor("the payment screen to close", () -> payScreens.get(0).isDestroyed());

        Map<String, String> order = lastOrder();
        assertEquals(ordersBefore + 1, server.orders().size());
        assertEquals(PRODUCT, order.get("productId"));
        // The order exists on the server but was never verified, since no purchase was made.
        assertEquals("false", order.get("verified"));
        // Leaves time for a late nativePay to arrive, so its absence below means something.
        settle(300);
        assertFalse(luaGot("nativePay"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReachesLua() {
        logIn();
        // With paid set the store completes the purchase, so the flow continues to the server's
        // verify and then to consuming it.
        IabHelper.paid = true;
        UserSystemManager.singleton.mainPurchase(PAY);
        waitFor("the purchase in Lua", () -> luaGot("nativePay:{\"result\":\"success\"}"));
        assertEquals("success", payResults.get(0));
        waitFor("the payment screen to close", () -> payScreens.get(0).isDestroyed());

        Map<String, String> order = lastOrder();
        assertEquals("true", order.get("verified"));
        // Amount and currency are read from the server's order record and joined, e.g. "0.99" and
        // "USD" give "0.99 USD".
        assertEquals("0.99 USD", order.get("amount") + " " + order.get("currency"));
        assertEquals("r9", order.get("roleId"));
        assertTrue(order.get("cpOrderId").startsWith("7_p42_"));
        // An empty owned list shows the purchase was consumed after the server verified it.
        assertTrue(IabHelper.owned.isEmpty());
        // The paySuccess event must carry this order's server id; tracked matches the token
        // followed by a space and then any substring.
        waitFor("the paySuccess event", () -> tracked("t_paySuccess", order.get("orderId")));
        waitFor("the role report", () -> tracked("t_gameRole", "role_id=r9"));
    }

    @Test
    public void purchaseWithoutLoginFailsAtOnceWithoutAScreen() {
        // startGame alone leaves nobody logged in, and since logIn is skipped its watchPayResults
        // call must be made here.
        startGame();
        watchPayResults();
        UserSystemManager.singleton.mainPurchase(PAY);
        waitFor("the pay result", () -> !payResults.isEmpty());
        assertEquals("failed:" + app.getString(R.string.acehand_not_login), payResults.get(0));
        settle(300);
        // No payment screen at all: the missing login is refused before any screen is created.
        assertTrue(payScreens.isEmpty());
        assertFalse(luaGot("nativePay"));
    }

    @Test
    public void paymentFromTheApplicationContextOpensItsScreenInANewTask() {
        logIn();
        OrderInfo order = new OrderInfo();
        order.setProductID(PRODUCT);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("7");
        role.setGameRoleID("r9");
        // The Application is passed instead of an Activity; starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which the assertion below checks
        // the SDK added.
        AcehandSDK.getInstance().payment(app, order, role);
        waitFor("the payment screen", () -> !payScreens.isEmpty());
        assertTrue((payScreens.get(0).getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void ownedPurchaseIsVerifiedAndConsumedBeforeTheNewOrder() {
        logIn();
        // An earlier purchase was paid but its verify never reached the server.
        String earlier = createOrder();
        // The leftover purchase is owned in the store and its sku and order id are saved in
        // preferences under the keys the SDK uses.
        IabHelper.owned.add(new Purchase(app.getPackageName(), PRODUCT, earlier));
        PreferenceHelper.putString(app, "com.google.sdk.sku", PRODUCT);
        PreferenceHelper.putString(app, "com.google.sdk.orderId", earlier);
        IabHelper.paid = true;
        UserSystemManager.singleton.mainPurchase(PAY);
        waitFor("the purchase in Lua", () -> luaGot("nativePay"));

        // The earlier order must now be verified on the server as well as the new one.
        assertEquals("true", server.orders().stream().filter(o -> o.get("orderId").equals(earlier))
                .findFirst().get().get("verified"));
        Map<String, String> order = lastOrder();
        assertEquals("true", order.get("verified"));
        assertEquals("0.99", order.get("amount"));
        assertTrue(IabHelper.owned.isEmpty());
        // Exactly one result: settling the leftover purchase reports nothing to the game, only the
        // new purchase does.
        assertEquals(Arrays.asList("success"), payResults);
    }

    @Test
    public void serverRefusesAWrongSignatureASecondVerifyAndAnUnknownOrder() {
        logIn();
        String orderId = createOrder();
        Purchase purchase = new Purchase(app.getPackageName(), PRODUCT, orderId);
        // Built from the same fields, other still carries a different signature, which the first
        // assertion relies on.
        Purchase other = new Purchase(app.getPackageName(), PRODUCT, orderId);

        // Order matters: the wrong-signature attempt comes first while the order is unverified,
        // then a correct verify succeeds and a repeat is refused as already verified.
        assertEquals("23 purchase signature does not match",
                verify(orderId, purchase.getOriginalJson(), other.getSignature()));
        assertTrue(verify(orderId, purchase) instanceof EmptyInfo);
        assertEquals("21 order already verified", verify(orderId, purchase));
        // The nanoTime suffix gives an order id that no earlier test could have created.
        assertEquals("20 unknown order", verify("nope" + System.nanoTime(), purchase));
    }

    /** The real login: the choose page, play as tourist, then the game's login check answers Lua. */
    private void logIn() {
        startGame();
        UserSystemManager.singleton.mainLogin();
        page("CateoptFragment");
        click(R.id.acehand_btn_guest);
        waitFor("the login in Lua", () -> luaGot("nativeLogin"));
        // Waits until no SDK screen is left, so the purchase starts from the game.
        waitFor("the login screen to close", () -> sdkScreen() == null);
        watchPayResults();
        // Lets the login's follow-up work finish before a purchase is started.
        settle(600);
    }

    /** Wraps the game's PayNotifier (which still runs) to see what it was told. */
    private void watchPayResults() {
        // Each callback forwards to the game's notifier first, so Lua still gets nativePay, then
        // records the outcome.
        final PayNotifier game = AcehandNotifier.getInstance().getPayNotifier();
        AcehandNotifier.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                game.onSuccess(orderInfo);
                payResults.add("success");
            }

            @Override
            public void onCancel(OrderInfo orderInfo) {
                game.onCancel(orderInfo);
                payResults.add("cancel");
            }

            @Override
            public void onFailed(OrderInfo orderInfo, String errMsg, String errSubMsg) {
                game.onFailed(orderInfo, errMsg, errSubMsg);
                // Only errMsg is recorded; errSubMsg is passed on but never checked.
                payResults.add("failed:" + errMsg);
            }
        });
    }

    private Map<String, String> lastOrder() {
        List<Map<String, String>> orders = server.orders();
        // Relies on server.orders() listing orders in creation order, so the last entry is the
        // newest; an empty list throws.
        return orders.get(orders.size() - 1);
    }

    private boolean tracked(String token, String part) {
        for (String e : Adjust.trackedEvents) {
            if (e.startsWith(token + " ") && e.contains(part)) return true;
        }
        return false;
    }

    /** A new order of PRODUCT for the logged-in user (the SDK's order call). */
    private String createOrder() {
        // A one-element array lets the callback hand out the user id; userId[0] is read right
        // after the call without waiting, so this relies on loadUserInfo answering before it
        // returns.
        final String[] userId = new String[1];
        RepositoryProvider.get(app).loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                userId[0] = data.getUserID();
            }

            // Left empty: with no stored user, userId stays null and the order is requested with a
            // null user id.
            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
        OrderInfo order = new OrderInfo();
        order.setProductID(PRODUCT);
        // await returns Object because an error comes back as a "code msg" string; the cast below
        // would then throw ClassCastException instead of returning an id.
        Object answer = this.<OrderInfoFromSDK>await(cb -> RepositoryProvider.provideConfigRepository(app)
                .createOrder(userId[0], order, new GameRoleInfo(), cb));
        return ((OrderInfoFromSDK) answer).getOrderID();
    }

    /** The SDK's verify call: EmptyInfo when accepted, else "code msg". */
    private Object verify(String orderId, Purchase purchase) {
        return verify(orderId, purchase.getOriginalJson(), purchase.getSignature());
    }

    private Object verify(String orderId, String purchaseJson, String signature) {
        // The purchase JSON is URL-encoded with UrlUtils before sending; the signature goes as it
        // is.
        return this.<EmptyInfo>await(cb -> RepositoryProvider.provideConfigRepository(app).verifyPurchase(orderId,
                UrlUtils.encode(purchaseJson), signature, cb));
    }

    /** Runs a server call and waits for its answer: the data, or "code msg". */
    private <T> Object await(Consumer<UpgradeCallbacks.UpgradeCallback<T>> call) {
        // A one-slot array the callback fills and waitFor polls; null means no answer yet, so a
        // success carrying null data would keep the wait going.
        final Object[] answer = new Object[1];
        call.accept(new UpgradeCallbacks.UpgradeCallback<T>() {
            @Override
            public void onSuccess(String message, T data) {
                answer[0] = data;
            }

            @Override
            public void onError(int status, String message) {
                // Errors become "status message", e.g. "21 order already verified", which is what
                // the server test compares against.
                answer[0] = status + " " + message;
            }
        });
        waitFor("the server's answer", () -> answer[0] != null);
        return answer[0];
    }
}
