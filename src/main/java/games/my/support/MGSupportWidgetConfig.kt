package games.my.support

import android.os.Parcel
import android.os.Parcelable

/**
 * What the widget opens: the support site's address (a setting of the caller), the page on it and,
 * optionally, an auth code; without one the widget credential provider is asked.
 */
class MGSupportWidgetConfig(
    val siteUrl: String,
    val page: Page,
    val authCode: String? = null
) : Parcelable {

    class Page(val path: String)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(siteUrl)
        dest.writeString(page.path)
        dest.writeString(authCode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MGSupportWidgetConfig> {
            override fun createFromParcel(source: Parcel) =
                MGSupportWidgetConfig(source.readString()!!, Page(source.readString()!!), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<MGSupportWidgetConfig>(size)
        }
    }
}
