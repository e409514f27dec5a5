/*
 * Listener for engine events that is passed into the Falcon constructor;
 * Wsproxy.proxyProxyCallback implements it over a Go-side object.
 */
package wsproxy;

public interface ProxyCallback {
    void onStateChanged(String oldState, String newState);
    void onDealSucceed(String dealHash, String deployedNode);
    void onDealFailed(String dealHash, String reason);
    void onTrafficUpdated(long uploadSpeed, long uploadTotal, long downloadSpeed, long downloaTotal);
    void onNodeChanged(String reason);
}
