package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;
import java.util.Map;

/** Protocol struct: the user's shelf on the server (iStatus 1 = unchanged). */
public class GetShelfDataRsp {
    public int iStatus;
    public ArrayList<UserBookInfo> vecUserBook = new ArrayList<UserBookInfo>();
    public Map<String, String> shelfExtra;
}
