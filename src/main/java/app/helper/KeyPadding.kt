/*
 * Fixes a byte array's length; e.g. 3 bytes padded to length 5 gain two zeros.
 */
package app.helper

object KeyPadding {
    /**
     * The bytes cut or zero-padded to exactly length bytes.
     */
    fun pad(bytes: ByteArray, length: Int): ByteArray = bytes.copyOf(length)
}
