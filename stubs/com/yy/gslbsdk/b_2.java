// Stand-in for the GSLB HTTP-DNS result of com.yy.gslbsdk (a maker SDK, not served): error code,
// data source and the IPv4 list.
package com.yy.gslbsdk;

public class b_2 {
    public int a;
    public String b = "";
    public String[] c = new String[0];
}
