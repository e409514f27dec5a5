/*
 * Checks how request failures reach use cases as typed exceptions. A malformed body and an
 * unreachable server give UseCaseException codes. A changed rid gives RidNotMatchException after
 * the new id is stored. A higher min_version gives APIUpgradeException with the upgrade text and
 * url. Tests edit the JSON files in the server's data directory between calls.
 */
package api.request

import app.cache.AccountLocalDataSource
import app.service.ServiceContainer
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoginUseCase
import app.usecase2.UpdateInfoUseCase
import com.valtavo.logic.core.application.LetsBaseApplication
import com.valtavo.logic.core.exception.APIUpgradeException
import com.valtavo.logic.core.exception.RidNotMatchException
import com.valtavo.logic.core.exception.UseCaseException
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testing.Device
import java.io.File

/** How ApiRequests maps the agent's error kinds (the server stand-in answers them as its convention says). */
@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {
    private val device = Device()

    @After
    fun stop() = device.stop()

    /**
     * Runs source to its end through the device and returns the error it fails with. The !! makes
     * a source that succeeds fail the test.
     */
    private fun failure(source: Observable<*>): Throwable = runCatching { device.await(source) }.exceptionOrNull()!!

    private fun checkUpdate() = ServiceContainer.instance.updateInfoUseCase.execute(UpdateInfoUseCase.RequestValues())

    private fun dataFile(name: String) = File(device.server.dataDir, "$name.json")

    @Test
    fun serverAndNetworkErrors() {
        // Replaces the upgrade body with text that is not JSON.
        dataFile("upgrade").writeText("broken")
        assertEquals(-13, (failure(checkUpdate()) as UseCaseException).code)
        // After the device stops, the same check fails with -12 instead of -13.
        device.stop()
        assertEquals(-12, (failure(checkUpdate()) as UseCaseException).code)
        // the login, which offers the customer service, gets a retryable -15 instead
        val login = failure(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues())) as UseCaseException
        assertEquals(-15, login.code)
        assertTrue(login.retryable)
    }

    @Test
    fun changedIdsAreSavedAndAnOldClientMustUpgrade() {
        device.await(ServiceContainer.instance.loginUseCase.execute(LoginUseCase.RequestValues()))
        // the app's own reaction to the new ids (an account load, then the Intercom user) ends first
        assertTrue(device.runUntil { ShadowLog.getLogsForTag("Intercom").any { "userId=${LetsBaseApplication.instance.gid}" in it.msg } })
        val devices = JSONObject(dataFile("devices").readText())
        // Every device entry gets the same new rid, whatever its key.
        devices.keys().forEach { devices.getJSONObject(it).put("rid", "12345678") }
        dataFile("devices").writeText(devices.toString())
        val account = { ServiceContainer.instance.loadAccountUseCase.execute(LoadAccountUseCase.LoadAccountRequestValues(true)) }
        // The first load fails but still stores the new rid, both in the account row and on the
        // application, so the next load succeeds with it.
        assertTrue(failure(account()) is RidNotMatchException)
        assertEquals("12345678", AccountLocalDataSource.getInstance().queryCurrentAccount()!!.regId)
        assertEquals(12345678L, LetsBaseApplication.instance.rid)
        assertEquals("12345678", device.await(account()).userInfo.regId)

        val upgrade = JSONObject(dataFile("upgrade").readText())
        // Raising min_version to 9.0 is expected to put this client below the allowed version.
        dataFile("upgrade").writeText(upgrade.put("min_version", "9.0").toString())
        val info = (failure(checkUpdate()) as APIUpgradeException).upgradeInfo
        // The exception's message is the upgrade desc, and its browser link is the body's url.
        assertEquals(upgrade.getJSONObject("upgrade").getString("desc"), info.message)
        assertEquals(upgrade.getString("url"), info.toBrowserUrl)
    }
}
