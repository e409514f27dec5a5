/*
 * Holds one ad unit id string per AdScene, read from the "admob" object inside the JSON handed to
 * parse, and lets callers look ids up or overwrite them by scene. parse reads each scene's
 * configKey with optString, while getAdId and setAdId map a scene to its matching field through
 * parallel when blocks. All fields are var, so an id set through setAdId is what getAdId reads
 * afterwards. Adding a scene means changing the constructor, parse, getAdId and setAdId together.
 */
package app.ads.config

import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

data class AdsConfigAdMOB(
    var openColdLinked: String = "",
    var openColdUnlink: String = "",
    var openColdFirst: String = "",
    var openColdTimeout: String = "",
    var openHotLinked: String = "",
    var openHotUnlink: String = "",
    var openHotFirst: String = "",
    var linkAfter: String = "",
    var linkBoostX: String = "",
    var mainBoostX: String = "",
    var mainBoost: String = "",
    var linkExtendX: String ="",
    var linkExtend: String ="",
    var maindown: String ="",
    var maindownLinked: String =""

) {
    companion object {
        fun parse(jsonObject: JSONObject): AdsConfigAdMOB? {
            val key = "admob"
            if (!jsonObject.has(key))
                return null
            return try {
                // getJSONObject throws JSONException when "admob" holds a non-object such as a
                // string or array, and the catch below turns that into a null result.
                val admobJson = jsonObject.getJSONObject(key)

                // optString yields an empty string for a missing key rather than throwing, so
                // {"admob":{}} still produces an instance whose ids are all empty.
                val openColdLinked = admobJson.optString(AdScene.OPEN_COLD_LINKED.configKey)
                val openColdUnlink = admobJson.optString(AdScene.OPEN_COLD_UNLINK.configKey)
                val openColdFirst = admobJson.optString(AdScene.OPEN_COLD_FIRST.configKey)
                val openColdTimeout= admobJson.optString(AdScene.OPEN_COLD_TIMEOUT.configKey)
                val openHotLinked = admobJson.optString(AdScene.OPEN_HOT_LINKED.configKey)
                val openHotUnlink= admobJson.optString(AdScene.OPEN_HOT_UNLINK.configKey)
                val openHotFirst = admobJson.optString(AdScene.OPEN_HOT_FIRST.configKey)
                val linkAfter = admobJson.optString(AdScene.LINK_AFTER.configKey)
                val linkBoostX = admobJson.optString(AdScene.LINK_BOOST_X.configKey)
                val mainBoostX = admobJson.optString(AdScene.MAIN_BOOST_X.configKey)
                val mainBoost = admobJson.optString(AdScene.MAIN_BOOST.configKey)
                val linkExtendX =  admobJson.optString(AdScene.LINK_EXTEND_X.configKey)
                val linkExtend =  admobJson.optString(AdScene.LINK_EXTEND.configKey)
                val maindown = admobJson.optString(AdScene.MAIN_DOWN.configKey)
                val maindownLinked = admobJson.optString(AdScene.MAIN_DOWN_LINKED.configKey)



                AdsConfigAdMOB(
                    openColdLinked = openColdLinked,
                    openColdUnlink = openColdUnlink,
                    openColdFirst = openColdFirst,
                    openColdTimeout = openColdTimeout,
                    openHotLinked = openHotLinked,
                    openHotUnlink = openHotUnlink,
                    openHotFirst = openHotFirst,
                    linkAfter = linkAfter,
                    linkBoostX = linkBoostX,
                    mainBoostX = mainBoostX,
                    mainBoost = mainBoost,
                    linkExtendX = linkExtendX,
                    linkExtend = linkExtend,
                    maindown = maindown,
                    maindownLinked = maindownLinked
                )

            } catch (e: JSONException) {
                null
            }
        }

    }

    /**
     * Reads the app id string resource through LetsBaseApplication.instance on every call, so each
     * lookup needs that application instance in place; scenes without a branch below give an empty
     * string.
     */
    fun getAdId(adsShowTypes: AdScene): String {
        val id = when(adsShowTypes) {
            AdScene.OPEN_COLD_LINKED -> openColdLinked
            AdScene.OPEN_COLD_UNLINK -> openColdUnlink
            AdScene.OPEN_COLD_FIRST -> openColdFirst
            AdScene.OPEN_COLD_TIMEOUT -> openColdTimeout
            AdScene.OPEN_HOT_LINKED -> openHotLinked
            AdScene.OPEN_HOT_UNLINK -> openHotUnlink
            AdScene.OPEN_HOT_FIRST -> openHotFirst
            AdScene.LINK_AFTER -> linkAfter
            AdScene.LINK_BOOST_X -> linkBoostX
            AdScene.MAIN_BOOST_X -> mainBoostX
            AdScene.MAIN_BOOST -> mainBoost
            AdScene.LINK_EXTEND_X -> linkExtendX
            AdScene.LINK_EXTEND -> linkExtend
            AdScene.MAIN_DOWN -> maindown
            AdScene.MAIN_DOWN_LINKED -> maindownLinked
            else -> ""
        }

        // With the test app id configured, configured ids are replaced by the scene's own unit id
        if(LetsBaseApplication.instance.getString(R.string.ad_manager_app_id) == "ca-app-pub-3940256099942544~3347511713" && !TextUtils.isEmpty(id))
            // Both conditions must hold: a configured "abc" for OPEN_HOT_FIRST comes back as
            // OPEN_HOT_FIRST.adUnitId under that app id and as "abc" under any other, while an
            // empty id stays empty either way.
            return adsShowTypes.adUnitId
        return id
    }

    /**
     * Replaces one scene's id in place, and scenes without a branch are ignored. Because getAdId
     * substitutes on read, a non-empty value stored here can still come back as the scene's
     * adUnitId.
     */
    fun setAdId(adsShowTypes: AdScene, adId: String) {
        when(adsShowTypes) {
            AdScene.OPEN_COLD_LINKED -> openColdLinked = adId
            AdScene.OPEN_COLD_UNLINK -> openColdUnlink = adId
            AdScene.OPEN_COLD_FIRST -> openColdFirst = adId
            AdScene.OPEN_COLD_TIMEOUT -> openColdTimeout = adId
            AdScene.OPEN_HOT_LINKED -> openHotLinked = adId
            AdScene.OPEN_HOT_UNLINK -> openHotUnlink = adId
            AdScene.OPEN_HOT_FIRST -> openHotFirst = adId
            AdScene.LINK_AFTER -> linkAfter = adId
            AdScene.LINK_BOOST_X -> linkBoostX = adId
            AdScene.MAIN_BOOST_X -> mainBoostX = adId
            AdScene.MAIN_BOOST -> mainBoost = adId
            AdScene.LINK_EXTEND_X -> linkExtendX = adId
            AdScene.LINK_EXTEND -> linkExtend = adId
            AdScene.MAIN_DOWN -> maindown = adId
            AdScene.MAIN_DOWN_LINKED -> maindownLinked = adId
            else -> {}
        }
    }

}
