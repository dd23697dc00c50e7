package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.talsaren.kab.model.ScanResult
import ru.sylarix.ilock.users.util.MinRssiToEmitFilter

/**
 * Each collect call collects upstream anew.
 */
class MinRssiFilteredFlow(
    private val upstream: Flow<ScanResult>,
    private val filter: MinRssiToEmitFilter
) : Flow<ScanResult> {
    override suspend fun collect(collector: FlowCollector<ScanResult>) {
        // Passes every upstream scan result through the RSSI filter before emitting it
        upstream.collect {
            // Exactly one emission per upstream result: nothing is dropped here, so the filter can
            // only change each result.
            collector.emit(filter.map(it))
        }
    }
}
