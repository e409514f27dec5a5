// Stand-in for the app's API server: the api10 endpoints on loopback, over its own data files (apiserver/data/*.json) and a data folder.
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import falconapi.ApiAgent.HEADER_CLIENT_VERSION
import falconapi.ApiAgent.HEADER_ERROR_KIND
import falconapi.ApiAgent.HEADER_GID
import falconapi.ApiAgent.HEADER_RID
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.Random

/**
 * The data folder holds the data files (copied from the class path at start, read on every request, so a
 * test may rewrite them), `devices.json` (registered devices by client_id) and `logs/` (uploaded logs).
 * A device gets a free standard account once, with an expiry date fixed at registration; nothing here lifts it.
 */
class ApiServer private constructor(private val server: HttpServer, val dataDir: File) {

    /** "127.0.0.1:PORT", the value for the falconapi stand-in's system property falconapi.host. */
    val address: String get() = "127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    private class ApiError(val httpCode: Int, val kind: String, val body: JSONObject) : Exception(kind)

    private val random = Random()

    private fun data(name: String) = JSONObject(File(dataDir, "$name.json").readText())

    private fun devices(): JSONObject = File(dataDir, "devices.json").let { if (it.exists()) JSONObject(it.readText()) else JSONObject() }

    private fun saveDevices(devices: JSONObject) = File(dataDir, "devices.json").writeText(devices.toString(2))

    private fun ok(vararg pairs: Pair<String, Any?>) = JSONObject().put("status", 0).put("error", "").apply { pairs.forEach { put(it.first, it.second) } }

    private fun fail(httpCode: Int, kind: String, status: Int, error: String) =
        ApiError(httpCode, kind, JSONObject().put("status", status).put("error", error))

