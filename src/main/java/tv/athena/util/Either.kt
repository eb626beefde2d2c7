package tv.athena.util

/**
 * A result that is either a [Left] (the failure) or a [Right] (the value).
 */
sealed class Either<out L, out R> {
    class Left<out L>(val value: L) : Either<L, Nothing>()

    class Right<out R>(val value: R) : Either<Nothing, R>()

    fun <T> fold(onLeft: (L) -> T, onRight: (R) -> T): T = when (this) {
        is Left -> onLeft(value)
        is Right -> onRight(value)
    }
}
