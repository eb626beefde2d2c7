/*
 * Adds nothing to IService; it inherits init and release with empty defaults.
 */
package tv.athena.core.service

interface ICoreService : IService
