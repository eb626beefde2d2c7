/*
 * Declares an empty class with no members or behaviour.
 */
package tv.lorvenor.homeui.singer.api

class SingerApiUtils
