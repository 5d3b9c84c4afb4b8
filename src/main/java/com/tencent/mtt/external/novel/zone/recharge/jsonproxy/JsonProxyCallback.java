/*
 * Receives the outcome of a sent request: a decoded response, a TLS handshake failure, or any
 * other failure.
 */
package com.tencent.mtt.external.novel.zone.recharge.jsonproxy;

public interface JsonProxyCallback {

    void onSuccess(JsonProxyRequest request, JsonProxyResponse response);

    void onSslError(JsonProxyRequest request);

    void onFailure(JsonProxyRequest request);
}
