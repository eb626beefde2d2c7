/*
 * Declares Recommend, an empty class with no members.
 */
package tv.lorvenor.main.bean

class Recommend
