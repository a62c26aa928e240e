/*
 * Hosts an HTML game in a WebView and forwards lifecycle, activity-result, permission and resource
 * calls to the SDK core singleton. Startup shows a Splash, sets up a disk-and-assets cache
 * interceptor and records itself in the static self and Tools.mMainActivity. Once initCfg runs, an
 * OkHttp request fetches a JSON config whose text, or the marker "error", reaches urlHandler on
 * the main thread. getURLjson then either loads a bundled asset page with injected script lists or
 * loads the remote game URL. Every config failure shows a dialog whose button calls initCfg again,
 * so fetching repeats until it succeeds.
 */
package meng52;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQResultListener;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {

    public static MainActivity self;
    public static Splash mSplash;
    private WebView mWeb = null;
    /**
     * Created with the default constructor during activity construction, so it is bound to the
     * main looper and handleMessage runs on the UI thread even though the OkHttp callbacks arrive
     * on a worker thread.
     */
    Handler urlHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            String url = (String)msg.obj;
            // The failure callback sends the literal "error"; any other string is treated as the
            // config body.
            if(url.equals("error"))
            {
                showNormalDialog("网络异常，请检查网络重试");
            }
            else{
                getURLjson(url);
            }
        }
    };

    /**
     * Script URLs injected after page load; baseJs comes from localHtml.js and addJs from the game
     * entry's js, and both stay null unless the local-page branch of getURLjson ran.
     */
    private JSONArray baseJs = null;
    private JSONArray addJs = null;

    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(content_url);
            // Hands the download URL to whatever external app can view it; this goes through the
            // overridden startActivity, so the SDK is notified first.
            Tools.mMainActivity.startActivity(intent);
        }
    };


    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Every request is offered to the cache interceptor set up in initCache, which must
            // therefore be initialised before any WebView loads.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load web pages itself; other schemes fall through
            // to the system.
            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }
            //处理特定协议
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //此处可能因为手机上没有安装相关应用而抛异常
                Tools.mMainActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }return true;

    }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only schedules the splash dismissal; it fires on every page start, including
            // reloads.
            mSplash.dismissSplash();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both lists are non-null only on the local-page path, so remote pages get no injected
            // scripts.
            if((MainActivity.this.baseJs != null)&&(MainActivity.this.addJs != null)){
                // A javascript: URL runs the generated script in the current page; since this
                // fires on every finish, a reload injects the scripts again.
                MainActivity.this.mWeb.loadUrl("javascript:"+gameJS());//加载js
            }
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // clearFlags runs last, so the window keeps FLAG_KEEP_SCREEN_ON but ends without
        // FLAG_FULLSCREEN.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Static references must be set before Tools.init and the callbacks that use
        // MainActivity.self or Tools.mMainActivity.
        self = this;
        Tools.mMainActivity = this;
        Tools.init();
        // The cache interceptor is set up before any WebView exists, because the client's
        // shouldInterceptRequest relies on it.
        initCache();
        MainActivity.mSplash = new Splash(this);
        MainActivity.mSplash.show();
    }

    public void initCfg(){
        // The current time in milliseconds is appended as a query value so each fetch gets a
        // distinct URL.
        sendRequestWithOkhttp("https://cdn.game.example/static/net_cfg.json?v="+System.currentTimeMillis(), new okhttp3.Callback(){

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = new Message();
                        msg.obj = "error";
                        MainActivity.self.urlHandler.sendMessage(msg);

                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final Message msg = new Message();
                        msg.what = 0;
                        // The body is read on OkHttp's worker thread and only the string crosses
                        // to the main thread through urlHandler.
                        msg.obj = response.body().string();
                        MainActivity.self.urlHandler.sendMessage(msg);
                    }
                }
        );

    }

    public void sendRequestWithOkhttp(String url,okhttp3.Callback call){
        // A new OkHttpClient is built per request; enqueue runs the call asynchronously and
        // reports to the given callback.
        OkHttpClient client  = new OkHttpClient();
        Request request =new  Request.Builder().url(url).build();
        client.newCall(request).enqueue(call);
    }

    private void getURLjson(String jsonString){
        boolean useLocal = false;
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getString throws if the game key is missing, which lands in the catch and shows the
            // retry dialog.
            url =  jsonObject.getString("com.djcy.game.fs");
            if(jsonObject.has("localHtml"))
            {
                JSONObject localHtml = jsonObject.getJSONObject("localHtml");
                baseJs = localHtml.getJSONArray("js");
                // optJSONObject returns null when the game entry is absent, in which case only
                // baseJs is set and the remote URL is used.
                JSONObject gameHtml = localHtml.optJSONObject("com.djcy.game.fs");
                if(gameHtml != null)
                {
                    addJs = gameHtml.getJSONArray("js");
                    String urlExt = gameHtml.getString("cfg");
                    useLocal = true;
                    // The local path uses the entry's cfg value as a suffix of the asset page URL.
                    init(urlExt,useLocal);
                }
            }
            // Skipped when the local page was already loaded; an empty remote URL loads nothing
            // and shows no dialog.
            if(!useLocal && !url.isEmpty())
            {
                init(url,useLocal);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showNormalDialog("网络异常，请检查网络重试");
        }
    }
    /**
     * Builds one script element per URL, baseJs first then addJs; the second loop restarts the
     * counter and reuses the names game_js0 and up, each element already appended before its name
     * is reassigned.
     */
    private String gameJS (){
        String result = "";
        try {
            for(int i = 0;i<baseJs.length();i++)
            {
                result = result + "var game_js"+i+" = document.createElement(\"script\");";
                result = result+"game_js"+i+".src=\""+baseJs.getString(i)+"\";";
                result = result+"document.body.appendChild(game_js"+i+");";
            }
            for(int i = 0;i<addJs.length();i++)
            {
                result = result + "var game_js"+i+" = document.createElement(\"script\");";
                result = result+"game_js"+i+".src=\""+addJs.getString(i)+"\";";
                result = result+"document.body.appendChild(game_js"+i+");";
            }
        } catch (Exception e) {
            // Any failure, such as a null list, yields an empty script so the page just runs
            // nothing.
            return "";
        }
        return result;
    }

    private void initCache()
    {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // 1024 * 1024 * 1024 is 1073741824 bytes, a 1 GiB cap that still fits in an int.
        builder.setCachePath(new File(getApplicationContext().getFilesDir(), "game_cache"))
                .setCacheSize(1024 * 1024 * 1024)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(20);
        builder.setAssetsDir("game_local_assets");
        builder.isAssetsSuffixMod(true);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    private void init(String url,Boolean local) {

        // Each call builds a fresh WebView; a retry after a failure replaces the content view with
        // the new one.
        mWeb = new WebView(this);
        mWeb.setWebViewClient(mWebViewClient);
        mWeb.setWebChromeClient(mWebChromeClient);
        // Exposes BindingJs to page script under the global name BindingJs.
        mWeb.addJavascriptInterface(new BindingJs(this), "BindingJs");

        WebSettings mWebSettings = mWeb.getSettings();

        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);

        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setAllowFileAccess(true);


        mWebSettings.setDomStorageEnabled(true);//是否开启dom存储:h5中的缓存，离线数据存储的开关开启
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);

        mWebSettings.setUseWideViewPort(true);//设置可以访问的大小，提高webview的适应度
        mWebSettings.setSupportZoom(true);  //是否可以缩放
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        setContentView(mWeb);
        if (local){
            url = "file:///android_asset/game.html"+url;
            mWeb.loadUrl(url);
        }
        else
        {
            mWeb.loadUrl(url);
        }
        mWeb.setDownloadListener(mDownloadListener);
    }

    //重加载
    public void reLoad()
    {
        if(mWeb != null)
        {
            mWeb.reload();
        }
    }


    public void callJs(final String re)
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                String jsArgs = "";
                try {
                    // URL encoding turns quotes and backslashes into percent escapes, so the
                    // result can sit inside the double-quoted JS string literal below; if encoding
                    // fails an empty string is passed.
                    jsArgs = URLEncoder.encode(re, "utf-8");//js的参数
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("===error===callJs1===", re);
                }
                // Wrapped in runOnUiThread because WebView calls must be made on the UI thread;
                // the script's return value is ignored.
                mWeb.evaluateJavascript("javascript:fromAndroidCall(\""+jsArgs+"\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });
    }
    private void showNormalDialog(String c){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(MainActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(c);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing the dialog always restarts the config fetch.
                        initCfg();
                    }
                });
        // 显示
        normalDialog.show();
    }
    @Override
    protected void onDestroy()
    {
        if(mWeb != null)
        {
            mWeb.destroy();
            // Nulling the field makes the mWeb checks in onResume and onStop skip the page calls
            // after destruction.
            mWeb = null;
        }
        super.onDestroy();
        BelvaZoCore.getInstance().onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BelvaZoCore.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        if(mWeb != null)
        {
            // Only sent once init has created the WebView; the page receives music_play with value
            // 1.
            BindingJs.callJs("music_play",1);
        }
        super.onResume();
        BelvaZoCore.getInstance().onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        BelvaZoCore.getInstance().onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        BelvaZoCore.getInstance().onRestart();
    }
    @Override
    protected void onStop() {
        if(mWeb != null)
        {
            // Tells the page to stop its music before the activity stops, again only when a
            // WebView exists.
            BindingJs.callJs("music_stop",1);
        }
        super.onStop();
        BelvaZoCore.getInstance().onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BelvaZoCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BelvaZoCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed(){

        // Back presses go to the SDK's exit dialog; on success the activity finishes and
        // System.exit(0) ends the process, while a failure leaves the app running.
        BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                finish();
                System.exit(0);
            }

            @Override
            public void onFailture(int code, String msg) {
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK is told about each launch before the normal start.
        BelvaZoCore.getInstance().startActivity(intent);
        super.startActivity(intent);
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public Resources getResources() {
        // The SDK core may wrap or replace the activity's resources, assets and class loader.
        return BelvaZoCore.getInstance().getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        return BelvaZoCore.getInstance().getAssets(super.getAssets());
    }

    @Override
    public ClassLoader getClassLoader() {
        return BelvaZoCore.getInstance().getClassLoader(super.getClassLoader());
    }
}
