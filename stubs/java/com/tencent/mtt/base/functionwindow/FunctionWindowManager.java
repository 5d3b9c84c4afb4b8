package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Stand-in for the host's window and activity manager. It keeps the current and the main activity
 * (the host sets them) and the open function windows by id. Window 129 (the pay chapter selector)
 * gets its content from the module, loaded by reflection; other ids, such as 106 (login), open as
 * plain window records that the host or a test finishes.
 */
public class FunctionWindowManager
{
    public enum WindowMode
    {
        FOREGROUND, BACKGROUND
    }

    private static FunctionWindowManager sInstance;
    private QbActivityBase mCurrentActivity;
    private MainActivity mMainActivity;
    private final HashMap<Integer, FunctionWindow> mWindows = new HashMap<Integer, FunctionWindow>();

    public static synchronized FunctionWindowManager getInstance()
    {
        if(sInstance == null)
            sInstance = new FunctionWindowManager();
        return sInstance;
    }

    /** Set by the host when one of its activities comes to the front. */
    public void setCurrentActivity(QbActivityBase activity)
    {
        mCurrentActivity = activity;
        Object a = activity;
        if(a instanceof MainActivity)
            mMainActivity = (MainActivity) a;
    }

    public QbActivityBase getCurrentActivity()
    {
        return mCurrentActivity;
    }

    public MainActivity getMainActivity()
    {
        return mMainActivity;
    }

    public WindowMode getWindowMode()
    {
        return mCurrentActivity != null && !mCurrentActivity.isFinishing() ? WindowMode.FOREGROUND
                : WindowMode.BACKGROUND;
    }

    /** The open function window with this id, or null. */
    public synchronized FunctionWindow getWindow(int id)
    {
        return mWindows.get(id);
    }

    /** The live activity that shows window id, or null. */
    public synchronized Activity getActivity(int id)
    {
        FunctionWindow window = mWindows.get(id);
        if(window instanceof FunctionWindowContainer && !((FunctionWindowContainer) window).mActivity.isFinishing())
            return ((FunctionWindowContainer) window).mActivity;
        return null;
    }

    public Activity findActivity(int id)
    {
        return getActivity(id);
    }

    public void startFunctionWindow(int id, Bundle extras)
    {
        openWindow(id, extras, true, true);
    }

    public void startFunctionWindow(int id, Bundle extras, boolean anim, boolean newTask)
    {
        openWindow(id, extras, anim, newTask);
    }

    /** Opens window id with extras; a window already open under that id is closed first. */
    public void openWindow(int id, Bundle extras, boolean anim, boolean newTask)
    {
        LogUtils.t("FunctionWindowManager", "openWindow(" + id + ") extras=" + extras);
        FunctionWindow old = getWindow(id);
        if(old != null)
            old.close();
        FunctionWindow window;
        if(id == 129 && mCurrentActivity != null)
        {
            window = new FunctionWindowContainer(id, extras, mCurrentActivity);
            synchronized(this)
            {
                mWindows.put(id, window);
            }
            window.mContent = createPayChapterSelector(mCurrentActivity, window);
            window.mContent.onStart(true);
            window.mContent.startBusiness();
        } else
        {
            window = new FunctionWindow(id, extras);
            synchronized(this)
            {
                mWindows.put(id, window);
            }
        }
    }

    /** Forgets a closed window; false if it was not open. */
    synchronized boolean onWindowClosed(FunctionWindow window)
    {
        if(mWindows.get(window.mId) != window)
            return false;
        mWindows.remove(window.mId);
        return true;
    }

    /** NovelInterfaceImpl.getInstance().createNovelPayChapterSelector(Context, FunctionWindow), through reflection. */
    private static FunctionWindowContent createPayChapterSelector(Context context, FunctionWindow window)
    {
        try
        {
            Class<?> cls = Class.forName("com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl");
            Object impl = cls.getMethod("getInstance").invoke(null);
            for(Method m : cls.getMethods())
            {
                if(m.getName().equals("createNovelPayChapterSelector"))
                    return (FunctionWindowContent) m.invoke(impl, context, window);
            }
            throw new NoSuchMethodException("createNovelPayChapterSelector");
        } catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
