package net.talsaren.kab.model

import java.util.UUID

/**
 * DTO contains information about do we interested in service and are methods chosen for access to it
 *
 * @param service for which service data provided
 * @param characteristic for which characteristic data provided
 * @param serviceTypes are RW, RO or WO methods allowed for application
 * @param id characteristic id
 */
data class ApplicationCharacteristic(
    val service: UUID,
    val characteristic: UUID,
    val serviceTypes: List<ServiceType>,
    val id: Long
) {
    /**
     * Keeps only the service and characteristic UUIDs; serviceTypes and id are not carried into
     * the target.
     */
    fun asTarget(): TargetCharacteristic {
        return TargetCharacteristic(service, characteristic)
    }
}
