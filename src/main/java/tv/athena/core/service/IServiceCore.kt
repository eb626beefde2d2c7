/*
 * Adds nothing to IService, inheriting its empty init and release.
 */
package tv.athena.core.service

interface IServiceCore : IService
