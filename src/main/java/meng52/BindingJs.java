/*
 * Bridges page script and native code in both directions. Script first calls callWithBack with a
 * name containing createClass and the Tools class name, which stores that class in the static
 * funClass. Later calls reflectively invoke a public static method of that name taking one String.
 * callJs goes the other way, wrapping a method name and value as JSON for the activity recorded by
 * the most recent constructor call.
 */
package meng52;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingJs
{
    /**
     * Shared by every instance; stays null until a createClass call succeeds, and while null every
     * other call is ignored.
     */
    public static Class<?> funClass = null;
    private static MainActivity mMainActivity;
    public BindingJs(MainActivity activity)
    {
        mMainActivity = activity;
    }

    @JavascriptInterface
    public void callWithBack(String method,String param)
    {
        // Any name containing createClass matches, not only an exact one; a param other than the
        // Tools class name leaves funClass unchanged.
        if(method.indexOf("createClass")>-1)
        {
            try {
                if (Tools.class.getName().equals(param)) {
                    funClass = Class.forName(param);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        else{
            if(funClass!=null)
            {
                try {
                    // param's runtime class is String, so only a one-String-parameter public
                    // method matches; invoke with a null target works only for a static method,
                    // and any failure is logged with the method name.
                    Method m =funClass.getMethod(method, param.getClass());
                    m.invoke(null, param);
                }
                catch (Exception e){
                    e.printStackTrace();
                    Log.e("===error===method===", method);
                }
            }
        }
    }

    @JavascriptInterface
    public void call(String method)
    {
        // Passes an empty string so script can reach one-argument Tools methods without supplying
        // a value.
        callWithBack(method,"");
    }

    public static void callJs(String method,Object param)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("method",method);
            // The value is stored under the key prama as spelled here; the resulting JSON string
            // is URL-encoded by MainActivity.callJs before reaching the page.
            json.put("prama",param);
            mMainActivity.callJs(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("===error===callJs2===", method);
        }
    }
}
