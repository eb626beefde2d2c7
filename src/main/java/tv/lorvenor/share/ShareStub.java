/*
 * Declares an empty final class with no fields or methods.
 */
package tv.lorvenor.share;

public final class ShareStub {
}
