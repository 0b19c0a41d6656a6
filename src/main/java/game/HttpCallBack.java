/*
 * Receives the body of a successful JSBridge.httpGet request, on the request's worker thread.
 */
package game;

public interface HttpCallBack {
    void call(String response);
}
