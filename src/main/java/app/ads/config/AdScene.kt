/*
 * Maps each ad placement scene to an ad unit id, a key into a stored JSON config, the ad format it
 * loads and a nullable follow-up scene. getLoadTimeout reads the JSON string kept in MMKV under
 * AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG, so whatever writes that key must use the configKey strings.
 * fallback reads a resource flag and the stored CURRENT_BOOST_STEP, so its result for the two
 * MAIN_BOOST scenes can change between calls.
 */
package app.ads.config

import android.text.TextUtils
import com.calveria.wifi.vpn.free.R
import com.valtavo.logic.core.application.LetsBaseApplication
import org.json.JSONObject

enum class AdScene(value: Int) {
    OPEN_COLD_LINKED(0),
    OPEN_COLD_UNLINK(1),
    OPEN_COLD_FIRST(2),
    OPEN_COLD_TIMEOUT(3),
    OPEN_HOT_LINKED(4),
    OPEN_HOT_UNLINK(5),
    OPEN_HOT_FIRST(6),
    LINK_AFTER(8),
    LINK_BOOST_X(10),
    MAIN_BOOST_X(11),
    MAIN_BOOST(12),
    LINK_EXTEND_X(13),
    LINK_EXTEND(14),
    MAIN_DOWN(15),
    MAIN_DOWN_LINKED(16),
     ;

    /**
     * Ids repeat across scenes: the three cold-start interstitial scenes and LINK_AFTER return the
     * same string, and OPEN_COLD_TIMEOUT is the only cold scene with its own.
     */
    val adUnitId: String
        get() {
            return when (this) {
                OPEN_COLD_LINKED -> "ca-app-pub-3940256099942544/1033173712"
                OPEN_COLD_UNLINK -> "ca-app-pub-3940256099942544/1033173712"
                OPEN_COLD_FIRST -> "ca-app-pub-3940256099942544/1033173712"
                OPEN_COLD_TIMEOUT -> "ca-app-pub-3940256099942544/2247696110"
                OPEN_HOT_LINKED -> "ca-app-pub-3940256099942544/3419835294"
                OPEN_HOT_UNLINK -> "ca-app-pub-3940256099942544/3419835294"
                OPEN_HOT_FIRST -> "ca-app-pub-3940256099942544/3419835294"
                LINK_AFTER -> "ca-app-pub-3940256099942544/1033173712"
                LINK_BOOST_X -> "ca-app-pub-3940256099942544/5354046379"
                MAIN_BOOST_X -> "ca-app-pub-3940256099942544/5354046379"
                MAIN_BOOST -> "ca-app-pub-3940256099942544/5224354917"
                LINK_EXTEND_X -> "ca-app-pub-3940256099942544/5354046379"
                LINK_EXTEND -> "ca-app-pub-3940256099942544/5224354917"
                MAIN_DOWN -> "ca-app-pub-3940256099942544/6300978111"
                MAIN_DOWN_LINKED -> "ca-app-pub-3940256099942544/6300978111"
            }
        };

    /**
     * Resolves the timeout in three layers: 8 as the base, then the JSON's "default" if present,
     * then the entry under "position" keyed by configKey. A result of zero becomes Long.MAX_VALUE.
     * Example: stored {"default":5,"position":{"link-after":0}} gives LINK_AFTER Long.MAX_VALUE
     * and MAIN_BOOST 5, and an empty or missing string gives 8.
     */
    fun getLoadTimeout(): Long {
        var timeout = 8L
        try {
            val config = LetsBaseApplication.mmkv.decodeString("AD_LOAD_FOR_SHOW_TIMEOUT_CONFIG", "")
            if (!TextUtils.isEmpty(config)) {
                // Malformed JSON throws here and the empty catch below swallows it, so the method
                // returns 8; an exception thrown later keeps whatever timeout had already been
                // set.
                val jsonObject = JSONObject(config)
                // Get default value first
                timeout = if (jsonObject.has("default")) {
                    // optLong still returns 8 when "default" exists but can't be read as a number.
                    jsonObject.optLong("default", 8L)
                } else {
                    8L // Default timeout if no default in config
                }

                // Check if position key exists and get position-specific value
                if (jsonObject.has("position")) {
                    // optJSONObject gives null when "position" isn't an object, which leaves the
                    // value taken from "default" in place.
                    val positionObj = jsonObject.optJSONObject("position")
                    if (positionObj != null && positionObj.has(configKey)) {
                        timeout = positionObj.optLong(configKey, 8L)
                    }
                }
            }

        } catch (e: Exception) {

        }

        return if (timeout == 0L) Long.MAX_VALUE else timeout
    }

