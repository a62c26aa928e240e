/*
 * Dialog shown while the game page loads, using the sy37_adapter_activities layout with the Splash
 * style. dismissSplash posts a dismiss to run one second later on the thread that built the
 * dialog, so each call schedules another dismiss.
 */
package meng52;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.djcy.game.fs.R;

public class Splash extends Dialog
{
	private Context mContext = null; 
    /**
     * Created during construction, so it posts to the looper of the constructing thread, the main
     * thread when built from MainActivity.onCreate.
     */
    Handler mSplashHandler = new Handler();  
	
	public Splash(Context context) 
	{
		super(context,R.style.Splash);
        mContext = context;
	}
	
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.sq.data.R.layout.sy37_adapter_activities);
    }
    
    public void dismissSplash() 
    {
        mSplashHandler.postDelayed(runnable, 1000);  
    }
    Runnable runnable=new Runnable() 
    {
        @Override
        public void run() {  
        	Splash.this.dismiss();
        } 
    };
}
