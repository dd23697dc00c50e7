/*
 * Wraps one scanned BLE device, optionally paired with a stored record, as a FastAdapter list row.
 * withResult must be called before binding because scannerResult is lateinit; withStoredModel is
 * optional. On bind, the ViewHolder injects its dependencies, picks a display name, appends a
 * short MAC suffix, and shows the RSSI and scan time.
 */
package ru.sylarix.ilock.users.mvp.scanner

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.materialize.holder.StringHolder
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import net.talsaren.kab.model.FoundBleDevice
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.util.UserIcons

class ScannerItem : AbstractItem<ScannerItem, ScannerItem.ViewHolder>() {

    lateinit var scannerResult : FoundBleDevice

    /**
     * When non-null, the row shows the saved mark and may use the stored name.
     */
    var storedModel : StoredDevice? = null

    fun withResult(result : FoundBleDevice) : ScannerItem {
        this.scannerResult = result
        return this
    }

    fun withStoredModel(storedModel : StoredDevice?) : ScannerItem {
        this.storedModel = storedModel
        return this
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_scanner_result
    }

    override fun getType(): Int {
        return R.id.item_scanner_id
    }

    interface StoredDevice {

        fun getUID() : String

        fun getName() : String?
    }

    class ViewHolder(val view: View) : FastAdapter.ViewHolder<ScannerItem>(view) {

        @Inject
        lateinit var context : Context

        @Inject
        lateinit var icons : UserIcons

        /**
         * Lazy, so the string is first read during a bind, after inject has set context; it is
         * then cached for this holder.
         */
        private val rssiAndTime : String by lazy {
            context.getString(R.string.icommon_scanner_item_fragment_rssi_and_time)
        }

        /**
         * Clears the texts and hides the saved mark so a recycled holder shows nothing from its
         * previous device.
         */
        override fun unbindView(item: ScannerItem) {
            itemView.findViewById<TextView>(R.id.item_scanner_uid).text = null
            itemView.findViewById<TextView>(R.id.item_scanner_rssi_val_and_time).text = null
            itemView.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.GONE
        }

        override fun bindView(item: ScannerItem, payloads: MutableList<Any>) {
            // Runs on every bind; the injected fields must be set before icons or rssiAndTime are
            // read below.
            ILockUserApplication.userComponent.inject(this)

            val date = Date()
            val sdf = SimpleDateFormat("HH:mm:ss")
            // timestamp is treated as epoch milliseconds and shown as HH:mm:ss in the default time
            // zone.
            date.time = item.scannerResult.timestamp
            val time = sdf.format(date)

            itemView.findViewById<ImageView>(R.id.item_scanner_icon).setImageDrawable(icons.bleIconIcon)
            itemView.findViewById<ImageView>(R.id.item_scanner_rssi_icon).setImageDrawable(icons.signalStrength2Icon)

            val storedModel = item.storedModel

            if (storedModel != null) {

                itemView.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.VISIBLE

                // A stored name that is null or equal to the device address falls back to the
                // advertised name; any other stored name is shown instead.
                val name = if (storedModel.getName() == null) {
                    item.scannerResult.name
                } else {
                    if (storedModel.getName() == item.scannerResult.address)
                        item.scannerResult.name
                    else
                        storedModel.getName()
                }

                StringHolder(generateNameString(name, item.scannerResult.address)).applyTo(
                        itemView.findViewById(R.id.item_scanner_uid))
            } else {
                itemView.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.GONE

                StringHolder(generateNameString(item.scannerResult.name, item.scannerResult.address)).applyTo(
                        itemView.findViewById(R.id.item_scanner_uid))
            }

            // Produces e.g. " -67 <label> 14:05:09": the rssi value, the localized label, then the
            // time.
            StringHolder(" " + item.scannerResult.rssi + " " + rssiAndTime + " " + time).applyTo(
                    itemView.findViewById(R.id.item_scanner_rssi_val_and_time)
            )
        }

        // Name followed by the last six hex digits of the MAC address
        private fun generateNameString(name : String?, address : String) : String{
            // E.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and keeps "DDEEFF", giving
            // "Lock_DDEEFF" for name "Lock".
            var macString = address.replace(":", "")
            try {
                // If the stripped address is shorter than six characters, substring throws and the
                // catch keeps the whole stripped string.
                macString = macString.substring(macString.length - 6)
            }
            catch (e : Throwable){}
            // A null name becomes the text "null" here, e.g. "null_DDEEFF".
            return name.toString() + "_" + macString
        }
    }
}
