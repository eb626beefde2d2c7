/*
 * Declares an empty class with no members, state or behaviour.
 */
package tv.lorvenor

class PlaceholderHolder
