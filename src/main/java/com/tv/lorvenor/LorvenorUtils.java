/*
 * A final class with no declared members, so it offers only an implicit constructor.
 */
package com.tv.lorvenor;

public final class LorvenorUtils {
}
