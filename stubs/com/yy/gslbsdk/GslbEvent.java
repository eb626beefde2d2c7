// Stand-in for the GSLB SDK's event callback (com.yy.gslbsdk, a maker SDK, not served).
package com.yy.gslbsdk;

public class GslbEvent {
    public interface a {
        void a(String eventType);
    }
}
