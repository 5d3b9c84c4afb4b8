package com.tencent.mtt.external.resources;

/** String resource ids shown by the novel container. */
public class StringResource {
    public static final int novelBookNotOnShelf = R.string.novelBookNotOnShelf;
}
