/*
 * An empty final class holding an empty static nested class; neither declares members.
 */
package com.tv.lorvenor;

public final class LorvenorHolder {

    public static final class NestedHolder {
    }
}
