/*
 * Request for an account load, with a flag choosing the remote or local path; checkApps, declared
 * in the body, is left out of data-class equality.
 */
package app.usecase

import app.sentinel.RequestValue
import org.json.JSONArray

data class LoadAccountRequestValue(override val isRefreshFromRemote: Boolean) : RequestValue(isRefreshFromRemote)  {
    var checkApps : JSONArray?=null
}
