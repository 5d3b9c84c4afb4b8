package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the host's function window content: what the window tells the module's content. */
public interface FunctionWindowContent
{
    boolean enableMenu();

    int getWindowId();

    boolean onBackPressed(int keyCode);

    void onDestroy();

    void onReceiveInfo(Bundle param);

    void onRequestResult(int reqCode, int resultCode, Intent data);

    void onStart(boolean firstStart);

    void onStop(boolean finishing);

    void startBusiness();
}
