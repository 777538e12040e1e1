/*
 * Loads localized strings from CSV files under a "languages" folder in the app's files directory
 * and merges them into RFConstant.LANG, passing its Boolean argument back unchanged. It first
 * creates the folder, a base file and a file named after the region if any are missing. In each
 * file it picks the text column that matches the device's ISO3 language and maps the "id_android"
 * column to that text. Base entries are applied first and regional entries second.
 */
package com.lantetix.core

import android.content.Context
import com.lantetix.core.entities.internal.CSVObject
import com.lantetix.core.utils.RFConstant
import java.io.File

internal class LanteTixInternalMergeLanguage(
    private val context: Context,
    private val region: String
) : Function1<Boolean, Boolean> {
    override fun invoke(it: Boolean): Boolean {
        val languagePath = File(context.filesDir, "languages")
        if (!languagePath.exists()) {
            languagePath.mkdir()
        }
        val device_lang = RFConstant.LOCALE.isO3Language
        val baseFile = File(languagePath, "base_lang.csv")
        if (!baseFile.exists()) {
            baseFile.createNewFile()
        }
        val regionFile = File(languagePath, "${region}_lang.csv")
        if (!regionFile.exists()) {
            regionFile.createNewFile()
        }
        val baseCsv = CSVObject.open(baseFile)
        val base: Map<String, String> = if (baseCsv != null) {
            // The match is case-insensitive and works in either direction, so a tag containing the
            // ISO3 code, or contained in it, is accepted; the first match wins and "text_eng_us"
            // is the fallback column.
            val found = baseCsv.tags.firstOrNull { it.contains(device_lang, true) || device_lang.contains(it, true) }
            // Literal backslash-n pairs become real line breaks and null texts are dropped; a null
            // map or a failed cast gives an empty map.
            baseCsv.toMap("id_android", String::class.java, found ?: "text_eng_us", String::class.java)
                ?.mapValues { (_, value) -> value?.replace("\\n", "\n") }?.filterValues { it != null } as? Map<String, String> ?: mapOf()
        } else mapOf()

        val fromFile = CSVObject.open(regionFile)
        val regional: Map<String, String> = if (fromFile != null) {
            val found = fromFile.tags.firstOrNull { it.contains(device_lang, true) || device_lang.contains(it, true) }
            fromFile.toMap("id_android", String::class.java, found ?: "text_eng_us", String::class.java)
                ?.mapValues { (_, value) -> value?.replace("\\n", "\n") }
                ?.filterValues { it != null } as? Map<String, String> ?: mapOf()
        } else mapOf()

        // Region-specific strings override the base ones
        RFConstant.LANG.replace(base).replace(regional)
        return it
    }
}
