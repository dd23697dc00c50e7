package com.mikepenz.fastadapter.app.adapters

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.AbstractWrapAdapter

/**
 * Stand-in for FastScrollIndicatorAdapter of the FastAdapter sample app, which is in no artifact:
 * it wraps the item adapter for the list and adds no items of its own.
 */
class FastScrollIndicatorAdapter<Item : IItem<*, *>> : AbstractWrapAdapter<Item>(ArrayList()) {

    override fun shouldInsertItemAtPosition(position: Int): Boolean = false

    override fun itemInsertedBeforeCount(position: Int): Int = 0
}
