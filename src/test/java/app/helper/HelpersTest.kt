/*
 * Checks three helpers. LogFile writes lines, counts them in MMKV and rotates away .log files of
 * other days. CryptoUtils.crypt encrypts to upper-case hex and decrypts only with the same
 * password. AppVersionUtils compares dotted versions part by part as numbers.
 */
package app.helper

import com.valtavo.logic.core.application.LetsBaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device
import java.io.File
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val device = Device()

    @After
    fun stop() = device.stop()

    @Test
    fun logLinesAreReadBackAndOtherDaysFilesRotatedAway() {
        val dir = device.app.filesDir
        // Creates a log file named for another day, and a file without the .log suffix that
        // rotation must leave alone.
        File(dir, "20200101.log").writeText("old")
        File(dir, "notes.txt").writeText("kept")
        LogFile.log("first", 1)
        LogFile.log("second")
        // A written line is not readable at once, so the test waits until the second one appears.
        assertTrue(device.runUntil { LogFile.readLog().contains("second") })
        // The message and its extra argument follow a bracketed part and the [MSG] tag, separated
        // by spaces.
        assertTrue(LogFile.readLog().contains("] [MSG] first 1"))
        assertTrue(LetsBaseApplication.mmkv.decodeLong("LOG_LINES_EXIST", 0) >= 2)

        LogFile.rotateLogs()
        assertFalse(File(dir, "20200101.log").exists())
        assertTrue(File(dir, "notes.txt").exists())
        // the counter starts again; rotateLogs' own line about the deletion may already count
        assertTrue(LetsBaseApplication.mmkv.decodeLong("LOG_LINES_EXIST", -1) in 0..1)
        assertTrue(LogFile.readLog().contains("second"))
    }

    @Test
    fun cryptRoundTripsOnlyWithTheSamePassword() {
        val secret = CryptoUtils.crypt("line one", "pass", Cipher.ENCRYPT_MODE)!!
        assertTrue(secret.matches(Regex("[0-9A-F]+")))
        assertEquals("line one", CryptoUtils.crypt(secret, "pass", Cipher.DECRYPT_MODE))
        // A wrong password must not give back the text; whether it yields null or other text is
        // left open.
        assertNotEquals("line one", CryptoUtils.crypt(secret, "other", Cipher.DECRYPT_MODE))
    }

    @Test
    fun newerVersionComparesPartsAsNumbersInOrder() {
        assertTrue(AppVersionUtils.isNewerVersion("1.1.0", "1.0.9"))
        // 1.0.10 is newer than 1.0.9 because 10 > 9 as numbers, although "1" sorts before "9" as
        // text.
        assertTrue(AppVersionUtils.isNewerVersion("1.0.10", "1.0.9"))
        assertFalse(AppVersionUtils.isNewerVersion("1.0.0", "1.0.0"))
        assertFalse(AppVersionUtils.isNewerVersion("0.9.9", "1.0.0"))
        // a missing part counts as 0
        assertFalse(AppVersionUtils.isNewerVersion("1.0", "1.0.1"))
    }
}
