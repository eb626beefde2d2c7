/*
 * Declares PushDefaults, an empty class with no members or behavior.
 */
package tv.lorvenor.pushui

class PushDefaults
