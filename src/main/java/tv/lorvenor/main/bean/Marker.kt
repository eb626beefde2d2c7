/*
 * Declares an empty interface with no members, so implementing it adds no behaviour.
 */
package tv.lorvenor.main.bean

interface Marker
