package com.tencent.mtt.external.novel.base.MTT;

import java.util.HashMap;
import java.util.Map;

/** Protocol struct: the user's discounts keyed by book id. */
public class getWenXueBookDiscountResp {
    public Map<String, userBookDiscount> discounts = new HashMap<String, userBookDiscount>();
}
