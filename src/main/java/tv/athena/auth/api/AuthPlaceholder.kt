package tv.athena.auth.api

/**
 * 占位类
 */
class AuthPlaceholder
