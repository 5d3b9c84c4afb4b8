package com.tencent.mtt.browser.frame;

/** Stand-in for the host's frame manager: keeps the page frame the host shows now. */
public class FrameManager
{
    private static FrameManager sInstance;
    private PageFrame mCurrentFrame;

    public static boolean hasInstance()
    {
        return sInstance != null;
    }

    public static synchronized FrameManager getInstance()
    {
        if(sInstance == null)
            sInstance = new FrameManager();
        return sInstance;
    }

    /** Set by the host when it shows a frame; null when none. */
    public void setCurrentFrame(PageFrame frame)
    {
        mCurrentFrame = frame;
    }

    public PageFrame getCurrentFrame()
    {
        return mCurrentFrame;
    }
}
