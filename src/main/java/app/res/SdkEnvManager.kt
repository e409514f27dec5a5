/*
 * Resets the SDK environment and records tester settings. clearAllCaches chains four steps in
 * order: stopping the VPN service, deleting stored line data, deleting local SDK files and
 * rebuilding the ApiAgentManager singleton. Each flatMap starts only after the previous step
 * emits, and the whole chain is subscribed on the io scheduler. applyTesterConfig reads a config
 * JSON and either stores the tester flag, end timestamp and API domain values in MMKV or removes
 * them for non-testers. It then returns the flag together with the stored end timestamp.
 */
package app.res

import app.helper.FileOperationUtils
import app.helper.LogFile
import app.helper.logMessage
import app.network.ProxyServiceManager
import app.service.ServiceContainer
import app.usecase2.DeleteLineDataUseCase
import api.request.ApiAgentManager
import com.valtavo.logic.core.application.LetsBaseApplication
import java.io.File
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers

object SdkEnvManager {
    /**
     * The argument is not read; its type matches the items from stopVPNServiceAsync so this can be
     * passed to flatMap.
     */
    fun deleteNodeList(b: Boolean?): ObservableSource<DeleteLineDataUseCase.ResponseValue> {
        logMessage("SDKEnvManager", "delete db nodeList")
        LogFile.log("delete db nodeList")
        val useCase =
            ServiceContainer
                .instance
                .deleteLineDataUseCase
        return useCase.execute(DeleteLineDataUseCase.RequestValues())
    }

    //清空sdk环境的所有缓存
    fun deleteSdkFiles(b: DeleteLineDataUseCase.ResponseValue): ObservableSource<Boolean> {
        logMessage("SDKEnvManager", "delete sdk file")
        LogFile.log("delete sdk file")
        // Only onNext is called here, so the next flatMap step runs once after both deletions have
        // finished.
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            val ctx = LetsBaseApplication.getInstance()
            FileOperationUtils.deleteFile(ctx, "apiAgent.txt")
            // The path is built as the app's files directory plus "/falcon-test".
            val apiProxyLogDir = File(LetsBaseApplication.getInstance().filesDir.toString() + "/falcon-test")
            FileOperationUtils.deleteDirFile(apiProxyLogDir)

            emitter.onNext(true)
        }
    }

    //重建初始化属性值
    fun renewApiAgent(b: Boolean?): ObservableSource<Boolean> {
        logMessage("SDKEnvManager", "apiAgent renew init")
        LogFile.log("apiAgent renew init")
        // Both fields are set to null before getInstance is called, so the initialisation that
        // follows starts from this reset state.
        ApiAgentManager.agent = null
        ApiAgentManager.instance = null
        return ApiAgentManager
            .getInstance()
            .initAgentAndUpdateConfig()
    }

    /* 清空sdk内部所有缓存
    * 1.停止VPN服务后删除数据库中的线路数据
    * 2.删除sdk本地文件
    * 3.重新初始化ApiAgentManager
    * */
    fun clearAllCaches(): Observable<Boolean> {
        logMessage("SDKEnvManager", "delete node cache and apiAgent and falcon sdk file")
        return ProxyServiceManager
            .getInstance()
            .stopVPNServiceAsync()
            .flatMap(::deleteNodeList)
            .flatMap(::deleteSdkFiles)
            .flatMap(::renewApiAgent)
            .subscribeOn(Schedulers.io())
    }

    /*处理返回的环境信息*/
    fun applyTesterConfig(commonConfig: JSONObject?): Pair<Boolean, Long> {
        // With a null config nothing is written, and the last stored flag and end stamp are
        // returned, defaulting to false and 0.
        if (commonConfig != null) {
            // Only the integer 1 counts as tester; a missing key gives optInt's 0 and so false.
            val currentIsTester = commonConfig.optInt("is_tester") == 1
            LetsBaseApplication.getInstance().mmkv.encode("sdkEnvTester", currentIsTester)

            logMessage("SDKEnvManager", "is tester $currentIsTester")
            if (currentIsTester) {
                // optLong yields 0 for a missing key, and that 0 is then stored.
                val testEndStamp = commonConfig.optLong("test_end_timestamp")
                LetsBaseApplication.getInstance().mmkv.encode("sdkEnvTestEndStamp", testEndStamp)

                //api环境
                val domain = commonConfig.optJSONObject("domain")
                if (domain != null) {
                    domain.optJSONArray("snihost")?.apply {
                        LetsBaseApplication.getInstance().mmkv.encode("sdkEnvApiSniHost", this.toString())
                    }
                    // optString with a null fallback returns null for a missing key, so ?.apply
                    // skips the write and any earlier stored value stays.
                    domain.optString("init", null)?.apply {
                        LetsBaseApplication.getInstance().mmkv.encode("sdkEnvApiInit", this)
                    }
                    domain.optString("purchase", null)?.apply {
                        LetsBaseApplication.getInstance().mmkv.encode("sdkEnvApiPurchase", this)
                    }
                    domain.optString("general", null)?.apply {
                        LetsBaseApplication.getInstance().mmkv.encode("sdkEnvApiGeneral", this)
                    }
                }
            } else {
                //移除环境脏数据
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvTestEndStamp")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvTestEndStamp")
                }
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvApiSniHost")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvApiSniHost")
                }
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvApiInit")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvApiInit")
                }
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvApiPurchase")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvApiPurchase")
                }
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvApiGeneral")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvApiGeneral")
                }
                if (LetsBaseApplication.getInstance().mmkv.containsKey("sdkEnvVersionStamp")) {
                    LetsBaseApplication.getInstance().mmkv.removeValueForKey("sdkEnvVersionStamp")
                }
            }

            //返回真实环境值
            return Pair(
                currentIsTester,
                LetsBaseApplication.getInstance().mmkv.decodeLong("sdkEnvTestEndStamp", 0L)
            )
        }else{
            return Pair(
                LetsBaseApplication.getInstance().mmkv.decodeBool("sdkEnvTester", false),
                LetsBaseApplication.getInstance().mmkv.decodeLong("sdkEnvTestEndStamp", 0L)
            )
        }
    }
}
