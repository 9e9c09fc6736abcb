/*
 * Connects the game's user-system base class to the SDK. initEvent registers callbacks for init,
 * login, logout, payment and exit, then starts SDK init. A successful init starts the OBB
 * download, and notifyInitSDKSuccess is called only once that download reports success. A failed
 * init retries at once, and a failed download shows a tip and starts again. GL pausing is switched
 * off before each SDK screen and switched back on in the matching callback. Purchase and role
 * events turn the game's JSON into SDK role and order objects.
 */
package com.syririx.qsqq;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syririx.kit.UHelper;
import com.syririx.obb.ObbManager;
import com.plugins.base.MitalioUserSystem;
import com.mitalio.activity.BaseActivity;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.api.ExitNotifier;
import com.lanrenia.sdk.api.InitNotifier;
import com.lanrenia.sdk.api.LoginNotifier;
import com.lanrenia.sdk.api.LogoutNotifier;
import com.lanrenia.sdk.api.PayNotifier;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QSQQUserSystem extends MitalioUserSystem {
    private static final String TAG = QSQQUserSystem.class.getSimpleName();
    /**
     * isSdkIniting blocks overlapping init calls; isSDKInited decides whether onGoLogin logs in or
     * starts init again.
     */
    private boolean isSdkIniting;
    private boolean isSDKInited;
    /**
     * The handler is kept in a field so the OBB_FAIL branch can restart the manager with the same
     * handler.
     */
    private Handler obbHandler;

    @Override
    protected String getMitalioLoginUrl() {
        return String.format("https://login.game-portal.example/%s/loginApi.php", getAppId());
    }

    @Override
    protected void initEvent() {
        AcehandNotifier.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                getActivity().setGLPauseEnable(true);
                isSdkIniting = false;
                isSDKInited = true;
                AcehandSDK.getInstance().setShowSDKIconAfterLogined(true);
                // 启动obb
                QSQQUserSystem.this.downloadObb();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, msg);
                getActivity().setGLPauseEnable(true);
                isSdkIniting = false;
                isSDKInited = false;
                // The guard was reset just above, so this retry is not blocked by initOpSDK's
                // check.
                QSQQUserSystem.this.initOpSDK();
            }
        });
        AcehandNotifier.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                getActivity().setGLPauseEnable(true);
                if (null != userInfo) {
                    final String userId = userInfo.getUserID();
                    final String accessToken = userInfo.getAccessToken();
                    // The token and permission are fixed values sent with the SDK user id and
                    // access token.
                    final String token = "1";
                    final int permission = 1;
                    QSQQUserSystem.this.notifyLoginSuccess(userId, accessToken, token, permission);
                } else {
                    // Missing user info is treated like a failure, and the login screen is shown
                    // again.
                    QSQQUserSystem.this.opLogin();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, msg);
                getActivity().setGLPauseEnable(true);
                QSQQUserSystem.this.opLogin();
            }

            @Override
            public void onCancel() {
                // A cancel only turns GL pausing back on; login starts again only when onGoLogin
                // is called.
                getActivity().setGLPauseEnable(true);
            }
        });
        AcehandNotifier.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                notifyLogoutSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, msg);
            }
        });
        AcehandNotifier.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                Log.e(TAG, "支付成功，CP_OrderID:" + orderInfo.getOrderIDFromCP() + "\nSDK_OrderID:" + orderInfo.getOrderIDFromSDK());
                // Only a successful payment reaches the base class; failed and cancelled orders
                // are only logged.
                notifyPaySuccess();
            }

            @Override
            public void onFailed(OrderInfo orderInfo, String code, String msg) {
                Log.e(TAG, "支付失败，CP_OrderID:" + orderInfo.getOrderIDFromCP() + "\nSDK_OrderID:" + orderInfo.getOrderIDFromSDK() + ",message:" + code);
            }

            @Override
            public void onCancel(OrderInfo orderInfo) {
                Log.e(TAG, "支付取消，CP_OrderID:" + orderInfo.getOrderIDFromCP() + "\nSDK_OrderID:" + orderInfo.getOrderIDFromSDK());
            }
        });
        AcehandNotifier.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // A confirmed exit ends the game through onSureExitGame; a cancel leaves the game
                // running.
                QSQQUserSystem.this.onSureExitGame();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, msg);
            }

            @Override
            public void onCancel() {

            }
        });
        // The flags are reset after every notifier is registered, so the init callbacks exist
        // before init starts.
        isSdkIniting = false;
        isSDKInited = false;
        initOpSDK();
    }

    private void initOpSDK() {
        if (isSdkIniting) {
            return;
        }
        isSdkIniting = true;
        final BaseActivity b = getActivity();
        // GL pausing is switched off while the SDK screen is in front and switched back on by the
        // init callbacks.
        b.setGLPauseEnable(false);
        AcehandSDK.getInstance().init(b);
    }

    private void downloadObb() {
        final BaseActivity b = getActivity();
        b.setGLPauseEnable(false);
        final ObbManager m = new ObbManager(b, 2018081312, getFileDir(), getAppId(), getSdkId(), getOpId(), getUsdkHost());
        // The no-argument Handler binds to the calling thread's looper, here the thread that runs
        // the init success callback.
        obbHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ObbManager.OBB_SUCC:
                        b.setGLPauseEnable(true);
                        // The game learns that init is done only after the OBB is ready.
                        QSQQUserSystem.this.notifyInitSDKSuccess();
                        break;
                    case ObbManager.OBB_FAIL:
                        UHelper.shortTips(b, (String) msg.obj);
                        // The message text is shown as a tip and the same manager starts again, so
                        // it retries until it succeeds; other message codes are ignored.
                        m.start(obbHandler);
                        break;
                }
            }
        };
        m.start(obbHandler);
    }

    @Override
    public void onGoLogin() {
        if (isSDKInited) {
            this.opLogin();
        } else {
            // A successful init leads to the OBB download and not to login, so login has to be
            // requested again afterwards.
            this.initOpSDK();
        }
    }

    private void opLogin() {
        final BaseActivity b = getActivity();
        b.setGLPauseEnable(false);
        AcehandSDK.getInstance().login(b);
    }

    @Override
    public void onGoSwitchUser() {
        // Switching user is an SDK logout; the logout callback then reports it through
        // notifyLogoutSuccess.
        AcehandSDK.getInstance().logout(getActivity());
    }

    @Override
    public void onGoPurchaseStr(String str) {
        Log.i(TAG, "pay:" + str);
        JSONObject o = null;
        try {
            o = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keys that are missing give "" or 0 from org.json's opt methods, and null from
        // optJSONObject.
        JSONObject userData = o.optJSONObject("userData");
        String serverId = o.optString("serverID");
        String userId = o.optString("playerID");
        String price = o.optString("payNum");

        // The game's order id is used both as the order id and as extra data, so each payment
        // callback can be matched to it.
        String cpOrderId = this.createCPOrder(serverId, userId, price);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID(serverId);
        role.setServerName(o.optString("serverName"));
        role.setGameRoleID(userData.optString("m_id"));
        role.setGameRoleName(userData.optString("m_name"));
        role.setGameRoleLevel(userData.optInt("m_level"));
        role.setVipLevel(userData.optInt("m_vipLev"));
        role.setGameBalance(userData.optString("m_gold"));
        role.setPartyName(userData.optString("corps"));

        OrderInfo order = new OrderInfo();
        order.setOrderIDFromCP(cpOrderId);
        // The SDK product id is looked up from the store id through getProductID.
        order.setProductID(getProductID(o.optString("storeID")));
        order.setProductName(o.optString("name"));
        order.setItemTypes(OrderInfo.INAPP);
        order.setExtraData(cpOrderId);
        AcehandSDK.getInstance().payment(this.getActivity(), order, role);
    }

    @Override
    protected void roleRegistEvent(JSONObject o) {
        // Role events read flat keys such as playerID, while purchases read the role from the
        // nested userData object with m_ keys.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID(o.optString("serverID"));
        role.setServerName(o.optString("serverName"));
        role.setGameRoleID(o.optString("playerID"));
        role.setGameRoleName(o.optString("playerName"));
        role.setGameRoleLevel(o.optInt("playerLevel"));
        role.setVipLevel(o.optInt("vipLevel"));
        role.setGameBalance(o.optString("playerBalance"));
        role.setPartyName(o.optString("corps"));
        AcehandSDK.getInstance().setGameRoleInfo(this.getActivity(), role);
    }

    @Override
    protected void roleLoginEvent(JSONObject o) {
        // Same mapping as role registration, sent to the SDK on role login.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID(o.optString("serverID"));
        role.setServerName(o.optString("serverName"));
        role.setGameRoleID(o.optString("playerID"));
        role.setGameRoleName(o.optString("playerName"));
        role.setGameRoleLevel(o.optInt("playerLevel"));
        role.setVipLevel(o.optInt("vipLevel"));
        role.setGameBalance(o.optString("playerBalance"));
        role.setPartyName(o.optString("corps"));
        AcehandSDK.getInstance().setGameRoleInfo(this.getActivity(), role);
    }

    @Override
    protected void roleUpdateEvent(JSONObject o) {
        // Same mapping again, sent to the SDK when the role changes.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID(o.optString("serverID"));
        role.setServerName(o.optString("serverName"));
        role.setGameRoleID(o.optString("playerID"));
        role.setGameRoleName(o.optString("playerName"));
        role.setGameRoleLevel(o.optInt("playerLevel"));
        role.setVipLevel(o.optInt("vipLevel"));
        role.setGameBalance(o.optString("playerBalance"));
        role.setPartyName(o.optString("corps"));
        AcehandSDK.getInstance().setGameRoleInfo(this.getActivity(), role);
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public boolean onExitGame() {
        // Returns true right away; the game exits only when the SDK's exit callback reports
        // success.
        AcehandSDK.getInstance().exitApp(this.getActivity());
        return true;
    }

    @Override
    public String getUapiHost() {
        return "http://api.game-portal.example";
    }

    @Override
    public String getUsdkHost() {
        // This host is also passed to ObbManager when the OBB download starts.
        return "http://sdk.game-portal.example";
    }

    @Override
    public boolean hasUserCenter() {
        return true;
    }

    @Override
    public boolean isSdkHelper() {
        return true;
    }
}
