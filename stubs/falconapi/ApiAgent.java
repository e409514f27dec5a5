// Stand-in for the falconapi Go client library (gomobile binding): the API agent, sending each call over HTTP.
package falconapi;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.google.common.io.BaseEncoding;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HTTP convention between this agent and the stand-in API server (stubs/apiserver):
 * <ul>
 * <li>Where: every call goes to the one address named by the system property {@code falconapi.host}
 * ("127.0.0.1:PORT"), as {@code http://<falconapi.host>/<uri>} with the request's uri as given (e.g.
 * "api10/nodes?version=1"). The host lists given to warmAPI (the app's own addresses, from its config and Remote
 * Config) are never dialled: they only decide whether the request's "classify" group (init|purchase|general) has
 * hosts, and which of them the call counts as used. With no property set, or a group with no hosts, no host
 * answers: error "network".</li>
 * <li>Request: the request's "method"; its "body" string (POST, PATCH and PUT only) as application/json; headers
 * {@code X-Client-Version} (client.version given to newApiAgent), {@code X-Gid}, {@code X-Rid} (the agent's ids).</li>
 * <li>Response: the HTTP status is ApiResult.code and the response text its body. A header
 * {@code X-Error-Kind: server|changed|params|upgrade|unknown} marks a failed call, with that error kind.
 * Without it a 2xx or 3xx is a success (e.g. 304 with an empty body for an unchanged node list; a code other than
 * 200 gets errorMsg "HTTP 304 ..."), a 5xx is "server" and any other status "unknown". Bodies are JSON objects
 * {"status":..,"error":..}; "changed" carries the current "gid" and "rid", "upgrade" an object "upgrade"
 * {desc,button,url}.</li>
 * <li>No answer (refused, timed out): as every host of the group stands for that one address, none of them
 * answers: error "network", code 0, and those hosts are marked disabled until warmAPI or resetData.</li>
 * <li>A response body with "gid" and "rid" (digits) other than the agent's ids replaces them: they go into the
 * next calls' headers, to Callback.onUpdateRID and to the PersistentStorageOP.</li>
 * </ul>
 */
public class ApiAgent {
    public static final String HOST_PROPERTY = "falconapi.host";
    public static final String HEADER_ERROR_KIND = "X-Error-Kind";
    public static final String HEADER_CLIENT_VERSION = "X-Client-Version";
    public static final String HEADER_GID = "X-Gid";
    public static final String HEADER_RID = "X-Rid";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final List<String> LEVELS = Arrays.asList("trace", "debug", "info", "warn", "error");
    private static final List<String> GROUPS = Arrays.asList("init", "purchase", "general");

    private final Logger logger;
    private final PersistentStorageOP storage;
    private final Callback callback;
    private final String clientVersion;
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "falconapi");
        thread.setDaemon(true);
        return thread;
    });

    /** Per group: its hosts (the ips, else the hostname) and the ones that did not answer. */
    private final Map<String, List<String>> hosts = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> disabled = new ConcurrentHashMap<>();
    private volatile JSONArray sniHosts = new JSONArray();
    private volatile String gid;
    private volatile String rid;
    private volatile String logLevel = "info";
    private volatile boolean ipTest;
    private volatile boolean sniTest;

    ApiAgent(String agJson, Logger logger, PersistentStorageOP storage, Callback callback) {
        this.logger = logger;
        this.storage = storage;
        this.callback = callback;
        JSONObject ag = parse(agJson);
        JSONObject client = ag.optJSONObject("client");
        JSONObject user = ag.optJSONObject("user");
        clientVersion = client == null ? "" : client.optString("version");
        gid = user == null ? "" : user.optString("gid");
        rid = user == null ? "" : user.optString("rid");
        JSONObject saved = readState();
        if (isNoId(gid) && !isNoId(saved.optString("gid"))) {
            gid = saved.optString("gid");
            rid = saved.optString("rid");
        }
        if (saved.optJSONArray("sni") != null) {
            sniHosts = saved.optJSONArray("sni");
        }
        log("info", "agent created for client " + clientVersion + ", ids " + gid + "/" + rid);
    }

    /**
     * reqJson: {"method","classify","uri","body"?}. Runs the call on the agent's thread and hands the result to
     * handler; returns null (and never calls handler) when reqJson is not such a request.
     */
    public Future<?> callApi(String reqJson, ResultHandler handler) {
        JSONObject req = parse(reqJson);
        if (req.optString("uri").isEmpty() || handler == null) {
            log("error", "callApi: not a request: " + reqJson);
            return null;
        }
        return executor.submit(() -> {
            long start = System.currentTimeMillis();
            ApiResult result;
            try {
                result = send(req, start);
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                callback.onCrash(trace.toString());
                result = new ApiResult(0, "", "unknown", String.valueOf(t),
                        monitor(req, 0, "unknown", start));
            }
            handler.onResult(result);
        });
    }

    private ApiResult send(JSONObject req, long start) {
        String group = req.optString("classify", "general");
        String uri = req.optString("uri");
        String method = req.optString("method", "GET").toUpperCase();
        String address = System.getProperty(HOST_PROPERTY, "");
        List<String> candidates = candidates(group);
        if (address.isEmpty() || candidates.isEmpty()) {
            String why = address.isEmpty() ? "no API address (system property " + HOST_PROPERTY + ")"
                    : "no hosts for group " + group;
            log("warn", method + " " + uri + ": " + why);
            return new ApiResult(0, "", "network", why, monitor(req, 0, "network", start));
        }
        boolean hasBody = method.equals("POST") || method.equals("PATCH") || method.equals("PUT");
        Request request = new Request.Builder()
                .url("http://" + address + "/" + uri)
                .method(method, hasBody ? RequestBody.create(JSON, req.optString("body")) : null)
                .header(HEADER_CLIENT_VERSION, clientVersion)
                .header(HEADER_GID, gid)
                .header(HEADER_RID, rid)
                .build();
        if (ipTest) {
            log("debug", method + " " + uri + " via " + group + " host " + candidates.get(0));
        }
        try (Response response = http.newCall(request).execute()) {
            int code = response.code();
            String body = response.body() == null ? "" : response.body().string();
            String kind = response.header(HEADER_ERROR_KIND, "");
            if (kind.isEmpty() && code >= 400) {
                kind = code >= 500 ? "server" : "unknown";
            }
            takeIds(body);
            log(kind.isEmpty() ? "info" : "warn", method + " " + uri + " -> " + code + " " + kind);
            String message = code == 200 ? "" : "HTTP " + code + " " + response.message();
            return new ApiResult(code, body, kind, message, monitor(req, 1, kind, start));
        } catch (IOException e) {
            disabled.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet()).addAll(candidates);
            log("warn", method + " " + uri + ": no host answered: " + e);
            return new ApiResult(0, "", "network", String.valueOf(e), monitor(req, candidates.size(), "network", start));
        }
    }

    /** The group's hosts that are not disabled; when all are, all of them again. */
    private List<String> candidates(String group) {
        List<String> all = hosts.get(group);
        if (all == null) {
            return new ArrayList<>();
        }
        Set<String> off = disabled.getOrDefault(group, new HashSet<>());
        List<String> on = new ArrayList<>();
        for (String host : all) {
            if (!off.contains(host)) {
                on.add(host);
            }
        }
        return on.isEmpty() ? new ArrayList<>(all) : on;
    }

    private String monitor(JSONObject req, int tried, String kind, long start) {
        try {
            String group = req.optString("classify", "general");
            List<String> all = hosts.getOrDefault(group, new ArrayList<>());
            int off = disabled.getOrDefault(group, new HashSet<>()).size();
            JSONObject ip = new JSONObject().put("idle", 0).put("checking", 0)
                    .put("available", all.size() - off).put("disabled", off);
            return new JSONObject()
                    .put("endpoint", req.optString("uri").split("\\?")[0])
                    .put("count", new JSONObject().put("ip", ip).put("host", all.size()))
                    .put("scan", new JSONObject().put("ip", tried).put("sni", sniTest ? sniHosts.length() : 0))
                    .put("result", kind.isEmpty() ? "success" : kind)
                    .put("took", System.currentTimeMillis() - start)
                    .toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private void takeIds(String body) {
        JSONObject json = parse(body);
        String newGid = json.optString("gid");
        String newRid = json.optString("rid");
        if (!newGid.matches("\\d+") || !newRid.matches("\\d+") || (newGid.equals(gid) && newRid.equals(rid))) {
            return;
        }
        gid = newGid;
        rid = newRid;
        saveState();
        callback.onUpdateRID(newGid, newRid);
    }

    /**
     * json: {"hostnames":{init|purchase|general:{hostname,ips:[..]}},"dns":[..],"snihosts"?:[..]}. Replaces the
     * host lists (and SNI hosts when given) and enables every host again; returns the host count per group.
     */
    public String warmAPI(String json) {
        JSONObject config = parse(json);
        JSONObject names = config.optJSONObject("hostnames");
        JSONObject counts = new JSONObject();
        try {
            for (String group : GROUPS) {
                JSONObject entry = names == null ? null : names.optJSONObject(group);
                List<String> list = new ArrayList<>();
                JSONArray ips = entry == null ? null : entry.optJSONArray("ips");
                for (int i = 0; ips != null && i < ips.length(); i++) {
                    if (!ips.optString(i).isEmpty()) {
                        list.add(ips.optString(i));
                    }
                }
                if (list.isEmpty() && entry != null && !entry.optString("hostname").isEmpty()) {
                    list.add(entry.optString("hostname"));
                }
                hosts.put(group, list);
                disabled.remove(group);
                counts.put(group, list.size());
            }
            if (config.optJSONArray("snihosts") != null) {
                updateSNI(config.optJSONArray("snihosts").toString());
            }
            JSONArray dns = config.optJSONArray("dns");
            counts.put("dns", dns == null ? 0 : dns.length());
        } catch (Exception e) {
            log("error", "warmAPI: " + e);
        }
        log("info", "warmAPI " + counts);
        return counts.toString();
    }

    /** jsonArray: the SNI host names, e.g. ["a.example","b.example"]. */
    public void updateSNI(String jsonArray) {
        try {
            sniHosts = new JSONArray(jsonArray);
            saveState();
        } catch (Exception e) {
            log("error", "updateSNI: " + e);
        }
    }

    public String currentSNI() {
        return sniHosts.length() == 0 ? "" : sniHosts.optString(0);
    }

    /** Forgets which hosts of the group did not answer. */
    public void resetData(String group) {
        disabled.remove(group);
        log("info", "resetData " + group);
    }

    /** trace|debug|info|warn|error: lines below it are not written; anything else means info. */
    public void setLogLevel(String level) {
        logLevel = LEVELS.contains(level) ? level : "info";
    }

    /** Test mode: each host tried is logged (debug). */
    public void setIPTestStatus(boolean test) {
        ipTest = test;
    }

    /** Test mode: monitorInfo counts the SNI hosts scanned. */
    public void setSNITestStatus(boolean test) {
        sniTest = test;
    }

    /** MD5 (32 hex chars) of the package file at path (or of the path when it can't be read) and androidId. */
    public String getFingerPrint(String path, String androidId) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            File file = new File(path == null ? "" : path);
            md5.update(file.isFile() ? Files.readAllBytes(file.toPath()) : String.valueOf(path).getBytes(StandardCharsets.UTF_8));
            md5.update(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            return BaseEncoding.base16().lowerCase().encode(md5.digest());
        } catch (Exception e) {
            log("error", "getFingerPrint: " + e);
            return "";
        }
    }

    private JSONObject readState() {
        try {
            if (storage != null && storage.isExist()) {
                byte[] data = storage.read();
                return parse(data == null ? "" : new String(data, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("warn", "state not read: " + e);
        }
        return new JSONObject();
    }

    private void saveState() {
        try {
            if (storage != null) {
                String state = new JSONObject().put("gid", gid).put("rid", rid).put("sni", sniHosts).toString();
                storage.write(state.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("warn", "state not saved: " + e);
        }
    }

    private void log(String level, String line) {
        if (logger != null && LEVELS.indexOf(level) >= LEVELS.indexOf(logLevel)) {
            logger.write(("[" + level + "] " + line).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isNoId(String id) {
        return id == null || id.isEmpty() || id.equals("0");
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
