/*
 * Holds the fields of one recharge request and turns them into a JSONObject to send, or into a
 * one-line string for logging. Every field starts as an empty string, zero or an empty object, so
 * toJson puts no Java null unless a caller assigns one. The outer toJson calls the toJson of
 * TokenVerify and MidasParams and nests their results, so the whole request comes out as one JSON
 * tree. No method here changes state: callers fill the public fields and then read the output.
 */
package com.tencent.mtt.external.novel.zone.recharge.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeReq {

    public String appId = "";    
    public String gameAppId = "";
    public String url = "";
    public String qbId = "";    
    public String id = "";
    /**
     * Serialized as a JSON array of numbers in list order; an empty list gives an empty array.
     */
    public List<Integer> privileges = new ArrayList<Integer>();
    public int comeFrom = 0;
    public TokenVerify tokenInfo = new TokenVerify();
    public String channel = "";
    public String nickName = "";
    public String avatarUrl = "";
    public String gradeId = "";
    public MidasParams midasParams = new MidasParams();
    public long reqTime = 0;
    public String mdsAppId = "";
    public String wxAppId = "";
    public String appData = "";
    
    /**
     * A non-static inner class, so each instance belongs to a RechargeReq; the field initializer
     * above creates one per request.
     */
    public class TokenVerify {
        public int tokenType = 0;
        public String token = "";
        public String appId = "";
        
        /**
         * Writes the three fields under their wire keys. A JSONException is caught and dropped, so
         * the object keeps whatever keys were put before it.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            
            try {
                json.put("iTokenType", tokenType);
                json.put("sToken", token);
                json.put("sAppID", appId);
            } catch (JSONException e) {                
            }
            
            return json;
        }
        
        @Override
        public String toString() {
            return "TokenVerify [iTokenType=" + tokenType + ", sToken="
                    + token + ", sAppID=" + appId + "]";
        }
    }
    
    public class MidasParams {
        /* openid */
        public String openid = "";
        /* openkey */
        public String openkey = "";
        /* pay_token */
        public String payToken = "";
        /* pf */
        public String pf = "";
        /* pf_key */
        public String pfKey = "";
        
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            
            try {
                json.put("sOpenid", openid);
                json.put("sOpenkey", openkey);
                json.put("sPayToken", payToken);
                json.put("sPf", pf);
                json.put("sPfkey", pfKey);
            } catch (JSONException e) {                
            }
            
            return json;
        }

        @Override
        public String toString() {
            return "MidasParams [sOpenid=" + openid + ", sOpenkey=" + openkey
                    + ", sPayToken=" + payToken + ", sPf=" + pf + ", sPfkey="
                    + pfKey + "]";
        }       
    }
    
    /**
     * Key prefixes follow the value type: s for strings, i for int, l for long, v for the list and
     * st for nested objects. Any JSONException is dropped, and the keys put so far are returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        try {
            json.put("sAppid", appId);
            json.put("sGameAppid", gameAppId);
            json.put("sURL", url);
            json.put("sQBID", qbId);
            json.put("sID", id);
            json.put("vPrivilege", new JSONArray(privileges));
            json.put("iComeFrom", comeFrom);
            // Nested as a JSON object, not as a string, by calling the inner toJson each time this
            // runs.
            json.put("stTokenInfo", tokenInfo.toJson());
            json.put("sChannel", channel);
            json.put("sNickName", nickName);
            json.put("sAvatarUrl", avatarUrl);
            json.put("sGradeId", gradeId);
            json.put("stMidasParams", midasParams.toJson());
            json.put("lReqTime", reqTime);
            json.put("sMdsAppid", mdsAppId);
            json.put("sWxAppId", wxAppId);
            json.put("sAppData", appData);
        } catch (JSONException e) {                
        }
        
        return json;

    }

    /**
     * Nested objects print through their own toString, so the one line shows every field,
     * including those of tokenInfo and midasParams.
     */
    @Override
    public String toString() {
        return "RechargeReq [sAppid=" + appId + ", sGameAppid="
                + gameAppId + ", sURL=" + url + ", sQBID=" + qbId
                + ", sID=" + id + ", vPrivilege=" + privileges
                + ", iComeFrom=" + comeFrom + ", stTokenInfo=" + tokenInfo
                + ", sChannel=" + channel + ", sNickName=" + nickName
                + ", sAvatarUrl=" + avatarUrl + ", sGradeId=" + gradeId
                + ", stMidasParams=" + midasParams + ", lReqTime=" + reqTime
                + ", sMdsAppid=" + mdsAppId + ", sWxAppId=" + wxAppId
                + ", sAppData=" + appData + "]";
    }
}
