/*
 * Declares Acc, an empty class with no members.
 */
package tv.lorvenor.main.bean

class Acc
