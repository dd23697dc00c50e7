/*
 * Immutable firmware record whose data-class equality compares all five fields.
 */
package ru.sylarix.ilock.services.http.ikey.dfu.dto

data class FirmwareEntry(val name: String, val target: String, val version: String, val url: String,
                         val description: String?) {
    /**
     * A null description prints as the text null.
     */
    override fun toString() = "$name ($target v. $version); url: $url; description: $description"
}
