package com.tencent.mtt.external.novel.base.MTT;

/** Protocol struct: a discount rate of one book (out of the context's discountBase). */
public class userBookDiscount {
    public int discount;
}
