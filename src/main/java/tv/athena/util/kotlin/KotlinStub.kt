/*
 * Declares KotlinStub, an empty class with no members or behaviour.
 */
package tv.athena.util.kotlin

class KotlinStub
