/*
 * Parses a JSON string for "gid" and "rid". When both are non-empty and either differs from the
 * application's stored ids, it stores them as longs, reports the gid to analytics and posts an
 * IdChangedMessage on the default EventBus. That message carries only its type, not the ids.
 */
package app.event.message

import app.helper.LogFile
import com.valtavo.logic.core.application.LetsBaseApplication
import org.json.JSONObject
import sdk.core.analytics.AnalyticsReporter

class IdChangedMessage : BaseMessage {

    constructor(gid: String, rid: String) : super(MessageType.GID_RID_CHANGED, "")

    companion object IdChecker {
        fun checkIdHadChanged(json: String?) {
            if (json.isNullOrEmpty()) {
                return
            }
            try {
                val jsobj = JSONObject(json)
                val gid = jsobj.optString("gid")
                val rid = jsobj.optString("rid")
                if (!gid.isNullOrEmpty() && !rid.isNullOrEmpty()) {
                    // The comparison is textual, so "007" against a stored 7 counts as a change.
                    if (gid != LetsBaseApplication.getInstance().gid.toString() || rid != LetsBaseApplication.getInstance().rid.toString()) {
                        LetsBaseApplication.getInstance().gid = gid.toLong()
                        LetsBaseApplication.getInstance().rid = rid.toLong()
                        AnalyticsReporter.setUserId(LetsBaseApplication.getInstance().gid)
                        org.greenrobot.eventbus.EventBus.getDefault().post(IdChangedMessage(gid, rid))
                    }
                }
            } catch (e: java.lang.Exception) {
                // Malformed JSON or non-numeric ids, where toLong throws, end up here and are only
                // logged.
                LogFile.log("checkIdHadChanged error", e)
            }
        }
    }
}
