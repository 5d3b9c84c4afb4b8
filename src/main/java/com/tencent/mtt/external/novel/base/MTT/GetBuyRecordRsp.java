package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

/** Protocol struct: the user's purchases. */
public class GetBuyRecordRsp {
    public ArrayList<CPUserPayRecord> records = new ArrayList<CPUserPayRecord>();
}
