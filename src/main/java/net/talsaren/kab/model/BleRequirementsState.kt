package net.talsaren.kab.model

/**
 * Data transfer object describes current state of KAB require and application
 *
 * @param bleOn is ble on
 * @param locationState is location services on
 */
data class BleRequirementsState(
    val bleOn: Boolean,
    val locationState: LocationState
) {

    /**
     * Describes current location services state
     *
     * @param gpsOn is gps on
     * @param gsmOn is gsm on
     */
    data class LocationState(
        val gpsOn: Boolean,
        val gsmOn: Boolean
    ) {

        /**
         * Are gps and gsm location services on
         */
        fun requirementsAreMet(): Boolean {
            // Both must be on; gps alone or gsm alone counts as not met.
            return gpsOn && gsmOn
        }

    }

    /**
     * Is location services on and ble on
     */
    fun requirementsAreMet(): Boolean {
        // False whenever either ble or location falls short, even if the other is fine.
        return bleOn && locationState.requirementsAreMet()
    }

}
