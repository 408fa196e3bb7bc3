package com.weather.pangea.mapbox.overlay

/**
 * Writes one JSON object into [resultBuilder]. Every field and array element is followed by ','; the
 * last one before a closing bracket is dropped by [appendEndArray] and [create].
 */
internal class JsonObjectDsl {
    /**
     * Fields follow the opening brace; create() supplies the closing one.
     */
    val resultBuilder = StringBuilder("{")

    /**
     * Appends the elements of the array started by [appendStartArray].
     */
    val arrayDsl = ArrayDsl()

    /**
     * Appends the field [name] with [value]: `null`, a number, a boolean, a map, an iterable or
     * else a string of its text.
     */
    fun with(name: String, value: Any?) {
        appendFieldName(name).appendValue(value).append(',')
    }

    fun appendFieldName(name: String): StringBuilder = resultBuilder.appendString(name).append(':')

    /**
     * Only one trailing comma is removed, so an object without fields comes out as "{}".
     */
    fun create(): String = "${resultBuilder.removeSuffix(",")}}"

    inner class ArrayDsl {
        /**
         * Appends [literal], which is JSON already.
         */
        fun appendLiteral(literal: CharSequence) {
            // The literal is written unescaped; the caller must pass valid JSON.
            resultBuilder.append(literal).append(',')
        }
    }
}

internal fun StringBuilder.appendStartArray(): StringBuilder = append('[')

/**
 * A trailing comma is dropped, so "[a,b," closes as "[a,b]", and an empty array as "[]".
 */
internal fun StringBuilder.appendEndArray(): StringBuilder =
    apply { if (endsWith(',')) setLength(length - 1) }.append(']')

private fun StringBuilder.appendValue(value: Any?): StringBuilder = when (value) {
    null, is Number, is Boolean -> append(value)
    is Map<*, *> -> appendAll('{', value.entries, '}') { appendString(it.key.toString()).append(':').appendValue(it.value) }
    is Iterable<*> -> appendAll('[', value, ']') { appendValue(it) }
    else -> appendString(value.toString())
}

/**
 * Commas go only between items, unlike fields, which always get a trailing comma.
 */
private fun <T> StringBuilder.appendAll(start: Char, items: Iterable<T>, end: Char, item: (T) -> Unit) = apply {
    append(start)
    items.forEachIndexed { index, it ->
        if (index > 0) append(',')
        item(it)
    }
    append(end)
}

private fun StringBuilder.appendString(text: String): StringBuilder = apply {
    append('"')
    text.forEach {
        when {
            // Quotes and backslashes get a backslash before them.
            it == '"' || it == '\\' -> append('\\').append(it)
            it < ' ' -> append("\\u%04x".format(it.code))
            else -> append(it)
        }
    }
    append('"')
}
