/*
 * Marker interface with no members, implemented by PerfServiceImpl.
 */
package tv.athena.hiido.api

interface IPerfService
