/*
 * Exercises login, account loading, the dialog image and log upload through ServiceContainer's use
 * cases, each awaited on a Device that runs the test server. Most tests log in first because the
 * later use cases rely on the account it caches. The server's JSON files under dataDir are edited
 * between calls so that a fresh response differs from the cached one.
 */
package app.usecase2

import api.request.ApiAgentManager
import app.cache.AccountLocalDataSource
import app.helper.LogFile
import app.service.ServiceContainer
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.UseCaseException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device
import java.io.File

/** The account jobs through ServiceContainer's use cases, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class AccountUseCasesTest {
    private val device = Device()
    /**
     * Getters, so each access reads the current singletons rather than ones held from
     * construction.
     */
    private val services get() = ServiceContainer.instance
    private val mmkv get() = LetsBaseApplication.mmkv

    @After
    fun stop() = device.stop()

    private fun login() = device.await(services.loginUseCase.execute(LoginUseCase.RequestValues()))

    private fun account(refresh: Boolean) = device.await(services.loadAccountUseCase.execute(LoadAccountUseCase.LoadAccountRequestValues(refresh)))

    /**
     * single throws unless exactly one uploaded file name holds "-kind-", so each kind may be
     * uploaded once per test; listFiles()!! fails if nothing was uploaded.
     */
    private fun uploaded(kind: String) = File(device.server.dataDir, "logs").listFiles()!!.single { it.name.contains("-$kind-") }.readText()

    @Test
    fun firstStartRegistersTheDeviceAndCachesTheAccount() {
        val first = login()
        val app = LetsBaseApplication.instance
        assertEquals(0, first.statusCode)
        assertEquals(first.account.gearId, app.gid.toString())
        assertEquals(first.account.regId, app.rid.toString())
        val cached = AccountLocalDataSource.getInstance().queryCurrentAccount()!!
        assertEquals(app.gid.toString(), cached.gearId)
        assertEquals(2L, cached.level)
        assertTrue(mmkv.decodeBool("Login_Success", false))
        assertEquals("US", mmkv.decodeString("user_current_country", ""))
        // A second login keeps the same gear id but reports statusCode 1 where the first reported
        // 0.
        val again = login()
        assertEquals(1, again.statusCode)
        assertEquals(first.account.gearId, again.account.gearId)
    }

    @Test
    fun theAccountComesFromTheCacheAndFromTheServerOnRefresh() {
        val gid = login().account.gearId
        val data = File(device.server.dataDir, "account.json")
        // Adds a domain block to the server's account data so that only a refreshed load can see
        // it.
        data.writeText(JSONObject(data.readText()).put("domain", JSONObject("""{"help":"https://help.example","snihost":["sni.example"]}""")).toString())
        val cached = account(false)
        // With refresh false the account comes from the cache, which carries no deviceMsg.
        assertNull(cached.deviceMsg)
        assertEquals(gid, cached.userInfo.gearId)
        val remote = account(true)
        assertEquals(gid, remote.userInfo.gearId)
        assertEquals("welcome", remote.imgKey)
        val ads = JSONObject(mmkv.decodeString("SHARE_AD_CONFIG_CACHE", "{}")!!).getJSONObject("ads")
        assertEquals(remote.deviceMsg!!.getJSONObject("ads").toString(), ads.toString())
        assertTrue(mmkv.decodeString("auto_log_id", "")!!.contains("shell_log"))
        assertEquals("https://help.example", mmkv.decodeString("external_link", ""))
        // The SNI host is polled for up to 3000 instead of asserted at once.
        assertTrue(device.runUntil(3000) { ApiAgentManager.agent?.currentSNI() == "sni.example" })
    }

    @Test
    fun theDialogImageIsFetchedCachedAndCleared() {
        login()
        val image = { device.await(services.loadLocalImgUseCase.execute(LoadLocalImgUseCase.RequestValues("welcome"))) }
        val fetched = image()
        assertEquals("png", fetched.imgType)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), fetched.imgBytes!!.copyOf(2))
        // Emptying the server's dialog list shows that the second fetch is served from the cache.
        File(device.server.dataDir, "dialogs.json").writeText("{}")
        assertArrayEquals(fetched.imgBytes, image().imgBytes)
        device.await(services.clearImgCacheUseCase.execute(ClearImgCacheUseCase.RequestValues()))
        // Once the cache is cleared and the server no longer lists the image, the lookup fails
        // with UseCaseException code 404.
        assertEquals(404, (runCatching { image() }.exceptionOrNull() as UseCaseException).code)
    }

    @Test
    fun logsAreUploadedByHandAndAutomatically() {
        login()
        // Waits until the login is in the log file so the manual upload has that line to send.
        assertTrue(device.runUntil { LogFile.readLog().contains("loginapi") })
        device.await(services.uploadLogUseCase.execute(UploadLogUseCase.RequestValues()))
        assertTrue(uploaded("manual").contains("loginapi"))
        device.await(services.autoUpLogUseCase.execute(AutoUpLogRequestValues("FATAL EXCEPTION: main", "shell_log")))
        // The automatic upload sends exactly the text it was given, under a name carrying
        // "auto-shell_log".
        assertEquals("FATAL EXCEPTION: main", uploaded("auto-shell_log"))
    }
}
