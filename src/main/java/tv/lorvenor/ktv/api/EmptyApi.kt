/*
 * Retrofit interface that declares no endpoints at all.
 */
package tv.lorvenor.ktv.api

interface EmptyApi {
}
