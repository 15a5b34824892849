/*
 * Holds a log tag taken from the downloader activity's simple class name.
 */
package games.my.support.internal.ui.support.v2

internal object FileDownloaderTag {
    val TAG: String = FileDownloaderActivity::class.java.simpleName
}
