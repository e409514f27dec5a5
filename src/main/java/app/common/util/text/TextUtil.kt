package app.common.util.text

object TextUtil {
    /**
     * True for null or "".
     */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
