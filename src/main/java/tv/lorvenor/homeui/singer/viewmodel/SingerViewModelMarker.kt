/*
 * Declares an empty class with no members in the viewmodel package.
 */
package tv.lorvenor.homeui.singer.viewmodel

class SingerViewModelMarker
