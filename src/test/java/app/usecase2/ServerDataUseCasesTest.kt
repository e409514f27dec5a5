/*
 * Exercises loading, caching and version seeding of the line list through ServiceContainer's use
 * cases, with the server's nodes.json edited between calls. Each test starts on a fresh Device
 * already logged in by start. lines(refresh) either asks the server or reads LineCache, and the
 * selected country in MMKV is checked against what each answer holds.
 */
package app.usecase2

import app.cache.LineCache
import app.service.ServiceContainer
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device
import java.io.File

/** Lines through ServiceContainer's use cases, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class ServerDataUseCasesTest {
    private lateinit var device: Device
    private val services get() = ServiceContainer.instance
    private val mmkv get() = LetsBaseApplication.mmkv

    @Before
    fun start() {
        device = Device()
        device.await(services.loginUseCase.execute(LoginUseCase.RequestValues()))
    }

    @After
    fun stop() = device.stop()

    private fun dataFile(name: String) = File(device.server.dataDir, "$name.json")

    private fun lines(refresh: Boolean) = device.await(services.loadLineDataUseCase.execute(LoadLineDataUseCase.RequestValues(refresh)))

    @Test
    fun linesComeFromTheServerAndTheCache() {
        // a new install (or an upgrade) seeds the lines from the app's own list
        mmkv.encode("current_app_version_code", 0)
        // With the stored version code at 0 the use case seeds LineCache from the app's bundled
        // node list, whose version it then reports.
        device.await(services.updateLineOnVersionUseCase.execute(UpdateLineOnVersionUseCase.RequestValues()))
        assertEquals(JSONObject(LetsBaseApplication.instance.config.nodeList).getString("version"), LineCache.getInstance().localVersion)
        // Clearing the lines and choosing "jp" makes the next refresh fetch the full server list
        // and keep that selection.
        device.await(services.deleteLineDataUseCase.execute(DeleteLineDataUseCase.RequestValues()))
        mmkv.encode("user_select_line_area", "jp")
        val remote = lines(true)
        assertEquals(5, remote.lineBean.lineNodes!!.size)
        assertEquals("jp", remote.selectedLine)
        val nodes = JSONObject(dataFile("nodes").readText())
        assertEquals(nodes.getString("version"), LineCache.getInstance().localVersion)
        // the server answers 304 to the cached version: the cached lines stay
        val list = nodes.getJSONArray("list")
        // Only the list is cut to its first entry while the version stays the same, so an
        // unchanged result shows the server's list was not used.
        dataFile("nodes").writeText(nodes.put("list", JSONArray().put(list.get(0))).toString())
        assertEquals(remote.lineBean, lines(true).lineBean)
        // a new version without the selected country: it falls back to "00" (automatic)
        dataFile("nodes").writeText(nodes.put("version", "1800000000").toString())
        val changed = lines(true)
        assertEquals(1, changed.lineBean.lineNodes!!.size)
        assertEquals("00", changed.selectedLine)
        assertEquals("00", mmkv.decodeString("user_select_line_area", ""))
        // A non-refresh load now returns the one-node list just cached.
        assertEquals(changed.lineBean, lines(false).lineBean)
        // a cached entry without nodes at the server's version: the 304 ends in "no lines" (-44), not in a loop
        LineCache.getInstance().saveLine(JSONObject().put("version", "1800000000").toString())
        assertEquals(-44, (runCatching { lines(false) }.exceptionOrNull() as UseCaseException).code)
    }

    @Test
    fun aNodeListWithARepeatedIpMapsEachIpToItsCountry() {
        val nodes = JSONObject(dataFile("nodes").readText())
        val list = nodes.getJSONArray("list")
        // JSONArray.put appends to the same array, so the first node appears twice; the version
        // bump makes the server's list replace the cached one.
        dataFile("nodes").writeText(nodes.put("version", "1800000000").put("list", list.put(list.get(0))).toString())
        // The repeated IP still maps to a single country, "us".
        assertEquals("us", lines(true).lineBean.getIpCountryMap()["198.51.100.10"])
    }
}
