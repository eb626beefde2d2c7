/*
 * Declares an empty class with no members, constants or companion object.
 */
package tv.lorvenor.main.service

class ServiceConstants
