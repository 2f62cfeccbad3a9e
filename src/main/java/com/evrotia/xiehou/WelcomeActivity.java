/*
 * Shows a splash screen whose loading bars and percentage fill from 0 to 100%, then moves to the
 * index screen. A background thread posts each percentage to a main-thread Handler, which resizes
 * two bars growing from the left and right edges toward the centre, moves the two end images, and
 * updates the text. After the last step the thread schedules indexRunnable, which starts
 * IndexActivity with a slide-left animation and closes this screen, unless it is already closing.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.base.logging.YTLog;

public class WelcomeActivity extends Activity
{
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	
	/**
	 * Bound in onCreate before the worker thread starts, so the handler never sees them null.
	 */
	private RelativeLayout layoutLoading;
	private LinearLayout layoutLoadingLeft;
	private LinearLayout layoutLoadingRight;
	private ImageView imgLoadingLeft;
	private ImageView imgLoadingRight;
	private TextView txtLoading;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        layoutLoadingLeft = (LinearLayout) findViewById(R.id.layoutLoadingLeft);
        layoutLoadingRight = (LinearLayout) findViewById(R.id.layoutLoadingRight);
        imgLoadingLeft = (ImageView) findViewById(R.id.imgLoadingLeft);
        imgLoadingRight = (ImageView) findViewById(R.id.imgLoadingRight);
        txtLoading = (TextView) findViewById(R.id.txtLoading);
        
        // Steps the loading progress from 0 to 100%, then opens the index screen
        Thread thread = new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				// 101 steps 20 ms apart take about two seconds, and the index screen opens 500 ms
				// after the last one. Leaving the screen (back) ends the steps.
				int i=0;
				while (i <= 100 && !isFinishing())
				{
					try
					{
						Thread.sleep(20);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Views may only be changed on the main thread, so each percentage is handed
					// to the handler instead of being drawn here.
					Message msg = new Message();
					msg.obj = i;
					mHandler.sendMessage(msg);
					if (i==100)
					{
						mHandler.postDelayed(indexRunnable, 500);
					}
					i++;
				}
			}
        });
        thread.start();
    }
    
    /**
     * Created while the activity is being constructed on the main thread, so it runs on that
     * thread's looper and may touch the views.
     */
    private Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			int i = Integer.valueOf(msg.obj.toString());
			// Each bar covers at most half the container, so the two meet in the centre at 100%.
			// Example: width 400 gives a half of 200; at i = 50 a bar is 100 minus its image width
			// wide.
			int iWidthLoadingLayout = layoutLoading.getWidth()/2;
			int iWidthImageLeft = imgLoadingLeft.getWidth();
			int iWidthImageRight = imgLoadingRight.getWidth();
			// The width is reduced by the image width so the image can sit at the bar's end; the
			// bar height is a fixed 3.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((i*iWidthLoadingLayout/100)-iWidthImageLeft,3);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			layoutLoadingLeft.setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((i*iWidthLoadingLayout/100)-iWidthImageRight,3);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			layoutLoadingRight.setLayoutParams(params);
			AbsoluteLayout.LayoutParams paramsImage = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (i*iWidthLoadingLayout/100)-iWidthImageLeft, 0);
			imgLoadingLeft.setLayoutParams(paramsImage);
			// The image width is subtracted and added back, leaving the full measured width minus
			// the bar's growth: for width 400 at i = 50 the right image sits at x = 300.
			paramsImage = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, ((layoutLoading.getMeasuredWidth() - (i*iWidthLoadingLayout/100))-iWidthImageRight)+iWidthImageRight, 0);
			imgLoadingRight.setLayoutParams(paramsImage);
			txtLoading.setText(i + "%");
		}
    };
    
    private Runnable indexRunnable = new Runnable()
    {
		@Override
		public void run()
		{
			// Posted by the worker thread, possibly just as the screen was left: then it opens nothing.
			if (isFinishing())
			{
				return;
			}
			Intent intent = new Intent(WelcomeActivity.this, IndexActivity.class);
		    startActivity(intent);
		    finish();
		}
    };
    
    @Override  
    public void onWindowFocusChanged(boolean hasFocus)  
    {  
        super.onWindowFocusChanged(hasFocus);  
    }
    
    @Override
    public void finish()
    {
    	YTLog.log(TAG, "~~~ finish():" + this.getClass().getSimpleName());
    	super.finish();
    }
    
    @Override
    public void startActivity(Intent intent)
    {
    	YTLog.log(TAG, "~~~ startActivity():" + this.getClass().getSimpleName());
    	super.startActivity(intent);
    	// Called after super.startActivity so the slide animation applies to this transition.
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
