/*
 * Keeps an encrypted log file per day in the app's files directory. Callers pass messages to log
 * or its wrappers, which tag each line with the caller's file, line and method and put it on a
 * queue. A background thread, started when the object is first used, takes lines off that queue
 * and appends each one to the file, timestamped and encrypted. The key is created once and kept in
 * the mmkv store, so readLog can decrypt lines written in earlier runs. rotateLogs deletes .log
 * files named for other days, and an mmkv counter tracks appended lines.
 */
package app.helper

import android.text.TextUtils
import com.valtavo.logic.core.application.LetsBaseApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import javax.crypto.Cipher
import kotlin.concurrent.thread

object LogFile {

    /**
     * Set once when the object is initialized, so the process keeps using the name of its start
     * day, while rotateLogs and createLogFile use the current date.
     */
    private val logFileName = getTodayDate() + ".log"

    /**
     * Unbounded, so log never blocks; the writer thread is the only code that takes from it.
     */
    private val logQueue: BlockingQueue<String> = LinkedBlockingDeque()

    /**
     * Left uninitialized if the stored entry decodes to null.
     */
    private lateinit var key: String

    init {
        // Reuses the stored key when one exists, so older lines stay readable; otherwise it
        // generates a key and persists it before any line can be written.
        if (LetsBaseApplication.mmkv.containsKey("log_aes_encrypt_key")) {
            LetsBaseApplication.mmkv.decodeString("log_aes_encrypt_key", "aasAKz8N7NI4n958tAEyy9SW4TDRwY")?.let {
                key = it
            }
        } else {
            key = CryptoUtils.generateRandomToken()
            LetsBaseApplication.mmkv.encode("log_aes_encrypt_key", key)
        }
    }

    /**
     * Rebuilt on every access from the files directory and logFileName.
     */
    private val logFile get() = File(LetsBaseApplication.instance.filesDir.toString() + "/" + logFileName)

    /**
     * Runs after the key init block above, so the key is set before the thread's first append.
     */
    init {
        // Writer thread: drains the queue until it is interrupted
        thread {
            try {
                while (true) {
                    // take blocks until a line arrives.
                    val logLine = logQueue.take()
                    if (!TextUtils.isEmpty(logLine))
                        appendEncrypted(logLine)
                }
            } catch (e: InterruptedException) {
            }
        }
    }

    /**
     * yyyyMMdd in the default locale; log file names are this value plus .log.
     */
    private fun getTodayDate(): String {
        return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
    }

