// Stand-in for the YY live RTC SDK (com.yy.yylivesdk4cloud), a media engine and audio device that can't be had here.
package com.yy.yylivesdk4cloud;

/** Receives the SDK's log lines. */
public interface IYYLogCallback {
    void onYYLogWithLevel(int level, String tag, String msg);
}
