/*
 * Keeps one process-wide stack of live activities, pushed in creation order, so callers can look
 * up, launch from and unwind the foreground chain. The launch helpers start the new activity from
 * the top entry, or from its parent when the top activity is embedded in another. Most of them set
 * reorder-to-front and single-top flags, so an existing instance is brought forward rather than
 * duplicated. The list is created lazily by push. When the last activity is removed, it and the
 * singleton are dropped, so push must run before the other methods touch the stack.
 */
package com.ixlara.book.activityManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;

import java.util.Stack;

/**
 *
 * @description: activity的管理类
 */

public class ActivityStack
{
    /**
     * Raw Stack of Activity instances with the most recently pushed on top; null until the first
     * push and again after the last removal.
     */
    private static Stack stack = null;
    static private ActivityStack instance = null;

    private ActivityStack()
    {

    }

    /**
     * Creates the instance on first call; once removeActivity empties the stack the instance is
     * cleared, so the next call builds a fresh one.
     */
    static public ActivityStack getInstance()
    {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    /**
     * 
     * @description: 查找activity
     * 
     * @param clazz
     * @return Activity    返回类型
     */
    
    public Activity findActivity(Class clazz)
    {
        // Scans from the top down so the most recently pushed activity of the class wins, e.g.
        // with [A1, B, A2] where both A entries are of class A, A2 at index 2 is returned.
        int i = stack.size() - 1;
        Activity ret = null;
        /*
         * 遍历整个栈
         */
        if (!stack.isEmpty())
        {
            // If nothing matches, the loop ends with i at -1 while ret still holds the bottom
            // entry, which is why the i < 0 check below decides the result.
            for (; i >= 0; --i)
            {
                ret = (Activity) stack.get(i);
                // Exact class comparison, so an instance of a subclass of clazz does not match.
                if (ret.getClass().equals(clazz))
                    break;
            }
        }
        else return null;
        /*
         * 如果没找到
         */
        if (i < 0)
            return null;
        else
            return ret;
    }

    /**
     * 
     * @description: 从栈中删除指定的activity
     * 
     * @param act
     */
    
    public void removeActivity(Activity act)
    {
        if (act != null)
        {
            stack.remove(act);
            // When the last activity leaves, plugin resources are destroyed and both statics
            // reset, so the next push starts a new stack.
            if(stack.size()<=0)
        	{
        		PluginManager.destroy();
        		stack  =null;
        		instance = null;
        	}
        	
        }
    }

    /**
     * 
     * @description: 启动新的activity, 并使其处于栈顶 
     * 
     * @param intent
     * @return void    返回类型
     */
    
    public void launchOnTop(Intent intent)
    {
        // Does nothing on an empty stack; the intent is started from the top entry's parent when
        // it has one, i.e. when the top activity is hosted inside another.
        if (stack.size() > 0)
        {
            final Activity cur = (Activity) stack.lastElement();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if ( cur.getParent() != null)
                cur.getParent().startActivity(intent);
            else
                cur.startActivity(intent);
        }
    }
    
    /**
     * Same as launchOnTop(Intent) except that mark=true leaves the caller's intent flags untouched
     * instead of replacing them.
     */
    public void launchOnTop(Intent intent, boolean mark)
    {
        if (stack.size() > 0)
        {
            final Activity cur = (Activity) stack.lastElement();
            
            if (! mark)
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if ( cur.getParent() != null)
                cur.getParent().startActivity(intent);
            else
                cur.startActivity(intent);
        }
    }
    
    /**
     * Builds an explicit intent for the class with the top activity as context and attaches values
     * as extras; nothing happens on an empty stack.
     */
    public void launchClassOnTop(Class activityClass, Bundle values)
    {
        if (stack.size() > 0)
        {
            final Activity cur = (Activity) stack.lastElement();
            Intent intent = new Intent(cur, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(values);
            if ( cur.getParent() != null)
                cur.getParent().startActivity(intent);
            else
                cur.startActivity(intent);
        }
    }
            
    /**
     * @description: 获取当前栈中的第二个 activity  
     * 
     * @return Activity    返回类型
     */
    
    public Activity getSecondTop()
    {
        // Returns the entry just below the top, e.g. size 3 gives index 1; null when fewer than
        // two activities are on the stack.
        Activity top = null;
        int size = stack.size();
        if (size < 2)
            return null;
        top = (Activity) stack.get(size-2);
        return top;
    }
    
    /**
     * 
     * @description: push一个activity到栈中 
     * 
     * @param activity
     */
    
    public void push(Activity activity)
    {
    	// The first push creates the stack, which also re-creates it after removeActivity has
    	// cleared it.
    	if(stack == null)
    	{
    		stack = new Stack();
    	}
    	
        stack.push(activity);
    }
    
    /**
     * 
     * @description: 到指定的类就停止 
     * 
     * @param clazz
     */
    
    public void finishUntil(Class clazz)
    {
        // Walks from the top downward, finishing each activity until it meets one of clazz or a
        // null entry, or returns when an activity's parent is of clazz. Activities that have a
        // parent are skipped rather than finished. Entries are not removed here; a finished
        // BaseActivity removes itself in onDestroy.
        int size = stack.size();
        while (size > 0)
        {
            Activity cur = (Activity) stack.get(size - 1);
            if (cur == null || cur.getClass().equals(clazz))
            {
                break;
            }

            Activity parent =  cur.getParent();
            if (parent!= null)
            {
                DebugLog.debug("2 name = " + parent.getClass().getSimpleName());
                if ( parent.getClass().equals(clazz))
                {
                    return;
                }
            }
    
            if (parent == null)
            {
                cur.finish();
            }
            size--;
        }
    }
    
    /**
     * 
     * @description:  在栈顶启动一个新的activity 
     * 
     * @param activityClass
     * @return Activity    返回类型
     */
    
    public Activity startNewOnTop(Class activityClass)
    {
        // Returns the activity the launch was made from, not the new one; null on an empty stack.
        if (stack.size() <= 0)
        {
            return null;
        }

        {
            final Activity cur = (Activity) stack.lastElement();
            Intent intent = new Intent(cur, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if ( cur.getParent() != null)
                cur.getParent().startActivity(intent);
            else
                cur.startActivity(intent);
            return cur;
        }
    }
    
    

    public void startActivity(Class activityClass, Bundle values)
    {
        launchClassOnTop(activityClass, values);
    }
    
    public void startActivity(Intent intent)
    {
        launchOnTop(intent);
    }
    
    /**
     * 
     * @description: 从栈中删除指定类的 activity (由调用者结束它)
     */
    public void finishActivity(Class clazz)
    {
        // Removes only the topmost instance of the class from the stack; the activity keeps
        // running for the caller to finish.
        Activity act = findActivity(clazz);
        if (act != null)
            stack.remove(act);
    }
    
    /**
     * 
     * @description: 从栈中删除并直接结束指定的 activity
     */
    public void closeActivity(Activity act)
    {
        // Removed before finish, so the later onDestroy removal of a BaseActivity finds it already
        // gone.
        stack.remove(act);
        act.finish();
    }

}
