/*
 * Keeps a table in memory as a header of column tags plus rows of values, and reads and writes it
 * as text in which every cell is wrapped in double quotes. The companion's open functions parse a
 * stream line by line, take the first complete line as the header and turn each later cell into a
 * Boolean, number or String. Columns are found by the first matching tag. merge and filter return
 * new objects, while renameColumn, removeColumn and addRecord change this one. Every save overload
 * ends in save(OutputStream), which closes the stream it is given.
 */
package com.lantetix.core.entities.internal

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

class CSVObject(header: Iterable<String>,
                rows: Iterable<List<Any?>>) {
    /**
     * Both constructor arguments are copied into new mutable lists, so later edits here do not
     * reach the caller's collections.
     */
    private val header = header.toMutableList()
    private val rows = rows.toMutableList()

    /**
     * As a member extension it can only be used where a CSVObject is in scope as dispatch
     * receiver, such as inside this class, and it merges the left operand with the right.
     */
    operator fun CSVObject.plus(other: CSVObject) = merge(other)

    constructor(header: Iterable<String>) : this(header, ArrayList<List<Any?>>())

    constructor(vararg tags: String) : this(tags.toList(), emptyList<List<Any?>>()) {}

    val tags get() = header.toList()
    val size get() = rows.size
    val firstOrNull get() = rows.firstOrNull()
    val lastOrNull get() = rows.lastOrNull()

    /**
     * Merges the rows of both objects into one, keeping only the columns they share.
     *
     * The values are picked by the index of each shared column in the respective header.
     */
    fun merge(other: CSVObject): CSVObject {
        // intersect keeps this object's column order: with header [a, b, c] and other.header [c,
        // a] the result is [a, c], giving indices1 [0, 2] and indices2 [1, 0].
        val newTags = header.intersect(other.header)
        return if (newTags.isEmpty())
            // With no shared column the result keeps this header but has no rows at all.
            CSVObject(header.toList(), ArrayList())
        else {
            val totalCapacity = rows.size + other.rows.size
            val rtn = ArrayList<List<Any?>>(totalCapacity)
            // For the current object.
            val indices1 = newTags.toList().map { header.indexOf(it) }
            rows.forEach { record ->
                rtn += indices1.map { record[it] }
            }
            // For the other object.
            val indices2 = newTags.toList().map { other.header.indexOf(it) }
            other.rows.forEach { record ->
                rtn += indices2.map { record[it] }
            }
            CSVObject(newTags.toList(), rtn)
        }
    }

    interface FilterFunc {
        fun filter(tags: List<String>, values: List<Any?>): Boolean
    }

    fun filter(func: FilterFunc): CSVObject {
        val rtn = rows.filter { func.filter(header.toList(), it) }
        return CSVObject(header.toList(), rtn)
    }

    /**
     * Convert the two columns of this Object to the Map object.
     *
     * @param keyTag    The column holding the keys; rows without a key are skipped.
     * @param valueTag  The column holding the values.
     */
    fun <KEY_TYPE, VAL_TYPE> toMap(
            keyTag: String,
            keyType: Class<KEY_TYPE>,
            valueTag: String,
            valType: Class<VAL_TYPE>
    ): Map<KEY_TYPE, VAL_TYPE> {
        val tuples = if (header.contains(keyTag) && header.contains(valueTag)) {
            val keyIndex = header.indexOf(keyTag)
            val valIndex = header.indexOf(valueTag)
            // Rows whose key cell is null are skipped, and when two rows share a key, toMap keeps
            // the later row's value.
            rows.mapNotNull { rows ->
                rows[keyIndex] ?. let { Pair(it, rows[valIndex]) }
            }
        } else
            emptyList()
        // The cast is not checked at runtime, so the cells are passed through exactly as they were
        // stored or parsed.
        return (tuples as List<Pair<KEY_TYPE, VAL_TYPE>>).toMap()
    }

    fun renameColumn(oldTag: String, newTag: String): Boolean {
        var success = false
        if (header.contains(oldTag)) {
            // Only the first column with oldTag is renamed; a missing tag leaves the header
            // unchanged and returns false.
            header[header.indexOf(oldTag)] = newTag
            success = true
        }
        return success
    }

    fun removeColumn(tag: String): Boolean {
        var success = false
        if (header.contains(tag)) {
            val index = header.indexOf(tag)
            header.removeAt(index)
            // Each row is replaced by a copy without the cell at the removed index, which keeps
            // rows aligned with the header.
            rows.forEachIndexed { rowIndex, row ->
                val newRow = ArrayList(row)
                newRow.removeAt(index)
                rows[rowIndex] = newRow.toList()
            }
            success = true
        }
        return success
    }


    fun save(csvFile: File): Boolean {
        var success = false
        // Writes only when there is a header and the path is an existing regular file or does not
        // exist yet, which rules out directories.
        if (header.isNotEmpty() && (csvFile.isFile || !csvFile.exists())) {
            if (csvFile.exists() || csvFile.createNewFile()) {
                success = csvFile.outputStream().use { save(it) }
            }
        }
        return success
    }

    fun save(fd: FileDescriptor): Boolean {
        return save(FileOutputStream(fd))
    }

    fun save(os: OutputStream): Boolean {
        if (header.isEmpty())
            return false
        // Closing this writer at the end also closes os.
        val writer = BufferedWriter(OutputStreamWriter(os))
        for (i in header.indices) {
            writer.write("\"" + header[i] + "\"")
            if (i + 1 != header.size)
                writer.write(",")
            else
                writer.newLine()
        }
        for (i in rows.indices) {
            val row = rows[i]
            for (k in row.indices) {
                // Null cells are written as empty quoted strings, and a line break inside a value
                // becomes backslash plus n so open can restore it; no newline follows the last
                // row.
                writer.write("\"" + (row[k]?:"").toString().replace("\n", "\\n") + "\"")
                if (k + 1 != row.size)
                    writer.write(",")
                else if (i + 1 != rows.size)
                    writer.newLine()
            }
        }
        writer.flush()
        writer.close()
        return true
    }

    fun addRecord(record: Map<String, Any?>) {
        val values = ArrayList<Any?>(header.size)
        for (i in header.indices) {
            // Values follow header order; record keys outside the header are ignored and tags
            // missing from record give null.
            values += record[header[i]]
        }
        rows += values
    }

    companion object {
        fun open(csvFile: File): CSVObject? {
            return if (csvFile.exists() && csvFile.isFile) {
                open(csvFile.inputStream())
            }
            else
                null
        }

        fun open(fd: FileDescriptor): CSVObject? {
            return if (fd.valid()) {
                open(FileInputStream(fd))
            }
            else
                null
        }

        fun open(inStream: InputStream): CSVObject? {
            val reader = BufferedReader(InputStreamReader(inStream))
            var tags = emptyList<String>()
            val rows = ArrayList<List<Any>>()
            var line = reader.readLine()
            // Reading stops at end of input or at the first blank line, so a leading blank line
            // yields no header and a null result.
            while (!line.isNullOrBlank()) {
                // A line not ending in a quote is taken as a value cut by a raw line break and is
                // joined to the next line, with nothing between them, before being checked again.
                if (!line.endsWith('\"')) {
                    // Read next if the line is broken.
                    line += reader.readLine() ?: break
                    continue
                }
                else {
                    // For "a","b" the trailing quote is dropped, splitting on quote-comma gives "a
                    // and "b, and removing the leading quotes leaves a and b.
                    val values = line.removeSuffix("\"").split("\",")
                        .map { elem ->
                            elem.trim()
                                .removePrefix("\"")
                                .replace("\\n", "\n")
                                .replace("\\t", "\t")
                                .trim()
                        }
                    if (tags.isEmpty())
                        tags = values
                    else {
                        val row: List<Any> = values.map { elem ->
                            when (elem) {
                                "true", "false" -> elem.toBoolean()
                                else -> {
                                    // Int is tried first, then Long, then Float: 42 becomes Int,
                                    // 3000000000 Long and 3.5 Float, while an empty cell stays an
                                    // empty String.
                                    when {
                                        elem.toIntOrNull() != null -> elem.toInt()
                                        elem.toLongOrNull() != null -> elem.toLong()
                                        elem.toFloatOrNull() != null -> elem.toFloat()
                                        elem.toDoubleOrNull() != null -> elem.toDouble()
                                        else -> elem
                                    }
                                }
                            }
                        }
                        rows += row
                    }
                }
                line = reader.readLine()
            }
            reader.close()
            // Returns null when no header line was read; closing the reader also closes inStream.
            return if (tags.isNotEmpty()) CSVObject(tags, rows) else null
        }
    }
}
