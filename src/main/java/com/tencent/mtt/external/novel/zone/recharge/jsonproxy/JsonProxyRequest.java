/*
 * Describes one JSON POST sent through JsonProxySender: it holds the JSON body, the callback, an
 * optional secret key and an environment mode. getUrl picks the host for the mode and, when
 * signing is on and a key is set, appends an HMAC-SHA1 signature of the body computed by
 * buildSignedUrl with urlEncode and hmacSha1. getPostData supplies the UTF-8 body bytes. The
 * sender reads both when it builds the network task, so body and key must be set before sending.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class JsonProxyRequest extends WUPRequestBase {

    private int urlMode = 0;
    private JsonProxyCallback callback = null;
    private boolean sent = false;
    public boolean signEnabled = true;
    public String secretKey = "";
    public JSONObject postBody = null;
    private int httpStatusCode = 0;

    /**
     * Example: body "{}" encodes to "%7B%7D", giving "data=%7B%7D", which encodes again to
     * "data%3D%257B%257D"; with "/" as "%2F" the signed string is "POST&%2F&data%3D%257B%257D".
     * Any encoding, key, URL or algorithm error yields null instead of a URL.
     */
    private static String buildSignedUrl(String url, String body, String secretkey) {
        String signed_url = null;
        try {
            // 签名串: POST&urlEncode("/")&urlEncode("data=" + urlEncode(body))
            String input_url = "data=" + JsonProxyRequest.urlEncode(body);
            input_url = JsonProxyRequest.urlEncode(input_url);
            URL u = new URL(url);
            String baseUrl = u.toString();

            String signString = "POST" + "&" + JsonProxyRequest.urlEncode("/") + "&" + input_url;

            // HMAC-SHA1 的密钥为 md5(secretkey) + "&"
            String md5String = Md5Utils.getMD5(secretkey);
            String keyString = md5String + "&";
            byte[] keyBa = keyString.getBytes("UTF-8");
            byte[] signBa = hmacSha1(signString.getBytes("UTF-8"), keyBa);
            String signature = Base64.encodeToString(signBa, Base64.NO_WRAP);
            signature = JsonProxyRequest.urlEncode(signature);
            // The Base64 signature is URL-encoded because its '+', '/' and '=' characters would
            // otherwise break the query value.
            signed_url = baseUrl + "/?reqsig=" + signature;
        } catch (UnsupportedEncodingException e) {
            signed_url = null;
        } catch (InvalidKeyException e) {
            signed_url = null;
        } catch (MalformedURLException e) {
            signed_url = null;
        } catch (NoSuchAlgorithmException e) {
            signed_url = null;
        }
        return signed_url;
    }

    /**
     * Returns the 20-byte HMAC-SHA1 of data. Throws if the algorithm is unavailable or the key is
     * rejected.
     */
    public static byte[] hmacSha1(byte[] data, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        return mac.doFinal(data);
    }

    /**
     * Turns Java's form encoding into plain percent-encoding: "a b*~" becomes "a+b*%7E" and then
     * "a%20b%2A~". A literal '+' is already "%2B" at that point, so only spaces become "%20".
     * Returns an empty string if UTF-8 is unsupported.
     */
    public static String urlEncode(String inStr) {
        String outStr = "";
        try {
            outStr = URLEncoder.encode(inStr, "UTF-8");
            outStr = outStr.replace("*", "%2A");
            outStr = outStr.replace("%7E", "~");
            outStr = outStr.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            outStr = "";
        }
        return outStr;
    }

    public JsonProxyCallback getCallback() {
        return callback;
    }

    public void setUrlMode(int urlMode) {
        this.urlMode = urlMode;
    }

    public void setCallback(JsonProxyCallback callback) {
        this.callback = callback;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setPostBody(JSONObject postBody) {
        this.postBody = postBody;
    }

    public void setSent(boolean isSent) {
        sent = isSent;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Returns the UTF-8 bytes of the JSON body, or null when no body is set, in which case send
     * rejects the request.
     */
    public byte[] getPostData() {
        byte[] postData = null;
        if (postBody != null) {
            try {
                postData = postBody.toString().getBytes("UTF-8");

            } catch (UnsupportedEncodingException e) {

            }

        }
        return postData;
    }

    @Override
    public IWUPRequestCallBack getRequestCallBack() {
        return super.getRequestCallBack();
    }

    @Override
    public String getUrl() {
        String origUrl = "https://api.example";

        // Mode 0, and any value other than 1 or 2, uses the production host.
        switch (urlMode) {
            case 0:
                origUrl = "https://api.example";
                break;
            case 1:
                origUrl = "http://dev-api.example";
                break;
            case 2:
                origUrl = "http://staging-api.example";
                break;
            default:
                break;
        }
        // Signing reads postBody, so a non-empty secret key requires the body to be set first. A
        // signing error leaves mUrl null, and the task ignores an empty URL when it is set.
        if (signEnabled && !TextUtils.isEmpty(secretKey)) {
            mUrl = buildSignedUrl(origUrl, postBody.toString(), secretKey);
        } else {
            mUrl = origUrl;
        }

        return mUrl;
    }
}
