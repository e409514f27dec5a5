package app.usecase

import app.sentinel.Sentinel
import org.json.JSONArray

data class LoadAccountRequestValue(override val isRefreshFromRemote: Boolean) : Sentinel(isRefreshFromRemote)  {
    /**
     * This is outside the constructor, so it is left out of equals, hashCode, copy and toString.
     */
    var checkApps : JSONArray?=null
}
