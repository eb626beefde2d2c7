/*
 * Declares an empty singleton object with no state or members.
 */
package tv.lorvenor.main.audio

object SharedInstance{
}
