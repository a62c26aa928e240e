/*
 * Connects a JavaScript layer to the SDK singleton BelvaZoCore. Methods take a string argument.
 * pay, savePlayerInfo, openURL and showFeature parse it as JSON, and results go back to the script
 * through BindingJs.callJs. Each SDK call is posted to MainHandler rather than run on the calling
 * thread. Two pieces of static state are shared: mMainActivity, which every SDK call receives, and
 * needLogout, which logout sets and login reads and clears to decide between changeAccount and a
 * plain login. Failures, switch-account events and logout answer by asking MainActivity to reLoad.
 */
package meng52;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so any caller works on the same activity reference and logout flag.
 */
public class Tools {
    private static final String TAG = "Tools";
    /**
     * Must be assigned before any method here runs, because every SDK call passes it in. initCfg
     * and reLoad are only invoked when it is actually a MainActivity.
     */
    public static Activity mMainActivity;
    // 注销后下次登录改为切换账号
    private static Boolean needLogout = false;

    /**
     * Queues SDK initialisation on MainHandler. Only the success callback continues into
     * MainActivity.initCfg; a failure is just logged, so initCfg is not reached in that case.
     */
    public static void init() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //这里调用sdk初始化
                BelvaZoCore.getInstance()
                .init(mMainActivity, "YOUR_APP_KEY", new SQResultListener() {
                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        Log.i(TAG,"初始化失败");
                    }

                    @Override
                    public void onSuccess(Bundle resultData) {
                        Log.i(TAG,"初始化完成");
                        if (mMainActivity instanceof MainActivity) {
                            ((MainActivity) mMainActivity).initCfg();
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes a fixed entry to logcat; the argument is not part of the message.
     */
    public static void log(String data){
        Log.i(TAG, "log: ");
    }

    /**
     * Runs as one posted task in four steps: it checks the auth result, registers the
     * back-to-login and switch-account listeners again on every call, and then chooses
     * changeAccount or login from needLogout.
     */
    public static void login(String data){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BelvaZoCore.getInstance()
                        .performFeature(mMainActivity, "authResultCheck", null, new SQResultListener() {
                            @Override
                            public void onFailture(int errorCode, String errorMsg) {
                                // Posts again before touching the activity, so the reload runs on
                                // MainHandler whichever thread delivers the callback.
                                MainHandler.getInstance().post(()->{
                                    if (mMainActivity instanceof MainActivity) {
                                        ((MainActivity) mMainActivity).reLoad();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Bundle resultData) {
                                
                            }
                        });
                // Success is routed through logout(""), which sets needLogout and reloads. The
                // login that follows therefore takes the changeAccount branch.
                BelvaZoCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
                    @Override
                    public void onFailture(int i, String s) {
                        Log.i(TAG, "失败");
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        logout("");
                    }
                });
                // A completed account switch only reloads the page. It does not set needLogout, so
                // the next login uses the plain login branch.
                BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {
                    @Override
                    public void onFailture(int i, String s) {
                        Log.i(TAG, "失败");
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        MainHandler.getInstance().post(()->{
                            if (mMainActivity instanceof MainActivity) {
                                ((MainActivity) mMainActivity).reLoad();
                            }
                        });
                    }
                });
                // The flag is cleared before changeAccount reports back. Only one login after a
                // logout takes this path, and the flag stays cleared even if changeAccount fails.
                if (needLogout) {
                    needLogout = false;
                    BelvaZoCore.getInstance().changeAccount(mMainActivity, new SQResultListener() {
                        // Failure is ignored here, so the script receives no "login" event when
                        // the switch fails.
                        @Override
                        public void onFailture(int i, String s) {

                        }

                        @Override
                        public void onSuccess(Bundle bundle) {
                            // Bundle.getString returns null for an absent key. Android's
                            // JSONObject.put with a null value removes the key, so a missing field
                            // is left out of the payload rather than sent as null.
                            String gid = bundle.getString("gid");
                            String pid = bundle.getString("pid");
                            String token = bundle.getString("token");
                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("gid", gid);
                                jsonObj.put("pid", pid);
                                jsonObj.put("token", token);
                                // Same event name and payload shape as the plain login branch, so
                                // the script cannot tell which path produced the token.
                                BindingJs.callJs("login", jsonObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    // Plain login when no logout is pending; a failure is likewise not reported to
                    // the script.
                    BelvaZoCore.getInstance().login(mMainActivity, new SQResultListener() {
                        @Override
                        public void onFailture(int i, String s) {

                        }

                        @Override
                        public void onSuccess(Bundle bundle) {
                            String gid = bundle.getString("gid");
                            String pid = bundle.getString("pid");
                            String token = bundle.getString("token");
                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("gid", gid);
                                jsonObj.put("pid", pid);
                                jsonObj.put("token", token);
                                BindingJs.callJs("login", jsonObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does not call the SDK; it only sets needLogout and asks MainActivity to reload. The switch
     * to another account happens on the next login call.
     */
    public static void logout(String data){
        needLogout = true;
        MainHandler.getInstance().post(()-> {
            if (mMainActivity instanceof MainActivity) {
                ((MainActivity) mMainActivity).reLoad();
            }
        });
    }


    /**
     * All eleven fields are read before anything is posted. A missing key throws JSONException,
     * which the catch at the end swallows, so no payment starts. getInt also accepts numeric
     * strings, so "money":"6" gives 6, while "money":"six" throws.
     */
    public static void pay(String data) {
        Log.i(TAG, "pay");
        try {
            JSONObject jsonObj = new JSONObject(data);
            final String cpOrderId = jsonObj.getString("order_id");
            final String productName = jsonObj.getString("product_name");
            final String dcn = jsonObj.getString("dcn");
            final String serverId = jsonObj.getString("server_id");
            final String serverName = jsonObj.getString("server_name");
            final String ext = jsonObj.getString("ext");
            final String roleId = jsonObj.getString("role_id");
            final String roleName = jsonObj.getString("role_name");
            final int roleLevel = jsonObj.getInt("role_level");
            final int money = jsonObj.getInt("money");
            final int radio = jsonObj.getInt("radio");

            MainHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    // The outcome is only logged; nothing is sent back to the script.
                    BelvaZoCore.getInstance().pay(mMainActivity, cpOrderId, productName, dcn, serverId, serverName, ext, roleId, roleName, roleLevel, money, radio, new SQResultListener() {
                        @Override
                        public void onFailture(int i, String s) {
                            Log.i(TAG, "充值请求失败");
                        }

                        @Override
                        public void onSuccess(Bundle bundle) {
                            Log.i(TAG, "成功发起充值请求");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads ten required keys, including time, which only type "2" uses; its absence still aborts
     * every type. partyName, vipLevel and roleLevelMTime get fixed defaults.
     */
    public static void savePlayerInfo(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            final String type = jsonObj.getString("type");
            final String serverId = jsonObj.getString("server_id");
            final String serverName = jsonObj.getString("server_name");
            final String serverTime = jsonObj.getString("server_time");
            final String roleId = jsonObj.getString("role_id");
            final String roleName = jsonObj.getString("role_name");
            // Unlike pay, role_level is read as a string here; getString turns a JSON number 35
            // into "35".
            final String roleLevel = jsonObj.getString("role_level");
            final String balance = jsonObj.getString("balance");
            final String roleCTime = jsonObj.getString("role_time");
            final String time = jsonObj.getString("time");
            final Map<String, String> roleInfo = new HashMap<>();
            roleInfo.put("serverId", serverId);
            roleInfo.put("serverName", serverName);
            roleInfo.put("serverTime", serverTime);
            roleInfo.put("roleId", roleId);
            roleInfo.put("roleName", roleName);
            roleInfo.put("roleLevel", roleLevel);
            roleInfo.put("balance", balance);
            roleInfo.put("partyName", "");
            roleInfo.put("vipLevel", "0");
            roleInfo.put("roleCTime", roleCTime);
            roleInfo.put("roleLevelMTime", "-1");
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the type string: "1000" creates, "1" submits, "2" upgrades.
                    // Any other value posts a task that does nothing.
                    switch (type) {
                        case "1000":
                            BelvaZoCore.getInstance().creatRoleInfo(roleInfo);
                            break;
                        case "1":
                            BelvaZoCore.getInstance().submitRoleInfo(roleInfo);
                            break;
                        case "2":
                            // Replaces the "-1" default with the supplied time, only on the
                            // upgrade path.
                            roleInfo.put("roleLevelMTime", time);
                            BelvaZoCore.getInstance().upgradeRoleInfo(roleInfo);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the script under "getAgeNoticeURL" in both callbacks. On failure it sends an empty
     * url, so a caller waiting for the event always gets one.
     */
    public static void getAgeNoticeURL(String data) {
        MainHandler.getInstance().post(()-> {
            BelvaZoCore.getInstance().performFeature(mMainActivity, "age_appropriate_icon", null, new SQResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    String icon = bundle.getString("age_appropriate_icon");
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("url", icon);
                        BindingJs.callJs("getAgeNoticeURL", jsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailture(int i, String s) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("url", "");
                        BindingJs.callJs("getAgeNoticeURL", jsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }

    public static void clickAgeNotice(String data) {
        MainHandler.getInstance().post(()-> {
            // The listener is null, so nothing is reported back to the script.
            BelvaZoCore.getInstance().performFeature(mMainActivity, "showAgeAppropriate", null, null);
        });
    }

    /**
     * Expects {"url": ...}; if the key is missing or parsing fails, nothing is posted and no
     * dialog opens.
     */
    public static void openURL(String data) {
        try {
            final String url = new JSONObject(data).getString("url");
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    BelvaZoCore.getInstance().showSQWebDialog(url);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFeature(String data) {
        try {
            // getString never returns null, so equals is safe to call. The comparison is
            // case-sensitive, and types other than the two below post nothing.
            final String type = new JSONObject(data).getString("type");
            if (type.equals("agreement")) {
                MainHandler.getInstance().post(() -> {
                    BelvaZoCore.getInstance().showUAgreement(mMainActivity);
                });
            } else if (type.equals("privacy")) {
                MainHandler.getInstance().post(() -> {
                    BelvaZoCore.getInstance().showUAgreement(mMainActivity);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, data is used as a raw URI string and not as JSON. startActivity
     * runs on the calling thread instead of being posted. A missing handler app or an unset
     * mMainActivity throws, and the catch below swallows it.
     */
    public static void other_fun(String data){
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data));
            mMainActivity.startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }




}
