package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** String resource ids used by the module. */
public class StringRes {
    public static final int rechargeTip = R.string.rechargeTip;
    public static final int coinUnit = R.string.coinUnit;
    public static final int priceUnit = R.string.priceUnit;
    public static final int confirmButton = R.string.confirmButton;
    public static final int amountTipPrefix = R.string.amountTipPrefix;
    public static final int amountTipSuffix = R.string.amountTipSuffix;
}
