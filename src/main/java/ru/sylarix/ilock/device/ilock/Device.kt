package ru.sylarix.ilock.device.ilock

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose

/** Bluetooth Device.  */
const val BLE_DEVICE = 1

data class Device(
    @Expose var name: String,
    @Expose var address: String,
    @Expose var className: String,
    @Expose var connectionType: Int
) {
    private var strValue: String? = generateSetupString()

    private fun generateSetupString(): String {
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .serializeNulls().create()
        return gson.toJson(this)
    }

    override fun toString(): String {
        return strValue ?: generateSetupString().also {
            strValue = it
        }
    }

    /**
     * Compares the four exposed fields, the same ones hashCode hashes through the JSON. That JSON
     * is made anew, as the fields may have changed since toString cached it.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is Device) {
            return other.name == name
                    && other.address == address
                    && other.className == className
                    && other.connectionType == connectionType
        }
        return false
    }

    override fun hashCode(): Int {
        return generateSetupString().hashCode()
    }

}
