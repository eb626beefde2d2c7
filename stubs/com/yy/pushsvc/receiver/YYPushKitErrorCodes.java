// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): result codes of its calls.
package com.yy.pushsvc.receiver;

public enum YYPushKitErrorCodes {
    SUCCESS, ON_PENDING, PARAM_ERROR, NOT_INIT
}
