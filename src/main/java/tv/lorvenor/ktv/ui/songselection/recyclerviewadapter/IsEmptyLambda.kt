/*
 * Reports whether the adapter's items list is empty, reading it without the lock.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

private class IsEmptyLambda(
    private val adapter: ChosenMvAdapter
) : () -> Boolean {

    override fun invoke(): Boolean {
        return adapter.items.isEmpty()
    }

}
