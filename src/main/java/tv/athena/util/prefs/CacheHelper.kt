/*
 * Declares CacheHelper, an empty class with no members or behaviour.
 */
package tv.athena.util.prefs

class CacheHelper
