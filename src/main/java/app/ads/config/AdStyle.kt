/*
 * Lists the ad formats and how long a loaded ad of each format stays usable in the cache.
 */
package app.ads.config

enum class AdStyle(value: Int) {
    OPEN_APP_STYLE_AD(0),
    BANNER_STYLE_AD(1),
    BANNER_ADAPTIVE_STYLE_AD(2),
    INTERSTITIAL_STYLE_AD(3),
    REWARDED_INTERSTITIAL_STYLE_AD(4),
    NATIVE_STYLE_AD(5),
    REWARD_STYLE_AD(6),
    ;

    /**
     * Read as milliseconds, these give 4 hours for open-app ads and 2 hours for interstitial and
     * rewarded interstitial ads; Long.MAX_VALUE keeps banner, native and reward ads from ever
     * expiring by age.
     */
    val cacheUsableTime: Long
        get() {
            return when (this) {
                OPEN_APP_STYLE_AD -> 4 * 60 * 60 * 1000L
                BANNER_STYLE_AD -> Long.MAX_VALUE
                BANNER_ADAPTIVE_STYLE_AD -> Long.MAX_VALUE
                INTERSTITIAL_STYLE_AD -> 2 * 60 * 60 * 1000L
                REWARDED_INTERSTITIAL_STYLE_AD -> 2 * 60 * 60 * 1000L
                NATIVE_STYLE_AD -> Long.MAX_VALUE
                REWARD_STYLE_AD -> Long.MAX_VALUE
            }
        }
};
