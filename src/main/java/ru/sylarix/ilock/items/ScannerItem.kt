package ru.sylarix.ilock.items

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.materialize.holder.StringHolder
import net.talsaren.kab.model.FoundBleDevice
import ru.sylarix.ilock.R
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.view.ILockCommonIcons
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

/**
 * Item to represent found device in scanner fragment
 */
class ScannerItem(private val injector: CoreModule.Injector) : AbstractItem<ScannerItem, ScannerItem.ViewHolder>() {

    /**
     * Interface to mark stored device details defined by its unique id and name
     */
    interface StoredDevice {
        /**
         * Unique device id
         * @return Unique device string id
         */
        val UID: String?

        /**
         * Name of device if available
         * @return Display/saved name of device
         */
        val name: String?
    }

    /**
     * Scanner result
     */
    lateinit var scannerResult: FoundBleDevice


    /**
     * Non-null marks the device as saved, which shows the saved mark when bound.
     */
    var storedModel: StoredDevice? = null

    /**
     * Builder injection, scanner result
     */
    fun withResult(result: FoundBleDevice): ScannerItem {
        this.scannerResult = result
        return this
    }

    /**
     * Optional builder injection, stored device details
     */
    fun withStoredModel(storedModel: StoredDevice?): ScannerItem {
        this.storedModel = storedModel
        return this
    }

    /**
     * Return item-scanner-id as item identifier
     * @return item id
     */
    override fun getType(): Int {
        return R.id.item_scanner_id
    }

    /**
     * Item layout identifier
     * @return layout identifier
     */
    override fun getLayoutRes(): Int {
        return R.layout.item_scanner_result
    }

    /**
     * Instantiate view holder
     * @param v root view from layout
     * @return view holder
     */
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v, injector)
    }

    /**
     * Scanner item view holder
     * @param view item root view
     */
    class ViewHolder(
            val view: View,
            private val injector: CoreModule.Injector
    ) : FastAdapter.ViewHolder<ScannerItem>(view) {

        @Inject
        lateinit var context: Context

        @Inject
        lateinit var icons: ILockCommonIcons

        /**
         * Clear item view in recycler view
         * @param item item need to be clear
         */
        override fun unbindView(item: ScannerItem) {
            // Clears the text and hides the saved mark so a recycled row shows nothing from its
            // previous device.
            view.findViewById<TextView>(R.id.item_scanner_uid).text = null
            view.findViewById<TextView>(R.id.item_scanner_rssi_val_and_time).text = null
            view.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.GONE
        }

        /**
         * Fill item view with scan info
         * @param item item to fill
         * @param payloads payload of the item
         */
        override fun bindView(item: ScannerItem, payloads: MutableList<Any>) {
            // Runs on every bind, so context and icons are set before they are used below.
            // rssiAndTime reads context, so it must not be touched before this call.
            injector.coreComponent.inject(this)
            val date = Date()
            // HH gives a 24-hour clock, formatted in the device's default locale and time zone,
            // e.g. 14:05:09.
            val format = SimpleDateFormat("HH:mm:ss")
            // withResult must be called before binding, or reading the uninitialised
            // scannerResult throws.
            date.time = item.scannerResult.timestamp
            val time = format.format(date)

            view.findViewById<ImageView>(R.id.item_scanner_icon).setImageDrawable(icons.bleIconIcon)
            view.findViewById<ImageView>(R.id.item_scanner_rssi_icon).setImageDrawable(icons.signalStrength2Icon)


            val storedModel = item.storedModel
            if ( storedModel != null) {
                view.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.VISIBLE
                // A saved name wins; if it is null, the name is built from the address.
                StringHolder.applyTo(StringHolder(storedModel.name ?: deviceNameString(item.scannerResult.address)), view.findViewById(R.id.item_scanner_uid))
            } else {
                view.findViewById<TextView>(R.id.item_scanner_saved_mark).visibility = View.GONE
                StringHolder.applyTo(StringHolder(deviceNameString(item.scannerResult.address)), view.findViewById(R.id.item_scanner_uid))
            }

            StringHolder.applyTo(StringHolder(" " + item.scannerResult.rssi + " " + rssiAndTime + " " + time), view.findViewById(R.id.item_scanner_rssi_val_and_time))
        }

        // Display name built from the last 8 characters of the device address
        private fun deviceNameString(deviceUid: String): String {
            var uid = deviceUid
            // Keeps the tail of a MAC-style address, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "iLock_DD:EE:FF"; addresses of 8 characters or fewer are kept whole.
            if (uid.length > 8) {
                uid = uid.substring(uid.length - 8, uid.length)
            }
            return "iLock_$uid"
        }

        /**
         * Resolved once per view holder, on first use after injection, then reused for every later
         * bind.
         */
        val rssiAndTime: String by lazy {
            context.getString(R.string.icommon_scanner_item_fragment_rssi_and_time)
        }
    }

}
