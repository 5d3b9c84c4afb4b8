/*
 * Holds server-sent reader settings as plain public fields; it has no logic, so each value's
 * effect lies in the code that reads it.
 */
package com.tencent.mtt.external.novel.base.MTT;

import java.util.ArrayList;

/** Protocol struct: server-side reader configuration (times in seconds). */
public class NovelSysConfig {
    public int iHideFinishTips;
    public int iCheckContentLastN;
    public long lCheckContentLastNValidTime;
    public long lCheckContentOtherValidTime;
    public int iMinContentLength;
    public ArrayList<String> vecInvalidContent;
    public String loginUrl;
    public String quanPostUrl;
}
