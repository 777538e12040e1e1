/*
 * Builds the fixed list of open-source library entries for the licence page. getOslList makes a
 * new list on each call; most entries come from the apache helper, which fills in the shared
 * licence name, summary and licence link, while Glide is built directly because its licence text
 * and link differ.
 */
package com.lantetix.rf.pages.license

import com.lantetix.core.entities.OSLicense

/**
 * The open-source libraries the app is built with, one entry each. A tap on a row opens the
 * licence page, or the project site when an entry has no licence link.
 */
class OsLicenseInteractor : OsLicenseContract.Interactor {

    /**
     * Twelve entries in display order, eleven from apache and one built directly.
     */
    override fun getOslList(): List<OSLicense> = listOf(
        apache("AndroidX (Android Jetpack)", "https://developer.android.com/jetpack/androidx"),
        apache("Material Components for Android", "https://github.com/material-components/material-components-android"),
        apache("RxJava", "https://github.com/ReactiveX/RxJava"),
        apache("RxAndroid", "https://github.com/ReactiveX/RxAndroid"),
        apache("RxKotlin", "https://github.com/ReactiveX/RxKotlin"),
        apache("Gson", "https://github.com/google/gson"),
        apache("Retrofit", "https://github.com/square/retrofit"),
        apache("OkHttp", "https://github.com/square/okhttp"),
        OSLicense(
            "Glide",
            "BSD, part MIT and Apache 2.0",
            "Licensed under a BSD licence, with parts under the MIT licence and the Apache License, Version 2.0.",
            "https://github.com/bumptech/glide",
            "https://github.com/bumptech/glide/blob/master/LICENSE"
        ),
        apache("CircleImageView", "https://github.com/hdodenhof/CircleImageView"),
        apache("Maps SDK for Android Utility Library", "https://github.com/googlemaps/android-maps-utils"),
        apache("RootBeer", "https://github.com/scottyab/rootbeer")
    )

    /**
     * Arguments are positional, in the same order as the Glide entry: library name, licence name,
     * summary, project site, then licence link.
     */
    private fun apache(libName: String, urlWebsite: String) = OSLicense(
        libName,
        "Apache License 2.0",
        "Licensed under the Apache License, Version 2.0.",
        urlWebsite,
        "https://www.apache.org/licenses/LICENSE-2.0"
    )
}
