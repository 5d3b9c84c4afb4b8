package com.tencent.mtt.external.novel.base.MTT;

import java.util.HashMap;
import java.util.Map;

/** Protocol struct: book infos keyed by book id. */
public class GetInfoDataRsp {
    public Map<String, UserBookInfo> mapBookInfo = new HashMap<String, UserBookInfo>();
}
