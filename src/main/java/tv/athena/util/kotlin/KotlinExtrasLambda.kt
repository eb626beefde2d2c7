/*
 * Defines a top-level Intent receiver lambda, holder, whose body does nothing when applied.
 */
package tv.athena.util.kotlin

import android.content.Intent

val holder : Intent.() -> Unit = {}
