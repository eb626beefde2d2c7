// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): the bind record it keeps.
package com.yy.pushsvc.simplify;

public class PushDBHelper {
    public static class PushAccountInfo {
        public String mAccount;
        public int mAppID;
        public String mAppver;
        public byte[] mTicket;
        public boolean mMulti;
        public byte[] mSysToken;
        public byte[] mThirdToken;
    }
}
