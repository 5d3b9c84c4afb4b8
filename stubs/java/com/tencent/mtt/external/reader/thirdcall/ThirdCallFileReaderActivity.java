package com.tencent.mtt.external.reader.thirdcall;

import android.app.Activity;

/** Stand-in for the host's file reader activity opened by other apps. */
public class ThirdCallFileReaderActivity extends Activity {
}
