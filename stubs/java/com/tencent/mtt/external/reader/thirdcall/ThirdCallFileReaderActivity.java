package com.tencent.mtt.external.reader.thirdcall;

import com.tencent.mtt.QbActivityBase;

/** Stand-in for the host's file reader activity opened by other apps. */
public class ThirdCallFileReaderActivity extends QbActivityBase {
}