    private fun handle(exchange: HttpExchange) {
        val (code, kind, body) = try {
            Triple(200, "", route(exchange))
        } catch (e: ApiError) {
            Triple(e.httpCode, e.kind, e.body)
        } catch (e: Exception) {
            Triple(500, "server", JSONObject().put("status", 500).put("error", "server error: $e"))
        }
        if (kind.isNotEmpty()) exchange.responseHeaders.add(HEADER_ERROR_KIND, kind)
        if (code == 304) {
            exchange.sendResponseHeaders(304, -1)
        } else {
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.path.trim('/').removePrefix("$PLATFORM_KEY/")
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else try {
            JSONObject(text)
        } catch (e: Exception) {
            throw fail(400, "params", 400, "body is not a JSON object")
        }
        val clientVersion = exchange.requestHeaders.getFirst(HEADER_CLIENT_VERSION) ?: ""
        val gid = exchange.requestHeaders.getFirst(HEADER_GID) ?: ""
        val rid = exchange.requestHeaders.getFirst(HEADER_RID) ?: ""
        checkMinVersion(clientVersion)
        return when {
            method == "POST" && path == "device" -> login(body)
            method == "PATCH" && path == "device" -> account(gid, rid, body)
            method == "GET" && path.startsWith("app/dialog/") -> dialog(path.removePrefix("app/dialog/"))
            method == "POST" && path == "app/log" -> storeLog(gid, "manual", body).let { ok("log_level" to data("account").optString("log_level")) }
            method == "POST" && path == "app/log/auto" -> storeLog(gid, "auto-" + body.optString("name", "log"), body).let { JSONObject().put("status", 0) }
            method == "GET" && path == "nodes" -> nodes(query["version"] ?: "")
            method == "GET" && path == "app/notice" -> data("notices").put("status", 0).put("error", "")
            method == "GET" && path == "app/upgrade" -> upgrade(clientVersion, query["has_google"] == "true")
            else -> throw fail(404, "unknown", 404, "no such endpoint: $method $path")
        }
    }

    /** A client older than the data's min_version gets the "upgrade" error on every call. */
    private fun checkMinVersion(clientVersion: String) {
        val upgrade = data("upgrade")
        val minVersion = upgrade.optString("min_version")
        if (minVersion.isNotEmpty() && clientVersion.isNotEmpty() && compareVersions(clientVersion, minVersion) < 0) {
            val info = upgrade.getJSONObject("upgrade").put("url", upgrade.optString("url"))
            throw ApiError(426, "upgrade", JSONObject().put("status", 426).put("error", info.optString("desc")).put("upgrade", info))
        }
    }

    /** POST device: registers a client_id once (status 0), a known one gets its ids back (status 1). */
    private fun login(body: JSONObject): JSONObject {
        val clientId = body.optString("client_id")
        if (clientId.isEmpty()) throw fail(400, "params", 400, "client_id is required")
        val account = data("account")
        val devices = devices()
        var device = devices.optJSONObject(clientId)
        val status = if (device == null) 0 else 1
        if (device == null) {
            val now = System.currentTimeMillis() / 1000
            device = JSONObject().put("gid", newId(devices, "gid")).put("rid", newId(devices, "rid"))
                .put("register_time", now).put("edate", now + account.optLong("free_days") * 86400)
                .put("level", account.optString("level"))
        }
        listOf("alias", "root", "brand", "type", "fingerprint", "virtual").forEach { if (body.has(it)) device.put(it, body.get(it)) }
        devices.put(clientId, device)
        saveDevices(devices)
        return accountBody(device, account, status)
            .put("error", if (status == 0) account.optString("login_tip") else "")
            .put("country", account.optString("country"))
    }

    /** PATCH device: the account of the calling device (by gid); a stale rid gets "changed" with the current ids. */
    private fun account(gid: String, rid: String, body: JSONObject): JSONObject {
        val devices = devices()
        val clientId = devices.keys().asSequence().firstOrNull { devices.getJSONObject(it).optString("gid") == gid }
            ?: throw fail(401, "params", 401, "device not registered")
        val device = devices.getJSONObject(clientId)
        if (rid.isNotEmpty() && rid != device.optString("rid")) {
            throw ApiError(409, "changed", JSONObject().put("status", 409).put("error", "ids changed")
                .put("gid", device.optString("gid")).put("rid", device.optString("rid")))
        }
        listOf("brand", "type", "push_token", "push_channel", "apps", "mcc_mnc").forEach { if (body.has(it)) device.put(it, body.get(it)) }
        saveDevices(devices)
        val account = data("account")
        val reply = accountBody(device, account, 0)
        listOf("log_level", "dialog_image", "domain", "auto_log", "ab_test", "connection", "is_tester", "tester_version", "test_end_timestamp").forEach { reply.put(it, account.opt(it)) }
        return reply
    }

    private fun accountBody(device: JSONObject, account: JSONObject, status: Int) = ok(
        "gid" to device.optString("gid"), "rid" to device.optString("rid"), "username" to "guest-" + device.optString("gid"),
        "edate" to device.optLong("edate"), "level" to device.optString("level"), "register_time" to device.optLong("register_time"),
        "check_apps" to account.optJSONArray("check_apps"), "ads" to account.optJSONObject("ads")
    ).put("status", status)

    private fun newId(devices: JSONObject, field: String): String {
        val taken = devices.keys().asSequence().map { devices.getJSONObject(it).optString(field) }.toSet()
        var id: String
        do id = (10000000 + random.nextInt(90000000)).toString() while (id in taken)
        return id
    }

    private fun dialog(key: String): JSONObject {
        val image = data("dialogs").optJSONObject(key) ?: throw fail(404, "params", 404, "no dialog image: $key")
        return ok("key" to key, "type" to image.optString("type"), "url" to image.optString("url"), "base64_image" to image.optString("base64_image"))
    }

    private fun storeLog(gid: String, kind: String, body: JSONObject) {
        val log = body.optString("log")
        if (log.isEmpty()) throw fail(400, "params", 400, "log is empty")
        val dir = File(dataDir, "logs").apply { mkdirs() }
        File(dir, "${gid.ifEmpty { "unknown" }}-$kind-${System.currentTimeMillis()}.log").writeText(log)
    }

    /** GET nodes?version=: 304 (empty body) when the client has the current version. */
    private fun nodes(version: String): JSONObject {
        val nodes = data("nodes")
        if (version.isNotEmpty() && version == nodes.optString("version")) throw ApiError(304, "", JSONObject())
        return ok("version" to nodes.optString("version"), "list" to nodes.optJSONArray("list"))
    }

    /** GET app/upgrade: the data's version when it is newer than the client's (status 0), else status 1. */
    private fun upgrade(clientVersion: String, hasGoogle: Boolean): JSONObject {
        val upgrade = data("upgrade")
        val version = upgrade.optString("version")
        if (compareVersions(clientVersion, version) >= 0) return JSONObject().put("status", 1).put("error", "You are using the latest version.")
        val url = upgrade.optString("store_url").takeIf { hasGoogle && it.isNotEmpty() } ?: upgrade.optString("url")
        return ok("version" to version, "title" to upgrade.optString("title"), "desc" to upgrade.optString("desc"),
            "url" to url, "size" to upgrade.optLong("size"), "md5" to upgrade.optString("md5"))
    }

    companion object {
        private const val PLATFORM_KEY = "api10"
        // The HTTP convention of the falconapi stand-in (stubs/falconapi/ApiAgent.java): its headers, no error
        // kind on a success or a 304, the body {"status","error",..} on every answer but the 304.
        private val DATA_FILES = listOf("account", "nodes", "notices", "upgrade", "dialogs")

        /** Numeric parts compared in order, e.g. "1.0.9" < "1.1.0"; a missing part counts as 0. */
        private fun compareVersions(a: String, b: String): Int {
            val x = a.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toLong() }
            val y = b.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toLong() }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }

        /** Binds a free port of 127.0.0.1 over a new temp data folder. */
        fun start(): ApiServer {
            val dir = Files.createTempDirectory("apiserver").toFile()
            DATA_FILES.forEach { name ->
                val stream = ApiServer::class.java.getResourceAsStream("/apiserver/data/$name.json")
                    ?: error("apiserver/data/$name.json is not on the class path")
                stream.use { File(dir, "$name.json").writeBytes(it.readBytes()) }
            }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val server = ApiServer(http, dir)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}
