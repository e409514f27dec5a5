/*
 * Holds a versioned list of ip/country nodes parsed from JSON and derives lookups from it: the set
 * of all ips, the ips grouped by country, and the country of each ip. getCountryIpGroups builds on
 * the grouping and on getIps, and every view treats a null lineNodes as empty.
 */
package app.ads.config

import app.helper.iterate
import org.json.JSONObject
import java.io.Serializable
import java.util.stream.Collectors

data class LineBean(var version: String = "",  var lineNodes: List<LineNode>? = null) : Serializable{

    /**
     * Duplicate ips collapse into one entry, and a null lineNodes gives an empty set.
     */
    fun getIps(): Set<String> {
        return lineNodes?.stream()?.map { it.ip }?.collect(Collectors.toSet()) ?: HashSet()
    }

    /**
     * After the first entry, country order follows HashMap iteration and is not stable. Example:
     * nodes (a,US),(b,US),(c,DE) give ("00",{a,b,c}) first, then ("US",{a,b}) and ("DE",{c}) in
     * either order.
     */
    fun getCountryIpGroups(): List<Pair<String, Set<String>>>{
        val data = mutableListOf<Pair<String, Set<String>>>()
        val map = groupIpsByCountry()
        map.forEach { (country, ips) ->
            data.add(Pair(country, ips))
        }
        // Prepend an "00" entry that holds every ip
        data.add(0, Pair("00", getIps()))
        return data
    }

    /**
     * Wrapping the result in a HashMap fixes the returned type, since groupingBy doesn't promise a
     * particular map class.
     */
    fun groupIpsByCountry(): HashMap<String, Set<String>> {
        return HashMap(
            lineNodes?.stream()
                ?.collect(Collectors.groupingBy(LineNode::country, Collectors.mapping(LineNode::ip, Collectors.toSet())))
                ?: HashMap()
        )
    }

    fun getIpCountryMap(): Map<String, String> {
        // When two nodes share an ip, the first node's country is kept.
        return lineNodes?.stream()?.collect(Collectors.toMap(LineNode::ip, LineNode::country, { first, _ -> first })) ?: HashMap()
    }

    companion object {
        /**
         * A missing "list" array yields an empty list rather than null, so parsed beans never have
         * a null lineNodes.
         */
        fun parseFromJson(jsonObject: JSONObject): LineBean {
            val version = jsonObject.optString("version", "")
            val list = mutableListOf<LineNode>()
            jsonObject.optJSONArray("list")?.let {
                it.iterate().forEach { item ->
                    list.add(LineNode.parse(item))
                }
            }
            return LineBean(version, list)
        }
    }
}
