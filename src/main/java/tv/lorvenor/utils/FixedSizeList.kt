/*
 * A LinkedList that holds at most maxSize elements by dropping the oldest one when an element is
 * appended to a full list. Only add and addLast are supported for insertion, and push, addFirst
 * and addAll throw.
 */
package tv.lorvenor.utils

import java.util.LinkedList

class FixedSizeList<T>(val maxSize: Int) : LinkedList<T>() {

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override fun add(element: T): Boolean {
        // For example, with maxSize 3 and the list [a, b, c], add(d) removes a and leaves [b, c,
        // d].
        if (size == maxSize) {
            this.removeFirst()
        }
        return super.add(element)
    }

    override fun addLast(e: T) {
        add(e)
    }

    override fun push(e: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun addFirst(e: T) {
        throw IllegalArgumentException("Not Support")
    }

    override fun addAll(elements: Collection<T>): Boolean {
        throw IllegalArgumentException("Not Support")
    }

}
