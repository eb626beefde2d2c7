/*
 * An empty public class with no members; only the type itself exists.
 */
package com.tv.lorvenor;

public class LorvenorBase {
}
