package ru.sylarix.ilock.items

import ru.sylarix.ilock.module.CoreModule

/**
 * Factory to obtain scanner item
 */
class ScannerItemFactory(private val injector: CoreModule.Injector) {
    /**
     * Create item for scanner fragment
     * @return created scanner item instance
     */
    fun create(): ScannerItem {
        // Each call returns a new item that shares the injector; call withResult before it is
        // bound.
        return ScannerItem(injector)
    }
}
