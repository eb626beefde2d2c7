/*
 * Declares an empty class with no members or behaviour.
 */
package tv.lorvenor.auth.misc

class AuthStub {

}
