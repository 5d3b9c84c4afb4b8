package com.tencent.mtt.external.reader;

/** Stand-in for the reader plug-in's callback interface. */
public interface IReaderCallbackListener {
    void callbackAction(int action, Object arg1, Object arg2);
}
