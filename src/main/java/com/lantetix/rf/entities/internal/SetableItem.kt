/*
 * Describes one editable setting row: a label, a Type that selects the widget that shows it, a
 * default value, and optional callbacks. By default getDescription ignores the value and returns
 * the fixed description.
 */
package com.lantetix.rf.entities.internal

/**
 * An item whose value can be set.
 */
class SetableItem<T> (val label: String, val type: Type,
                      val defaultValue: T, val description: CharSequence,
                      val onContentChange: ((content: T) -> Boolean)? = null,
                      val getDescription: (T) -> CharSequence = { description })

{
    enum class Type {
        SINGLE_LINE_INPUT,
        MULTI_LINE_INPUT,
        SWITCH,
        ATTACHMENTS,
        ICON_TOP_DESC_BOTTOM,
        ICON_LEFT_DESC_RIGHT
    }
}
