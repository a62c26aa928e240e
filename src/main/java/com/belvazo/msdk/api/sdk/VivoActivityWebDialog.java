/*
 * Shows a full-screen dialog with a WebView that loads a URL given through setUrl. onCreate
 * inflates a layout whose views are found by resource name at runtime. Only when a URL is already
 * set does it wire a download hand-off, a JavaScript bridge and the close button, then ask
 * showWebHandler to load the page 200 ms later. The handler loads the URL when a network is
 * connected and a bundled error page otherwise. Every close path except the game-center jump sets
 * the floating status on the BelvaZo singleton back to true.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.sy37sdk.core.BelvaZo;
import com.sy37sdk.utils.Util;

/**
 * 加载网页的对话框
 *
 */
public class VivoActivityWebDialog extends Dialog {

    /**
     * Local asset page loaded in place of the real URL when there is no network connection.
     */
    public static final String ERROR_URL = "file:///android_asset/37wan_net/nerworkError.html";
    private ImageButton btnNavBack;
    private WebView mWebView;
    /**
     * Must be set through setUrl before onCreate runs. Otherwise onCreate leaves the WebView
     * unwired and schedules no load.
     */
    private String mUrl;
    private View mNavView;
    private TextView tvNavTitle;
    private Context mContext;

    public VivoActivityWebDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public VivoActivityWebDialog(Context context ,boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context,cancelable,cancelListener);
        this.mContext = context;
    }

    public VivoActivityWebDialog(Context context) {
        // The theme is the style named "Dialog", resolved by name in the host package's resources.
        this(context, Util.getIdByName("Dialog", "style", context.getPackageName(), context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // screen. These attributes are applied before super.onCreate.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        super.onCreate(savedInstanceState);
        View rootView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(Util.getIdByName(
                        "sy37_m_web_container_dialog", "layout", mContext.getPackageName(), mContext), null);
        mNavView = rootView.findViewById(Util.getIdByName(
                "sy37_m_web_container_nav_ly", "id", mContext.getPackageName(), mContext));
        // The navigation bar starts hidden, and loadErrorHtml hides it again.
        mNavView.setVisibility(View.GONE);
        btnNavBack = rootView.findViewById(Util.getIdByName(
                "sy37_m_web_container_close_imgbtn", "id", mContext.getPackageName(), mContext));
        tvNavTitle = rootView.findViewById(Util.getIdByName(
                "sy37_m_web_container_title_tv", "id", mContext.getPackageName(), mContext));

        // With an empty URL this block is skipped, so mWebView stays null and nothing is loaded.
        // onKeyDown checks for that null.
        if (!TextUtils.isEmpty(mUrl)) {

            mWebView = rootView.findViewById(Util.getIdByName(//webview
                    "sy37_m_web_container_wv", "id", mContext.getPackageName(), mContext));
            // Setting the background alpha to 0 makes the root view's background fully
            // transparent.
            if (mWebView != null && mWebView.getRootView().getBackground() != null)
                mWebView.getRootView().getBackground().setAlpha(0);

            DownloadListener downloadListener = new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {

                    //交给系统打开下载地址
                    BaseBelvaZoCore.sendLog("SQWebContainerDialog收到web下载请求，url："
                            + url);
                    // Downloads are passed on as an ACTION_VIEW intent, so whichever app handles
                    // the URL does the download.
                    Uri source = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, source);

                    getContext().startActivity(intent);

                }
            };

            mWebView.setDownloadListener(downloadListener);


            // Page scripts reach JsObj as the global object "fee", for example fee.enClose(). Only
            // methods marked @JavascriptInterface are exposed.
            mWebView.addJavascriptInterface(new JsObj(mContext), "fee");
            btnNavBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BelvaZo.getInstance().setSQFolatStatus(true);
                    dismiss();
                }
            });
            // The load runs through showWebHandler 200 ms from now. setContentView below has
            // attached the layout by then.
            showWebHandler.sendEmptyMessageDelayed(0, 200);
        }

        setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * 加载本地错误网页
     *
     * @param webView 用于加载的WebView
     */
    private void loadErrorHtml(WebView webView) {

        // Hides the navigation bar and shows the bundled offline page in the given WebView.
        mNavView.setVisibility(View.GONE);
        webView.loadUrl(ERROR_URL);
    }

    // 恢复悬浮窗状态并关闭对话框
    private Handler closeHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Any message closes the dialog, whatever its content. showWebHandler posts one with a
            // 1000 ms delay after the empty-URL toast.
            super.dispatchMessage(msg);
            BelvaZo.getInstance().setSQFolatStatus(true);
            dismiss();
        }

    };

    private Handler showWebHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The URL is checked again when the message is handled, not when it was scheduled.
            if (TextUtils.isEmpty(mUrl)) {
                Toast.makeText(mContext, "主人，网址是空的，即将为您关闭...", Toast.LENGTH_SHORT)
                        .show();
                closeHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            if (Util.isNetworkConnected(mContext)) {// 有网络

                mWebView.loadUrl(mUrl);
            } else {// 无网络
                loadErrorHtml(mWebView);
            }

        }

    };

    /**
     * 设置要加载的url
     *
     * @param url 要加载的url
     */
    public void setUrl(String url) {
        // Takes effect only if called before onCreate. Later calls change what is loaded only if
        // showWebHandler has not run yet.
        this.mUrl = url;
        BelvaZoCore.sendLog("SQWebContainer mUrl --> " + mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; held-key repeats get the default handling.
        // While the WebView has history, back goes one page back instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                // At the start of the history, the floating status is restored and the default
                // Dialog handling closes the dialog.
                BelvaZo.getInstance().setSQFolatStatus(true);
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * The context is the one the dialog was built with. enClose casts it to Activity to reach its
     * UI thread.
     */
    public class JsObj {
        private Context context;

        public JsObj(Context context) {
            this.context = context;
        }

        /**
         * @describe: 关闭页面，页面退出回调方法
         */
        @JavascriptInterface
        public void enClose() {
            BelvaZoCore.sendLog("wap 调用enClose");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BelvaZo.getInstance().setSQFolatStatus(true);
                    dismiss();
                }
            });
        }

        /**
         * @describe: 跳转vivo游戏中心
         */
        @JavascriptInterface
        public void enJumpVivoGameCenter() {
            BelvaZoCore.sendLog("wap 调用enJumpOppoGameCenter");
            // Posted to the main looper so the intent launch and the dismiss run on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Sets the static isGameOpenGameCenter flag on Vivo before the jump is
                    // attempted.
                    Vivo.isGameOpenGameCenter = true;
                    // The host package name fills both pkgName and the t_from suffix. For package
                    // com.foo this gives pkgName=com.foo&t_from=Privilege_com.foo.
                    String deepLink = "vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + getContext().getPackageName() + "&t_from=Privilege_" + getContext().getPackageName();
                    Log.i("sqsdk deeplink --> ", deepLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Launching only when some activity resolves the vivogame scheme avoids
                    // ActivityNotFoundException. When none does, the jump is just logged.
                    if (isIntentResolvable(intent)) {
                        //跳转到游戏详情页
                        getContext().startActivity(intent);
                    } else {
                        BelvaZoCore.sendLog("vivo游戏中心未安装");
                    }
                    // The dialog closes whether or not the jump happened, and this path does not
                    // restore the floating status.
                    dismiss();
                }
            });
        }
    }

    /**
     * True when at least one installed activity can handle the intent.
     */
    private boolean isIntentResolvable(Intent intent) {
        return intent.resolveActivity(getContext().getPackageManager()) != null;
    }
}
