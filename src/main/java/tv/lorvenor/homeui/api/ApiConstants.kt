/*
 * Declares an empty class whose companion object holds no members.
 */
package tv.lorvenor.homeui.api

class ApiConstants {
    companion object
}
