/*
 * Escape tables indexed by char code. They are sized 93 so the backslash at code 92 is the last
 * entry.
 */
package kotlinx.serialization.json.internal

// For each char below 93: 0 writes it as it is, 1 writes ESCAPE_STRINGS' \u00XX, any other value is the char after '\'
val ESCAPE_MARKERS: ByteArray = ByteArray(93).also { markers ->
    for (c in 0 until 0x20) markers[c] = 1
    // Runs after the control-char loop, so tab, backspace, newline, return and form feed get short
    // escapes instead of 1. For example, '\n' at 10 holds 'n'.
    for ((c, marker) in listOf('"' to '"', '\\' to '\\', '\t' to 't', '\b' to 'b', '\n' to 'n', '\r' to 'r', '\u000C' to 'f')) {
        markers[c.code] = marker.code.toByte()
    }
}

val ESCAPE_STRINGS: Array<String?> = arrayOfNulls<String>(93).also { strings ->
    for (c in 0 until 0x20) strings[c] = "\\u%04x".format(c)
}
