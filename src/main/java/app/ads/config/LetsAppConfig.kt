package app.ads.config

/**
 * Hosts, ips, node list and the AdScene used for main boost and link extend.
 */
data class LetsAppConfig(
    val isStageEnv: Boolean,
    val init_host: String,
    val init_ip: String,
    val purchase_host: String,
    val purchase_ip: String,
    val general_host: String,
    val general_ip: String,
    val node_list: String,
    val googlePlay: Boolean,
    val api_version: String,
    val mainBoostAdType: AdScene,
    val linkExtendAdType: AdScene,
) {

}
