package com.tencent.mtt.external.reader;

/** Stand-in for the reader plug-in's engine interface (TextReaderView implements it). */
public interface IReader {
    void setListener(IReaderCallbackListener listener);

    Object doAction(int action, Object arg1, Object arg2);
}
