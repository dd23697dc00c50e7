/*
 * Removes, in place, every element a predicate matches by walking the list's own iterator, and
 * returns that same list so calls can be chained.
 */
package ru.sylarix.ilock.util.extension

class ListExtensions {
    companion object {
        fun <E> MutableList<E>.removeWhen(filter: SimplePredicate<E>): MutableList<E> {
            val iterator = this.iterator()
            while (iterator.hasNext()) {
                if (filter.test(iterator.next())) {
                    iterator.remove()
                }
            }
            return this
        }
    }

    interface SimplePredicate<E> {
        fun test(value: E): Boolean
    }
}