    /**
     * These strings must match the keys under "position" in the stored timeout config; the two
     * MAIN_DOWN scenes use "maindown" with no hyphen, unlike the rest.
     */
    val configKey: String
        get() {
            return when (this) {
                OPEN_COLD_LINKED -> "open-cold-linked"
                OPEN_COLD_UNLINK -> "open-cold-unlink"
                OPEN_COLD_FIRST -> "open-cold-first"
                OPEN_COLD_TIMEOUT -> "open-cold-timeout"
                OPEN_HOT_LINKED -> "open-hot-linked"
                OPEN_HOT_UNLINK -> "open-hot-unlink"
                OPEN_HOT_FIRST -> "open-hot-first"
                LINK_AFTER -> "link-after"
                LINK_BOOST_X -> "link-boost-x"
                MAIN_BOOST_X -> "main-boost-x"
                MAIN_BOOST -> "main-boost"
                LINK_EXTEND_X -> "link-extend-x"
                LINK_EXTEND -> "link-extend"
                MAIN_DOWN -> "maindown"
                MAIN_DOWN_LINKED -> "maindown-linked"
            }
        };

    /**
     * The style also decides how long a loaded ad is cached, through AdStyle.cacheUsableTime.
     */
    val adStyle: AdStyle
        get() {
            return when (this) {
                OPEN_COLD_LINKED -> AdStyle.INTERSTITIAL_STYLE_AD
                OPEN_COLD_UNLINK -> AdStyle.INTERSTITIAL_STYLE_AD
                OPEN_COLD_FIRST -> AdStyle.INTERSTITIAL_STYLE_AD
                OPEN_COLD_TIMEOUT -> AdStyle.NATIVE_STYLE_AD
                OPEN_HOT_LINKED -> AdStyle.OPEN_APP_STYLE_AD
                OPEN_HOT_UNLINK -> AdStyle.OPEN_APP_STYLE_AD
                OPEN_HOT_FIRST -> AdStyle.OPEN_APP_STYLE_AD
                LINK_AFTER -> AdStyle.INTERSTITIAL_STYLE_AD
                LINK_BOOST_X -> AdStyle.REWARDED_INTERSTITIAL_STYLE_AD
                MAIN_BOOST_X -> AdStyle.REWARDED_INTERSTITIAL_STYLE_AD
                MAIN_BOOST -> AdStyle.REWARD_STYLE_AD
                LINK_EXTEND_X -> AdStyle.REWARDED_INTERSTITIAL_STYLE_AD
                LINK_EXTEND -> AdStyle.REWARD_STYLE_AD
                MAIN_DOWN -> AdStyle.BANNER_ADAPTIVE_STYLE_AD
                MAIN_DOWN_LINKED -> AdStyle.BANNER_ADAPTIVE_STYLE_AD
            }
        };

    /**
     * Returns the scene itself for OPEN_HOT_LINKED, OPEN_HOT_UNLINK, LINK_AFTER, LINK_EXTEND_X and
     * LINK_EXTEND, and null for every cold-start scene, OPEN_HOT_FIRST, LINK_BOOST_X and both
     * MAIN_DOWN scenes; no scene maps to a different scene.
     */
    val fallback: AdScene?
        get() {
            var poll: AdScene? = null

            when (this) {
                OPEN_COLD_LINKED -> {
                    poll = null
                }

                OPEN_COLD_UNLINK -> {
                    poll = null
                }

                OPEN_COLD_FIRST -> {
                    poll = null
                }

                OPEN_COLD_TIMEOUT -> {
                    poll = null
                }

                OPEN_HOT_LINKED -> {
                    poll = OPEN_HOT_LINKED
                }

                OPEN_HOT_UNLINK -> {
                    poll = OPEN_HOT_UNLINK
                }

                OPEN_HOT_FIRST -> {
                    poll = null
                }

                LINK_AFTER -> {
                    poll = LINK_AFTER
                }

                // The empty branch leaves poll at its initial null.
                LINK_BOOST_X -> {}
                // Returns itself only when the is_support_new_boost_logic resource is true and the
                // stored boost step is below 3, where a missing step reads as 0. Example: with the
                // flag true, step 2 gives MAIN_BOOST_X and step 3 gives null.
                MAIN_BOOST_X -> {
                    poll =
                        if (LetsBaseApplication.instance
                                .resources.getBoolean(R.bool.is_support_new_boost_logic) && LetsBaseApplication.mmkv.decodeInt(
                                "CURRENT_BOOST_STEP", 0
                            ) < 3
                        ) MAIN_BOOST_X else null
                }

                // Same rule as MAIN_BOOST_X, returning MAIN_BOOST itself.
                MAIN_BOOST -> {
                    poll =
                        if (LetsBaseApplication.instance
                                .resources.getBoolean(R.bool.is_support_new_boost_logic) && LetsBaseApplication.mmkv.decodeInt(
                                "CURRENT_BOOST_STEP", 0
                            ) < 3
                        ) MAIN_BOOST else null
                }

                LINK_EXTEND_X -> {
                    poll = LINK_EXTEND_X
                }

                LINK_EXTEND -> {
                    poll = LINK_EXTEND
                }

                MAIN_DOWN -> {
                    poll = null
                }

                MAIN_DOWN_LINKED -> {
                    poll = null
                }
            }

            return poll
        }
};
