/*
 * An immutable settings bundle that pairs each of three hosts with an IP, plus a node list string,
 * flags and two boost AdScene values.
 */
package app.ads.config

data class AppConfig(
    val isStageEnv: Boolean,
    val initHost: String,
    val initIp: String,
    val purchaseHost: String,
    val purchaseIp: String,
    val generalHost: String,
    val generalIp: String,
    val nodeList: String,
    val googlePlay: Boolean,
    val apiVersion: String,
    val boostAdScene: AdScene,
    val newBoostAdScene: AdScene,
) {

}
