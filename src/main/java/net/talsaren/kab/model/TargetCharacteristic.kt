package net.talsaren.kab.model

import java.util.UUID

/**
 * Address of one characteristic: the service that holds it and its own UUID.
 */
data class TargetCharacteristic(val service: UUID, val characteristic: UUID)
