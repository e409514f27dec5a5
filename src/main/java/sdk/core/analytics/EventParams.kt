/*
 * A map of event fields plus per-flag override maps, which dispatchEvent merges in.
 */
package sdk.core.analytics

import java.util.HashMap

class EventParams : HashMap<String, Any>() {
    val nestedMaps = HashMap<Int, EventParams>()
}
