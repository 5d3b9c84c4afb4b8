/*
 * Carries a JSON reply: decodeBody parses the raw response bytes, using the response's encoding
 * name, into the JSON object that getResponseData returns whatever key is passed.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

import com.tencent.common.wup.WUPResponseBase;

import org.json.JSONObject;

public class JsonProxyResponse extends WUPResponseBase {

    private JSONObject json = null;
    public String servantName = "";// 具体业务的servantName
    public String funcName = "";
    public String extraInfo = "";

    public JsonProxyResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * A parse failure or out-of-memory error keeps the previous object, which is the empty one
     * from buildResponse.
     */
    public void decodeBody() {
        if (null != mOrglResponseData) {
            try {
                String text = new String(mOrglResponseData, mEncodeName);
                json = new JSONObject(text);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
    }

    public String getFuncName() {
        return funcName;
    }

    public Object getResponseData(String key) {
        return json;
    }

    public String getServantName() {
        return servantName;
    }

}
