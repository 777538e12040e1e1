package com.lantetix.core.utils

/**
 * The setting that points the code's fixed server URLs at another server (the local back-end
 * stand-in in the tests and the start): with the system property "lantetix.server" set to a base
 * URL, "https://region-config.example/path" becomes "<base>region-config/path". Unset, the URL
 * stays as written.
 */
fun serverUrl(fixedUrl: String): String {
    val base = System.getProperty("lantetix.server") ?: return fixedUrl
    val rest = fixedUrl.substringAfter("://")
    return base + rest.substringBefore('/').substringBefore('.') + "/" + rest.substringAfter('/', "")
}
