/*
 * Pairs a numeric version with description text, printed as "version: description".
 */
package ru.sylarix.ilock.services.http.ikey.dfu.dto

class DescriptionEntry(val version: Double, val description: String) {
    override fun toString() = "$version: $description"
}
