/*
 * Builds one shared set of use cases and hands it out through InstanceHolder. On first access,
 * init gets four data sources from factory methods, each built from one source in app.cache and
 * one in api.request, and passes them into the use-case constructors. Callers read ready-made use
 * cases as properties; every field is a val, so none is replaced after construction.
 */
package app.service

import api.request.AccountDataSource
import api.request.LineRemoteSource
import api.request.NotifyRemoteSource
import api.request.SettingsRemoteSource
import app.cache.AccountLocalDataSource
import app.cache.LineCache
import app.cache.NotifyDataCache
import app.cache.SettingsCache
import app.usecase.AccountRepository
import app.usecase.LineDataSource
import app.usecase.NotifyDataSource
import app.usecase.SettingsDataSource
import app.usecase2.AutoUpLogUseCase
import app.usecase2.ClearImgCacheUseCase
import app.usecase2.DeleteLineDataUseCase
import app.usecase2.GetNotifyDataUseCase
import app.usecase2.LoadAccountUseCase
import app.usecase2.LoadLineDataUseCase
import app.usecase2.LoadLocalImgUseCase
import app.usecase2.LogUploadUseCase
import app.usecase2.LoginUseCase
import app.usecase2.MarkNotifyReadUseCase
import app.usecase2.ReadLogUseCase
import app.usecase2.SaveNodeListUseCase
import app.usecase2.UnreadNotifyCountUseCase
import app.usecase2.UpdateInfoUseCase
import app.usecase2.UpdateLineOnVersionUseCase
import app.usecase2.UploadLogUseCase

/**
 * The private constructor means only the companion can create an instance.
 */
class ServiceContainer private constructor() {
    val loginUseCase: LoginUseCase
    val loadAccountUseCase: LoadAccountUseCase
    val loadLocalImgUseCase: LoadLocalImgUseCase
    val uploadLogUseCase: UploadLogUseCase
    val clearImgCacheUseCase: ClearImgCacheUseCase
    val loadLineDataUseCase: LoadLineDataUseCase
    val updateLineOnVersionUseCase: UpdateLineOnVersionUseCase
    val saveNodeListUseCase: SaveNodeListUseCase
    val deleteLineDataUseCase: DeleteLineDataUseCase
    val getNotifyDataUseCase: GetNotifyDataUseCase
    val markNotifyReadUseCase: MarkNotifyReadUseCase
    val readLogUseCase: ReadLogUseCase
    val updateInfoUseCase: UpdateInfoUseCase
    val logUploadUseCase: LogUploadUseCase
    val autoUpLogUseCase: AutoUpLogUseCase
    val unreadNotifyCountUseCase: UnreadNotifyCountUseCase

    companion object InstanceHolder {
        private var holder: ServiceContainer? = null

        /**
         * This is a computed getter, not a stored field: every read calls obtain and takes its
         * lock.
         */
        val instance: ServiceContainer get() = obtain()

        @Synchronized
        fun obtain(): ServiceContainer {
            // ensureInstance assigns holder before returning it, so the !! does not fire here.
            return ensureInstance()!!
        }

        // Lazily creates the shared instance
        fun ensureInstance(): ServiceContainer? {
            if (holder == null) {
                holder = ServiceContainer()
            }

            return holder
        }
    }

    /**
     * The data sources are built before the use cases because all but two use-case fields need one
     * of them, and Kotlin requires every val to be assigned by the end of init.
     */
    init {
        val authRepo = AccountRepository.getInstance(
            AccountLocalDataSource.getInstance(),
            AccountDataSource.getInstance()
        )
        val cfgDataSource = SettingsDataSource.getOrCreate(
            SettingsCache.getInstance(),
            SettingsRemoteSource.getInstance()
        )
        val serverDataSource = LineDataSource.getOrCreate(
            LineCache.getInstance(),
            LineRemoteSource.getInstance()
        )
        // The argument order differs here: the remote source comes first and the cache second,
        // unlike the three calls above.
        val alertDataSource = NotifyDataSource.getOrCreate(
            NotifyRemoteSource.getInstance(),
            NotifyDataCache.getInstance()
        )
        // authRepo feeds five use cases, serverDataSource four, alertDataSource three and
        // cfgDataSource two.
        loginUseCase = LoginUseCase(authRepo)
        loadAccountUseCase = LoadAccountUseCase(authRepo)
        loadLocalImgUseCase = LoadLocalImgUseCase(authRepo)
        uploadLogUseCase = UploadLogUseCase(authRepo)
        clearImgCacheUseCase = ClearImgCacheUseCase(authRepo)
        loadLineDataUseCase = LoadLineDataUseCase(serverDataSource)
        updateLineOnVersionUseCase = UpdateLineOnVersionUseCase(serverDataSource)
        saveNodeListUseCase = SaveNodeListUseCase(serverDataSource)
        deleteLineDataUseCase = DeleteLineDataUseCase(serverDataSource)
        getNotifyDataUseCase = GetNotifyDataUseCase(alertDataSource)
        markNotifyReadUseCase = MarkNotifyReadUseCase(alertDataSource)
        // readLogUseCase and logUploadUseCase take no data source.
        readLogUseCase = ReadLogUseCase()
        updateInfoUseCase = UpdateInfoUseCase(cfgDataSource)
        logUploadUseCase = LogUploadUseCase()
        autoUpLogUseCase = AutoUpLogUseCase(cfgDataSource)
        unreadNotifyCountUseCase = UnreadNotifyCountUseCase(alertDataSource)
    }
}
