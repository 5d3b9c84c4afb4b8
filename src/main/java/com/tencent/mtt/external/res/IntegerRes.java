package com.tencent.mtt.external.res;

import com.tencent.mtt.external.R;

/** Integer resource ids used by the novel module. */
public class IntegerRes {
    public static final int AGREEMENT_TYPE = R.integer.AGREEMENT_TYPE;
    public static final int login_from_novel = R.integer.login_from_novel;
    public static final int loginType = R.integer.loginType;
    public static final int novel_login_caller = R.integer.novel_login_caller;
}
