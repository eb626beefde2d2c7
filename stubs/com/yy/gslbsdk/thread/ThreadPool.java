// Stand-in for the GSLB HTTP-DNS SDK's thread pool (com.yy.gslbsdk, a maker SDK not served):
// only the executor interface that the app hands to the SDK.
package com.yy.gslbsdk.thread;

public class ThreadPool {

    public interface ITaskExecutor {
        boolean execute(Runnable runnable);
    }
}
