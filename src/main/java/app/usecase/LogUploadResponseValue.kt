/*
 * Result of a log upload: log level and optional dialog info.
 */
package app.usecase

import app.ads.config.DialogInfo

data class LogUploadResponseValue(
        val logLevel: String? = null,
        val apiDialogInfo: DialogInfo?
)
