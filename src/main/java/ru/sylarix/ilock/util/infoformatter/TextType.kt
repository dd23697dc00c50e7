/*
 * Tags each parsed info segment by kind, with the segment's text stored without its prefix.
 */
package ru.sylarix.ilock.util.infoformatter

sealed class TextType(val text: String) {
    class General(text: String) : TextType(text)
    class PhoneNumber(text: String) : TextType(text)
    class HyperReference(text: String) : TextType(text)
    class EMail(text: String) : TextType(text)
}
