package ru.sylarix.ilock.util

import java.util.LinkedList

/**
 * Class that works like a [LinkedList] but will keep only [limit] elements
 * If new element is added and the list size already reached the limit, first (or last) element will be deleted
 */
class FixSizedLinkedList<E> : LinkedList<E>() {
    companion object {
    /**
     * Define data size limit to Infinity
     */
    const val NO_LIMIT: Long = -1
}

    /**
     * Set the maximum elements count that this [FixSizedLinkedList] should hold
     * Negative values mean no limit
     */
    var limit: Long = NO_LIMIT
        set(value) {
            field = value
            // Shrinking the limit trims the list at once rather than on the next add.
            cut(0)
        }

    /**
     * Returns the size (number of elements) of this list
     */
    @JvmName("getListSize") // the size property's getter has the JVM name getSize
    fun getSize() : Int {
        return super.size
    }

    /**
     * Same as [getSize]
     *
     * @suppress
     */
    override val size: Int
        get() = getSize()

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }

    /**
     * If set to true, elements over the limit are removed from the head of the list instead of the tail
     */
    private var reversed = false

    fun setReversed(isReversed: Boolean) {
        reversed = isReversed
    }

    /**
     * Removes elements from the tail (or the head when reversed)
     * until size <= [limit] - [correctAmount]
     *
     * @param correctAmount is a size to grow control
     */
    private fun cut(correctAmount: Long) {
        // Any negative limit, not only NO_LIMIT, disables trimming.
        if (limit <= -1) return

        // The size > 0 check stops the loop once the list is empty, e.g. a limit of 0 when
        // correctAmount is 1.
        while (size > limit - correctAmount && size > 0) {
            if (reversed) removeFirst()
            else removeLast()
        }
    }

    override fun add(element: E): Boolean {
        if (limit >= 0 && size >= limit) {
            // With limit 3 and size 3, one element is dropped from the tail (head when reversed)
            // before the new one goes in, keeping size at 3.
            cut(1)
        }
        return super.add(element)
    }

    override fun add(index: Int, element: E) {
        if (limit >= 0 && size >= limit) {
            cut(1)
        }
        // The cut may leave index one past the end; the element then goes last.
        return super.add(index.coerceAtMost(size), element)
    }

    override fun addAll(elements: Collection<E>): Boolean {
        if (limit >= 0 && this.size + elements.size > limit) {
            cut(elements.size.toLong())
        }
        // At the end by index: the plain super.addAll would call the unsupported addAll(index, ...).
        return super.addAll(size, elements)
    }

    /**
     * Not supported
     *
     * @throws NotImplementedError
     *
     * @suppress
     */
    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        throw NotImplementedError()
    }

    override fun addFirst(e: E) {
        if (limit >= 0 && size >= limit) {
            cut(1)
        }
        return super.addFirst(e)
    }

    override fun addLast(e: E) {
        if (limit >= 0 && size >= limit) {
            cut(1)
        }
        return super.addLast(e)
    }
}
