/*
 * Builds an XML element tree in memory and renders it as indented text, as a string or into a
 * file. Setters and child adders return the tag for chaining. Attaching children pushes this tag's
 * indent plus two spaces down each subtree. Rendering recurses through children in insertion order
 * and ends every element with a newline.
 */
package com.lantetix.core.entities.internal

import com.lantetix.core.entities.exceptions.DataDoNotExistException

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

import kotlin.io.FileAlreadyExistsException

class XMLTag(private val tag: String, private val value: String = ""){

    /**
     * A HashMap, so attributes are written in hash order, not insertion order.
     */
    private val attributes = HashMap<String, Any>()
    private val childs = arrayListOf<XMLTag>()
    private var leadingSpace = ""

    // Children are indented two spaces deeper than their parent
    private fun setLeadingSpace(value: String) {

        // Children are re-indented first, so a subtree attached later still nests correctly: root
        // at "" gives child "  " and grandchild "    ".
        childs.forEach { it.setLeadingSpace("$value  ") }
        leadingSpace = value
    }

    @Throws(FileAlreadyExistsException::class)
    fun saveToFile(file: File, override: Boolean): Boolean {

        // With override true the existing file is overwritten from the start; the method either
        // returns true or throws.
        if (file.exists() && !override) throw FileAlreadyExistsException(file, reason = "File ${file.name} already exist")
        if (!file.exists()) file.createNewFile()
        val fos = FileOutputStream(file)
        // No charset is given, so the platform default encoding is used.
        val buff = BufferedWriter(OutputStreamWriter(fos))
        buff.append(toStringBuilder())
        buff.flush()
        buff.close()
        return true
    }

    @Throws(DataDoNotExistException::class)
    fun setAttribute(key: String, value: Any?): XMLTag {

        if (key.isBlank()) throw DataDoNotExistException()
        if (value == null) attributes.remove(key)
        else attributes[key] = value
        return this
    }

    fun setAttributes(vararg pair: Pair<String, Any>): XMLTag {

        attributes.putAll(pair)
        return this
    }

    fun addChildren(vararg children: XMLTag): XMLTag {

        children.forEach { it.setLeadingSpace("$leadingSpace  ") }
        childs.addAll(children)
        return this
    }

    fun addChildren(children: Iterable<XMLTag>): XMLTag {

        children.forEach { it.setLeadingSpace("$leadingSpace  ") }
        childs.addAll(children)
        return this
    }

    fun clearChildren(): XMLTag {

        childs.clear()
        return this
    }

    /**
     * & is replaced first so later entities are not escaped twice: < becomes &lt;, not &amp;lt;.
     */
    private fun escapeXml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun toStringBuilder(): StringBuilder {

        val xml = StringBuilder()

        xml.append(leadingSpace)
        xml.append("<$tag")
        for (key in attributes.keys) {
            xml.append(' ').append(key).append('=').append('\"').append(escapeXml(attributes[key].toString())).append('\"')
        }
        // A childless tag stays on one line, like <c>x</c>. With children, the opening tag ends
        // its line and each child follows on its own lines; this tag's text and then its indent
        // come just before the closing tag.
        if (childs.isEmpty()) {
            xml.append('>')
        }else{
            xml.append('>').append('\n')
        }
        for (child in childs) {
            xml.append(child.toStringBuilder())
        }
        xml.append(escapeXml(value))
        if (childs.isNotEmpty()) {
            xml.append(leadingSpace)
        }
        xml.append("</$tag>")
        xml.append('\n')
        return xml
    }

    override fun toString(): String {

        return toStringBuilder().toString()
    }
}