    private fun createLogFile() {
        ThreadUtils.isNotMainThread()
        val logFile = File(LetsBaseApplication.instance.filesDir, getTodayDate() + ".log")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {

            }
        }
    }

    /**
     * Deletes every .log file whose name before the first dot differs from today's date, ignoring
     * case; a file named old.log gives old, so it is deleted. Only an empty or unlistable
     * directory makes it create today's file.
     */
    fun rotateLogs() {
        ThreadUtils.isNotMainThread()
        val logFiles = LetsBaseApplication.instance.filesDir.list()
        if (logFiles == null || logFiles.isEmpty()) {
            createLogFile()
        } else
            for (logFile in logFiles) {
                if (logFile.endsWith(".log", true)) {
                    if (!logFile.split(".", ignoreCase = true)[0]
                            .equals(getTodayDate(), true)
                    ) {
                        val result = deleteLogFile(logFile)
                        // The deletion note goes through log, so it is queued and written like any
                        // other line.
                        log("log rotation date: " + getTodayDate() + " result " + result)
                    }
                }
            }
    }

    /** Nothing in the app turns logging off (the server's log_level only sets the detail), so it is always on. */
    fun isLogEnabled() = true

    /**
     * Puts a space before each param, so log("a", 1) becomes " a 1" and a null param becomes "
     * null"; with no params nothing is queued.
     */
    fun log(vararg params: Any?) {
        var message = ""
        for (msg in params) {
            message += " $msg"
        }
        if (message.isEmpty()) {
            return
        }
        val sb = StringBuilder(message)
        // If no caller frame is found nothing is queued; if the lookup throws, the exception's
        // message is queued instead.
        val logString = formatLogLine(sb.toString())
        sb.setLength(0)
        if (logString != null) {
            sb.append(logString)
            logQueue.add(sb.toString())
        }
    }

    fun write(msg: String) = log(msg)

    /**
     * The throwable is added through its string form like any other param.
     */
    fun writeError(msg: String, throwable: Throwable) = log(msg, throwable)

    fun error(msg: String) = log(msg)

    /**
     * Logcat only; the line is not written to the file.
     */
    fun logNoSave(msg: String) = logD("LogFile", msg)

    /**
     * Each line is appended on its own by the writer thread, so this only waits until the queue
     * is empty.
     */
    fun flush() {
        // Polls every 10 ms on the calling thread.
        while (logQueue.isNotEmpty()) Thread.sleep(10)
    }

    @Suppress("UNUSED_PARAMETER") // We want this function to essentially do nothing
    fun logIgnored(vararg params: Any?) {
        // This does absolutely nothing.
    }

    private fun formatLogLine(msg: String): String? {
        try {
            val element = findCallerElement()
            if (element != null) {
                return "[ (" + element.fileName + ":" + element.lineNumber + ")#" +
                        element.methodName + " ] [MSG]" + msg
            }
        } catch (e: Exception) {
            return e.message
        }
        return null
    }

    // First stack frame outside this class, following its own frames
    @Suppress("LoopWithTooManyJumpStatements")
    private fun findCallerElement(): StackTraceElement? {
        val elements = Thread.currentThread().stackTrace
        var logClassFound = false
        for (element in elements) {
            val isLogFileFrame =
                    element.className == LogFile::class.java.name
            // Frames before this class's own frames are skipped because the flag is still false,
            // and the first frame after the run of LogFile frames (findCallerElement,
            // formatLogLine, log and any wrapper such as write) is returned.
            if (logClassFound && !isLogFileFrame) {
                return element
            }
            logClassFound = isLogFileFrame
        }
        return null
    }

    /**
     * Returns true whenever deleteFile does not throw; the Boolean that deleteFile returns is not
     * consulted. It also resets the LOG_LINES_EXIST counter to 0.
     */
    fun deleteLogFile(fileName: String): Boolean {
        ThreadUtils.isNotMainThread()
        var result = false
        try {
            LetsBaseApplication.instance.deleteFile(fileName)
            if (isLogEnabled()) LetsBaseApplication.mmkv.encode(
                "LOG_LINES_EXIST",
                0L
            )
            result = true
        } catch (e: Exception) {
        }
        return result
    }

    @Throws(IOException::class)
    fun readLog(): String {
        ThreadUtils.isNotMainThread()
        val text = StringBuilder()
        try {
            // Opens the file named at initialization and decrypts each line with the same key and
            // suffix that appendEncrypted uses. Lines for which decryption gives null are dropped,
            // and each kept line is trimmed and added after a newline and a space.
            LetsBaseApplication.instance.openFileInput(logFileName).use { input ->
                InputStreamReader(input).use { reader ->
                    BufferedReader(reader).use { buf ->
                        buf.forEachLine { it1 ->
                            CryptoUtils.crypt(it1, key + "aasAKz8N7NI4n958tAEyy9SW4TDRwY", Cipher.DECRYPT_MODE)?.run {
                                this.trim().run {
                                    text.append("\n $this")
                                    null
                                }
                            }

                        }
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            // A missing file is created so later reads find it, and a fixed notice is returned
            // instead of content; an IOException from creating it propagates, as declared.
            if (!logFile.exists()) {
                logFile.createNewFile()
            }
            return "File just created"
        }
        return text.toString()
    }

    /**
     * Called from the writer thread for each queued line.
     */
    private fun appendEncrypted(message: String) {
        ThreadUtils.isNotMainThread()
        // If the file cannot be created the line is dropped.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                return
            }
        }
        // Month, day and time go in front before encryption, so the timestamp is only visible
        // after decrypting.
        val dateAndTimeMessage =
            SimpleDateFormat("MM/dd HH:mm:ss", Locale.CHINA).format(Date()) + " " + message
        val encryptedMessage = CryptoUtils.crypt(
            dateAndTimeMessage,
            key + "aasAKz8N7NI4n958tAEyy9SW4TDRwY",
            Cipher.ENCRYPT_MODE
        )?.run { this.trim() } ?: ""

        // Each ciphertext goes on its own line, which readLog relies on to decrypt line by line;
        // an empty or null result is not written.
        if (encryptedMessage.isNotEmpty())
            try {
                logFile.appendText(
                    "\n$encryptedMessage",
                    Charset.defaultCharset()
                )

                if (isLogEnabled())
                    // Counts appended lines; deleteLogFile resets it to 0.
                    LetsBaseApplication.mmkv.encode(
                        "LOG_LINES_EXIST",
                        LetsBaseApplication.mmkv.decodeLong(
                            "LOG_LINES_EXIST",
                            0L
                        ) + 1L
                    )
            } catch (e: IOException) {

            }
    }
}
