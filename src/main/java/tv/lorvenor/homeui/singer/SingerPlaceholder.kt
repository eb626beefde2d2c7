/*
 * Declares an empty class that has no members and no behavior.
 */
package tv.lorvenor.homeui.singer

class SingerPlaceholder
