/*
 * Receives log output as a tag and message pair.
 */
package com.yy.platform.loginlite;

public interface LogListener {
    void onLog(String tag, String msg);
}
