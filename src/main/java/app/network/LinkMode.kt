/*
 * Gives each connection mode a label and a category: eventName and adLoadEventLabel return the
 * label, while traceName and getDIStrForFirebasePerformance return the category. BOOST and VPN
 * share the category "vpn".
 */
package app.network

enum class LinkMode(code: Int) {
    BOOST(0) {
        override val label: String get() = "boost"
        override val category: String get() = "vpn"
    },
    VPN(1) {
        override val label: String get() = "vpn"
        override val category: String get() = "vpn"
    },
    GENERAL(2) {
        override val label: String get() = "general"
        override val category: String get() = "general"
    };

    abstract val label: String
    abstract val category: String

    val adLoadEventLabel: String get() = label
    fun eventName(): String = label
    fun traceName(): String = category
    fun getDIStrForFirebasePerformance(): String = category
}
