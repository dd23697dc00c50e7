package ru.sylarix.ilock.device.ilock

/** Delegates to connectionSession.setBootloader. */
internal fun ILock.applyBootMode(isBootMode: Boolean) = connectionSession.setBootloader(isBootMode)
