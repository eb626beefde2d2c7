/*
 * Declares an empty class with no members, constructor parameters or state.
 */
package tv.athena.util.text

class TextHolder
