/*
 * Declares an empty class with no fields, methods or constructor arguments.
 */
package tv.lorvenor.tuning.viewmodel

class EmptyHolder
