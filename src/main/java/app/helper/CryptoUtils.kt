/*
 * Turns a password and a string into AES ciphertext encoded as uppercase hex, and back again, with
 * hex helpers and a random token generator alongside. crypt picks the key derivation by OS level.
 * On P and later, the password bytes go through KeyPadding to a 32-byte key. Earlier releases seed
 * a SHA1PRNG and draw a 128-bit key from it. Encryption output goes through bytesToHexUpper and
 * decryption input through hexToBytes, so both directions must use the same derivation for a round
 * trip to succeed. Every listed crypto or parse failure in crypt is logged and turned into null.
 */
package app.helper

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Provider
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {

    /**
     * Writes the byte as two uppercase hex digits, high nibble first. The mask after the shift
     * drops sign-extended bits, so the byte -1 becomes "FF".
     */
    fun appendHexByte(buf: StringBuffer, c: Byte) {
        val hexDigits = "0123456789ABCDEF".toCharArray()
        buf.append(hexDigits[c.toInt() shr 4 and 0x0f])
        buf.append(hexDigits[c.toInt() and 0x0f])
    }

    /**
     * The UTF-8 password bytes are passed to KeyPadding.pad with a target length of 32, and the
     * result is used directly as the AES key material.
     */
    fun deriveAesKey(pwd: String): SecretKeySpec {
        val keyBytes = KeyPadding.pad(pwd.toByteArray(Charsets.UTF_8), 32)
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * Encrypts or decrypts content with a password-derived AES key, depending on the cipher mode
     */
    @SuppressLint("DeletedProvider", "GetInstance")
    fun crypt(content: String,
              password: String,
              mode: Int): String? {
        try {
            // Empty content or an empty password yields null before any key work is done.
            if (TextUtils.isEmpty(content)) {
                return null
            }
            if (TextUtils.isEmpty(password)) {
                return null
            }


            val skeySpec =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deriveAesKey(password)
                } else {
                    deriveLegacyKey(password)
                }


            val cipher = Cipher.getInstance("AES")
            cipher.init(mode, skeySpec)
            // Encrypt mode reads content as UTF-8 text and returns hex; any other mode treats
            // content as hex-encoded ciphertext.
            if (mode == Cipher.ENCRYPT_MODE) {
                val encrypted = cipher.doFinal(content.toByteArray(charset("utf-8")))
                return bytesToHexUpper(encrypted)
            } else {
                val plaintext = cipher.doFinal(hexToBytes(content))
                // Kotlin's String(ByteArray) decodes as UTF-8, matching the encoding used when
                // encrypting.
                return String(plaintext)
            }
        } catch (e: NoSuchAlgorithmException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: BadPaddingException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: IllegalBlockSizeException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: UnsupportedEncodingException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: InvalidKeyException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: NoSuchPaddingException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: NoSuchProviderException) {
            LogFile.log("e: " + e.message)
            return null
        } catch (e: NumberFormatException) {
            LogFile.log("e: " + e.message)
            return null
        }
    }

    // Derives the key from a SHA1PRNG seeded with the password
    @SuppressLint("DeletedProvider")
    fun deriveLegacyKey(password: String): SecretKeySpec {
        val kgen = KeyGenerator.getInstance("AES")
        val sr: SecureRandom
        // On N and later, SHA1PRNG is taken from CryptoProvider, which maps it to the Harmony
        // class; earlier releases look it up by the provider name "Crypto".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sr = SecureRandom.getInstance("SHA1PRNG", CryptoProvider())
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto")
        }
        // The generator is seeded from the password before it produces any output, which is what
        // lets the same password give the same key on a later call.
        sr.setSeed(password.toByteArray(Charsets.UTF_8))
        kgen.init(128, sr)
        val skey = kgen.generateKey()
        val raw = skey.encoded
        return SecretKeySpec(raw, "AES")
    }

    /// Generate a random token
    fun generateRandomToken(): String {
        try {
            // 20 random bytes become a 40-character uppercase hex token. If the generator cannot
            // be obtained, the exception message is returned in place of a token.
            val random = SecureRandom.getInstance("SHA1PRNG")
            val bytes = ByteArray(20)
            random.nextBytes(bytes)
            return bytesToHex(bytes)
        } catch (e: Exception) {
            return e.message.toString()
        }

    }

    /**
     * Gives the same output as bytesToHex, but built with toHexString: 0x0A gives "a", is padded
     * to "0a", then uppercased to "0A".
     */
    fun bytesToHexUpper(bytes: ByteArray): String {
        try {
            val stringBuilder = StringBuilder()

            for (byte in bytes) {
                var hex = Integer.toHexString(0xff and byte.toInt())
                if (hex.length == 1) {
                    hex = "0$hex"
                }
                stringBuilder.append(hex.uppercase(Locale.getDefault()))
            }

            return stringBuilder.toString()
        } catch (e: Exception) {
            LogFile.log("e: " + e.message)
            return e.message.toString()
        }

    }

    /**
     * Returns null for an empty string. Otherwise each pair of characters becomes one byte, e.g.
     * "1F" gives 16*1 + 15 = 31. An odd trailing character is dropped by the integer division, and
     * a non-hex character throws NumberFormatException.
     */
    fun hexToBytes(hexString: String): ByteArray? {

        val len = hexString.length
        if (len == 0) {
            return null
        }

        val data = ByteArray(hexString.length / 2)

        var i = 0
        while (i < hexString.length / 2) {
            data[i] = (16 * Integer.parseInt(hexString.substring(2 * i, 2 * i + 1), 16) + Integer.parseInt(hexString.substring(2 * i + 1, 2 * i + 2), 16)).toByte()
            i++
        }

        return data
    }

    /**
     * Provider that registers the Harmony SHA1PRNG [java.security.SecureRandom] implementation
     */
    class CryptoProvider : Provider {
        /**
         * The provider is registered under the name "Crypto" with a single SHA1PRNG entry pointing
         * at the Harmony implementation class.
         */
        constructor() : super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)") {
            put("SecureRandom.SHA1PRNG",
                "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl")
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software")
        }
    }

    /// Utility function for converting bytes[] to a hex string
    fun bytesToHex(bytes: ByteArray?): String {
        // Null input gives the empty string rather than throwing.
        if (bytes == null) {
            return ""
        }
        val hexChars = StringBuffer(bytes.size * 2)
        for (b in bytes) {
            appendHexByte(hexChars, b)
        }
        return hexChars.toString()
    }
}
