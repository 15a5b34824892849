/*
 * Records in private shared preferences that the write-storage rationale was shown. apply()
 * updates memory at once and writes to disk in the background.
 */
package util

import android.content.Context
import games.my.support.internal.ui.support.v2.FileDownloaderActivity

internal fun markWriteStorageRationaleShown(context: FileDownloaderActivity) {
    val editor = context.getSharedPreferences("games.my.support_default", Context.MODE_PRIVATE).edit()
    editor.putBoolean("permission_write_external_storage_rationale", true)
    editor.apply()
}
