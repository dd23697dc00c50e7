package net.talsaren.kab.model

/**
 * Access the application allows on a characteristic.
 */
enum class ServiceType {
    Read, Write, WriteNoResponse, Notify
}
