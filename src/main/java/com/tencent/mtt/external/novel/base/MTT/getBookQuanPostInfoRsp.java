package com.tencent.mtt.external.novel.base.MTT;

import java.util.HashMap;
import java.util.Map;

/** Protocol struct: discussion posts keyed by chapter uuid. */
public class getBookQuanPostInfoRsp {
    public Map<Integer, QuanPostInfo> mapPostInfos = new HashMap<Integer, QuanPostInfo>();
}
