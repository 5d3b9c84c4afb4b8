package com.tencent.mtt.external.novel.base.model;

/** An entry of the reader menu's subscription list. */
public class SubscribeItem {
    public String title;
    public String url;
    public Object extra;
    public boolean isNew;
}
