/*
 * Declares an empty final class with no members in the auth package.
 */
package tv.lorvenor.auth;

public final class AuthConstants {
}
