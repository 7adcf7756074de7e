/*
 * Base activity that registers each instance in ActivityStack on create and unregisters it on
 * destroy, and serves assets and resources through PluginManager. After each launch or finish it
 * applies the configured animations unless a transition has already been set in the current
 * lifecycle phase, tracked by a flag that lifecycle callbacks reset. It also sets full-screen from
 * a shared flag, forwards calls to the activity below it, and hit-tests touches against its own
 * window. Hooks such as onBaseReady, onMessage, applyTheme and onStateChanged are empty for
 * subclasses to override.
 */
package com.ixlara.book.activityManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.AnimConfig;
import com.ixlara.book.utils.PluginManager;

public class BaseActivity extends Activity  implements DialogInterface.OnCancelListener
{
    /**
     * Set whenever overridePendingTransition runs and cleared on pause, resume and destroy; finish
     * checks it so it does not replace an animation already chosen.
     */
    private boolean transitionApplied = false;
    
    public void onBaseReady(){}
    
    public void onMessage(int msgId, Bundle data)
    {
        
    }
    
    /**
     * Re-applies the current skin (ThemeResources) to the activity's views; subclasses with themed
     * views override it.
     */
    public void applyTheme()
    {
        
    }
    
    /**
     * always=true flips the shared AnimConfig flag before applying it, so every later activity
     * inherits the new state; false just applies the current value to this window.
     */
    public void setFullScreen(boolean always)
    {
        if (always)
            AnimConfig.fullScreenFlag = !AnimConfig.fullScreenFlag;
        
        WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
        if (AnimConfig.fullScreenFlag)
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;   
        else
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().setAttributes(attrs);
    }
    
    public void onStateChanged(int key, int value)
    {
        
    }
    
    /**
     * Static guard shared by all instances; while a forwarded call is in progress, the nested
     * dispatchToTop returns at once instead of forwarding again.
     */
    private static boolean  dispatching = false;

    /**
     * 
     * @description:  把调用转发给栈中倒数第二个 activity
     */
    public void dispatchToTop(int param)
    {            
        if(dispatching) return;
        final ActivityStack stack = ActivityStack.getInstance();
        // Forwards to the activity second from the top, which is the one beneath the caller when
        // the caller is on top; targets that are not BaseActivity are ignored.
        Activity realTop = stack.getSecondTop();
        if (realTop == null)
            return;

        if(dispatching) return;
        
        if (realTop instanceof BaseActivity)
        {
            dispatching = true;
            BaseActivity act = (BaseActivity)realTop;
            act.dispatchToTop(param);
            dispatching = false;
        }
    }
    
    
    private Rect hitRect = null;
    public void clearHitRect()
    {
        hitRect = null;
    }
    
    /**
     * Returns true when the touch point lies inside the decor view's drawing rect and false when
     * there is no decor view; hitRect is reused so no Rect is allocated per touch.
     */
    protected boolean isInsideWindow(MotionEvent event)
    {
        boolean modal = true;
        final Window window = getWindow();
        View decor = window.getDecorView();
        if (decor != null)
        {
            if (hitRect == null)
            {
                hitRect = new Rect();
            }
            decor.getDrawingRect(hitRect);

            final float x = event.getX();
            final float y = event.getY();
            modal = !hitRect.contains((int) x, (int) y);
        }
        return !modal;
    }
    
    
    /**
     * Calls super.finish directly so the default finish animation below is skipped and the given
     * pair is used instead.
     */
    public void finishWithTransition(int enterAnim, int exitAnim)
    {
        super.finish();        
        overridePendingTransition( enterAnim, exitAnim );
    }
    
    public void finish()
    {
        super.finish();        

        // The default finish animation applies only when a style is configured (nonzero) and no
        // transition has been set since the last pause or resume.
        if (! transitionApplied)
        {
            if (AnimConfig.activityAnimStyle != 0)
                overridePendingTransition( AnimConfig.finishEnterAnim, AnimConfig.finishExitAnim );
        }
    }
    
    /**
     * Assets and resources come from PluginManager rather than the activity's own package.
     */
    public AssetManager getAssets()
    {
        return PluginManager.getInstance().getAssets2();
    }
    
    public Resources getResources()
    {
        return PluginManager.getInstance().getResources2();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {        
        super.onActivityResult(requestCode, resultCode, data);                
    }
    
    /**
     * Cancelling any dialog that has this activity as its cancel listener logs the user out of the
     * bookstore.
     */
    public void onCancel(DialogInterface dialog)
    {
        BookstoreApi.getInstance().logout();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set, so subclasses have to call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFullScreen( false);
      
        ActivityStack stack = ActivityStack.getInstance();
        // This registration is what makes the activity visible to ActivityStack's lookups and
        // launch helpers.
        stack.push(this);
        clearHitRect();
    }
    
    protected void onDestroy()
    {
        transitionApplied = false;
        super.onDestroy();
        ActivityStack stack = ActivityStack.getInstance();
        // May tear down PluginManager and the stack if this was the last activity.
        stack.removeActivity(this);
    }
    
    protected void onPause()
    {
        transitionApplied = false;
        super.onPause();
    }
    
    protected void onResume()
    {
        transitionApplied = false;
        super.onResume();
    }
    
    public void overridePendingTransition (int enterAnim, int exitAnim)
    {
        super.overridePendingTransition(enterAnim, exitAnim);
        transitionApplied = true;
    }
    
    public void startActivity(Intent intent)
    {
        final String action = intent.getAction();
        // Any action ending in this suffix is replaced by one fixed action before launch.
        if ( action != null && action.endsWith(".com.mmiap.activity"))
        {
            intent.setAction("com.ixlara.book.activity.com.mmiap.activity");
        }
        super.startActivity(intent);
        if (AnimConfig.activityAnimStyle != 0)
            overridePendingTransition( AnimConfig.startEnterAnim, AnimConfig.startExitAnim );
    }
    
    /**
     * Applies the same action rewrite and start animation as startActivity.
     */
    public void startActivityForResult(Intent intent, int requestCode)
    {
        final String action = intent.getAction();
        if ( action != null && action.endsWith(".com.mmiap.activity"))
        {
            intent.setAction("com.ixlara.book.activity.com.mmiap.activity");
        }
        
        super.startActivityForResult(intent, requestCode);
        if (AnimConfig.activityAnimStyle != 0)
            overridePendingTransition( AnimConfig.startEnterAnim, AnimConfig.startExitAnim );
    }
    
    

}
