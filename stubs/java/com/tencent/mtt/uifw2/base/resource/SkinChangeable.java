package com.tencent.mtt.uifw2.base.resource;

/** Stand-in for the host UI framework's skin-change callback. */
public interface SkinChangeable
{
    void switchSkin();
}
