package net.http

import java.net.URLEncoder

/**
 * Builds the signed-in page address on the support site. For example, site "http://127.0.0.1:8080/",
 * path "faq" and code "a b" give "http://127.0.0.1:8080/faq?code=a+b&os=Android&os_version=14".
 */
internal class AuthUrlBuilder(private val siteUrl: String) {
    fun buildAuthUrl(code: String, path: String, osName: String, osVersion: String): String =
        siteUrl.trimEnd('/') + "/" + path.trimStart('/') +
            "?code=" + encode(code) + "&os=" + encode(osName) + "&os_version=" + encode(osVersion)

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
