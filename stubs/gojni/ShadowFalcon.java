// Stand-in for the wsproxy engine in libgojni: a Robolectric shadow that serves Falcon's native methods; it picks a node from the config and drives the app's callbacks, but proxies no traffic.
// Its deals report the node in use as "remote" and the user's location as "location"; with no server to locate the user, that is the country the app gives in client.country.
package gojni;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import wsproxy.CacheOP;
import wsproxy.Events;
import wsproxy.Falcon;
import wsproxy.Logger;
import wsproxy.Protector;
import wsproxy.ProxyCallback;
import wsproxy.TunController;
import wsproxy.Wsproxy;

@Implements(Falcon.class)
public class ShadowFalcon {
    private static final AtomicInteger nextRefnum = new AtomicInteger(1);
    /** The engine opens no socket; it hands Protector a number of its own for the socket it would dial. */
    private static final AtomicInteger nextSocket = new AtomicInteger(1000);
    private static final Map<Integer, Engine> engines = new ConcurrentHashMap<>();

    @RealObject private Falcon realFalcon;

    @Implementation
    protected static int __NewFalcon(Protector protector, ProxyCallback cb, TunController tunController, CacheOP c, Events e, String config) {
        int refnum = nextRefnum.getAndIncrement();
        engines.put(refnum, new Engine(protector, cb, tunController));
        return refnum;
    }

    private Engine engine() {
        return engines.get(realFalcon.refnum);
    }

    @Implementation
    protected boolean start(String activeConfig) throws Exception {
        return engine().start(activeConfig);
    }

    @Implementation
    protected boolean updateConfig(String activeConfig) throws Exception {
        return engine().updateConfig(activeConfig);
    }

    @Implementation
    protected void stop() {
        engine().stop();
    }

    @Implementation
    protected String getState() {
        return engine().state;
    }

    @Implementation
    protected String getLinkInfo() {
        return engine().linkInfo();
    }

    @Implementation
    protected void setLogLevel(long level) {
        engine().logLevel = level;
    }

    @Implementation
    protected void setLogger(Logger l) {
        engine().logger = l;
    }

    static final class Engine {
        private final Protector protector;
        private final ProxyCallback callback;
        private final TunController tun;
        volatile String state = Wsproxy.StateIDEL;
        volatile long logLevel = Wsproxy.LogLevelInfo;
        volatile Logger logger;
        /** The ip of the node in use, or null while not connected. */
        private String node;
        private String userCountry = "";
        /** The tun descriptor handed over by the app, which the engine closes when it stops. */
        private long tunFd = -1;
        /**
         * The limits come from client.tcplimit and client.udplimit but are only logged, since this
         * engine carries no traffic to limit.
         */
        private long tcpLimit;
        private long udpLimit;

        Engine(Protector protector, ProxyCallback callback, TunController tun) {
            this.protector = protector;
            this.callback = callback;
            this.tun = tun;
        }

        synchronized boolean start(String activeConfig) throws Exception {
            JSONObject config = new JSONObject(activeConfig);
            readClient(config);
            setState(Wsproxy.StateConnecting);
            String picked = pickNode(config);
            if (picked == null) {
                fail(Wsproxy.DealStateConnect, 107);
                return false;
            }
            int socket = nextSocket.getAndIncrement();
            log("dial " + picked + " protect=" + protector.protectFd(socket));
            String localAddr = protector.localAddr();
            if (localAddr == null || localAddr.isEmpty()) {
                localAddr = Wsproxy.FakeAddressPrex + ".1";
            }
            if (!tun.start(localAddr, Wsproxy.TunFakeDNS) || (tunFd = tun.getAndroidTunFD()) < 0) {
                fail(Wsproxy.DealStateConnect, 108);
                throw new Exception("Tun start failed");
            }
            node = picked;
            callback.onDealSucceed(Wsproxy.DealStateConnect, linkInfo());
            setState(Wsproxy.StateConnected);
            // Nothing is proxied, so the counters stay at zero.
            callback.onTrafficUpdated(0L, 0L, 0L, 0L);
            return true;
        }

        /** A full config (with "server": another line, or a new network under it) makes a new deal; a limits-only config just sets the limits. */
        synchronized boolean updateConfig(String activeConfig) throws Exception {
            JSONObject config = new JSONObject(activeConfig);
            readClient(config);
            if (!config.has("server") || !Wsproxy.StateConnected.equals(state)) {
                return true;
            }
            String picked = pickNode(config);
            if (picked == null) {
                callback.onDealFailed(Wsproxy.DealStateInConnection, "{\"errno\":107}");
                return false;
            }
            node = picked;
            log("dial " + picked + " protect=" + protector.protectFd(nextSocket.getAndIncrement()));
            callback.onDealSucceed(Wsproxy.DealStateInConnection, linkInfo());
            return true;
        }

        /** Stopping an engine that is not running does nothing, so repeated stops are harmless. */
        synchronized void stop() {
            if (!Wsproxy.StateConnecting.equals(state) && !Wsproxy.StateConnected.equals(state)) {
                return;
            }
            setState(Wsproxy.StateDisconnecting);
            tun.stop();
            ShadowVpnServiceBuilder.closeTun(tunFd);
            node = null;
            setState(Wsproxy.StateDisconnected);
        }

        synchronized String linkInfo() {
            if (node == null) {
                return "";
            }
            try {
                JSONObject location = new JSONObject().put("country", userCountry);
                JSONObject remote = new JSONObject().put("ip", node);
                return new JSONObject().put("location", location).put("remote", remote).toString();
            } catch (Exception e) {
                return "";
            }
        }

        private void fail(String dealState, int errno) {
            callback.onDealFailed(dealState, "{\"errno\":" + errno + "}");
            setState(Wsproxy.StateDisconnected);
        }

        private void setState(String newState) {
            String oldState = state;
            state = newState;
            log("state " + oldState + " -> " + newState);
            callback.onStateChanged(oldState, newState);
        }

        private void readClient(JSONObject config) {
            JSONObject client = config.optJSONObject("client");
            if (client != null) {
                userCountry = client.optString("country", userCountry);
                tcpLimit = client.optLong("tcplimit", tcpLimit);
                udpLimit = client.optLong("udplimit", udpLimit);
                log("limits tcp=" + tcpLimit + " udp=" + udpLimit);
            }
        }

        /**
         * server.nodes.list maps a country to its node ips; server.nodes.country is the chosen area, whose first ip
         * is picked. An area that is not in the list ("00", auto) takes the first country that has a node.
         */
        private static String pickNode(JSONObject config) {
            JSONObject server = config.optJSONObject("server");
            JSONObject nodes = server == null ? null : server.optJSONObject("nodes");
            JSONObject list = nodes == null ? null : nodes.optJSONObject("list");
            if (list == null) {
                return null;
            }
            String area = nodes.optString("country");
            JSONArray ips = list.optJSONArray(area);
            if (ips != null && ips.length() > 0) {
                return ips.optString(0);
            }
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                String country = keys.next();
                ips = list.optJSONArray(country);
                if (ips != null && ips.length() > 0) {
                    return ips.optString(0);
                }
            }
            return null;
        }

        private void log(String line) {
            Logger l = logger;
            if (l == null || logLevel > Wsproxy.LogLevelInfo) {
                return;
            }
            try {
                l.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }
}
