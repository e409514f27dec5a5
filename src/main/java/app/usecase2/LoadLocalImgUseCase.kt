/*
 * Turns an image key into decoded dialog image bytes plus type and link. The cached JSON text is
 * tried before the remote image is awaited, and the mapping runs on an io thread.
 */
package app.usecase2

import android.util.Base64
import app.usecase.AccountRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class LoadLocalImgUseCase(private val accountRepository: AccountRepository) {

    class RequestValues(val imgKey: String)

    /**
     * imgType is the image format ("gif", "png", ...); url is where a tap on the image leads.
     */
    class ResponseValues(val imgType: String, val imgBytes: ByteArray?, val url: String?)

    /**
     * The dialog image cached under imgKey, else the one the server gives for it (which the
     * repository caches). The JSON holds "type", "url" and the image as "base64_image".
     */
    fun execute(requestValues: RequestValues): Observable<ResponseValues> {
        return Observable.create<JSONObject> { emitter ->
            val cached = accountRepository.readCachedImg(requestValues.imgKey)
            if (cached != null) {
                // Cached text that is not valid JSON throws here, and create passes that on as an
                // error.
                emitter.onNext(JSONObject(cached))
            } else {
                accountRepository.getDialogImg(requestValues.imgKey)
                    .subscribe({ emitter.onNext(it.json) }, { emitter.onError(it) })
            }
        }.map { json ->
            val image = json.optString("base64_image")
            // Example: {"type":"png","base64_image":""} gives type png, null bytes and null url,
            // since an empty image and an absent url both map to null.
            ResponseValues(
                json.optString("type"),
                if (image.isEmpty()) null else Base64.decode(image, Base64.DEFAULT),
                if (json.has("url")) json.optString("url") else null
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
