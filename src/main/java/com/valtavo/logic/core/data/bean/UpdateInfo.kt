/*
 * Holds an update description that is either filled from a JSON object or passed between
 * components as a Parcelable. parseFromJson maps the JSON keys onto the fields. writeToParcel
 * writes the five strings and then the size, and UpdateInfoCreator reads them back in that same
 * order.
 */
package com.valtavo.logic.core.data.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

data class UpdateInfo constructor(
    var versionName: String = "",
    var md5: String = "",
    var title: String = "",
    var desc: String = "",
    var url: String = "",
    var size: Long = 0L
) : Parcelable {

    companion object parser {
        /**
         * Missing keys fall back to the optString and optLong defaults instead of throwing. The
         * JSON key "version" fills versionName.
         */
        fun parseFromJson(jsonObject: JSONObject): UpdateInfo {
            return UpdateInfo().apply {
                versionName = jsonObject.optString("version")
                desc = jsonObject.optString("desc")
                title = jsonObject.optString("title")
                url = jsonObject.optString("url")
                size = jsonObject.optLong("size")
                md5 = jsonObject.optString("md5")
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = UpdateInfoCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(versionName)
            writeString(md5)
            writeString(title)
            writeString(desc)
            writeString(url)
            writeLong(size)
        }
    }

    class UpdateInfoCreator : Parcelable.Creator<UpdateInfo> {
        /**
         * Reads must follow the order used in writeToParcel. A null string read from the parcel
         * throws because of the non-null assertions.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            UpdateInfo(
                readString()!!, readString()!!, readString()!!,
                readString()!!, readString()!!, readLong()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<UpdateInfo>(size)
    }
}
