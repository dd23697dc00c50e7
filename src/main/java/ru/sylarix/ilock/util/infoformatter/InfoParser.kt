/*
 * Splits a raw info string on "|" into typed segments, where prefixes t=, m= and h= mark phone,
 * e-mail and web text and anything else is plain; null or blank input yields one empty plain
 * segment.
 */
package ru.sylarix.ilock.util.infoformatter

class InfoParser {
    companion object {
        fun parseString(text: String?): List<TextType> {
            if (text.isNullOrBlank()) {
                return listOf(TextType.General(""))
            }
            return text.split("|").map {
                when {
                    it.startsWith("t=") -> TextType.PhoneNumber(it.replaceFirst("t=", ""))
                    it.startsWith("m=") -> TextType.EMail(it.replaceFirst("m=", ""))
                    it.startsWith("h=") -> TextType.HyperReference(it.replaceFirst("h=", ""))
                    else -> TextType.General(it)
                }
            }
        }
    }
}
