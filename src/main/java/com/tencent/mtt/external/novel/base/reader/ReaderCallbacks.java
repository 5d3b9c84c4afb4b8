package com.tencent.mtt.external.novel.base.reader;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

/** Listeners for the reader plug-in's callbacks. */
public class ReaderCallbacks {

    /** Hears one reader's callbacks; hostCallback is that reader, to answer it. */
    public static class ReaderCallbackAdapter implements IReaderCallbackListener {

        public IReader hostCallback;

        public ReaderCallbackAdapter(IReader reader) {
            hostCallback = reader;
        }

        @Override
        public void callbackAction(int eventId, Object arg1, Object arg2) {
        }
    }
}
