/*
 * Declares an empty class with no members or behavior of its own.
 */
package tv.lorvenor.homeui.home

class HomeReserved {
}
