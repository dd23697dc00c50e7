/*
 * Wraps one IKeyModel as a FastAdapter list row that shows the key's active state, name and hex
 * code. Call withModel before the adapter uses the item, since every method here reads the
 * lateinit key. The item's identifier comes from the key's id, while equality and hashing compare
 * the key's JSON form. The ViewHolder fills the row on bind and clears the texts on unbind.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

import javax.inject.Inject

import net.talsaren.kab.utility.Hex

import ru.sylarix.ilock.model.IKeyModel
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.util.UserIcons

class KeyListItem()
    : AbstractItem<KeyListItem, KeyListItem.ViewHolder>() {
    lateinit var key: IKeyModel

    fun withModel(keyModel: IKeyModel): KeyListItem {
        this.key = keyModel
        return this
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * A key with a null id maps to -1, so all unsaved keys share that same identifier.
     */
    override fun getIdentifier(): Long {
        return key.id ?: -1L
    }

    /**
     * Two items are equal when their keys serialize to the same JSON text, even if they are
     * different objects; hashCode uses the same string so equal items hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyListItem

        if (!key.toJsonString().contentEquals(other.key.toJsonString())) return false

        return true
    }

    override fun hashCode(): Int {
        return key.toJsonString().hashCode()
    }

    override fun getLayoutRes(): Int = R.layout.frag_keys_item
    override fun getType(): Int = R.id.item_keys_id // The unique ID for this type of item.

    //The ViewHolder defines how to bind the item to a view.
    class ViewHolder(val view: View) : FastAdapter.ViewHolder<KeyListItem>(view) {

        val actionMenuLayout: LinearLayout = view.findViewById(R.id.key_action_icon_layout)
        val actionSetActive: LinearLayout = view.findViewById(R.id.key_key_icon_layout)

        @Inject
        lateinit var context: Context
        @Inject
        lateinit var icons: UserIcons

        private val strUnnamed by lazy { context.getString(R.string.icommon_ct_unnamed) }

        override fun bindView(item: KeyListItem, payloads: MutableList<Any>) {
            // Injection runs on every bind and must come before any use of context or icons;
            // strUnnamed reads context lazily, so it also depends on this call.
            ILockUserApplication.userComponent.inject(this)
            view.findViewById<ImageView>(R.id.key_key_icon).setImageDrawable(if (item.key.isActive()) icons.keyActiveIcon else icons.keyInactiveIcon)
            view.findViewById<ImageView>(R.id.key_action_icon).setImageDrawable(icons.verticalDotsIcon)

            // A key with a null name shows the localized unnamed string instead.
            view.findViewById<TextView>(R.id.key_name).text = item.key.name ?: strUnnamed
            view.findViewById<TextView>(R.id.key_code).text = Hex.toPrettyHexString(item.key.code)
        }

        /**
         * Only the two texts are cleared here; the icons are set again on the next bind.
         */
        override fun unbindView(item: KeyListItem) {
            // clear name and code
            view.findViewById<TextView>(R.id.key_name).text = null
            view.findViewById<TextView>(R.id.key_code).text = null
        }
    }
}
