/*
 * Collects the callback interfaces an app implements to receive errors, tokens, broadcast and
 * unicast messages, status changes, forced unbinds and metrics; the ServiceApi methods take these
 * listeners as arguments.
 */
package com.yy.platform.baseservice;

import java.util.Map;

/**
 * 监听器与回调接口
 */
public interface Listeners {

    /**
     * 错误回调接口
     */
    interface ErrorListener {
        void onError(int errorAt, String errorType, String errorMsg);
    }

    /**
     * 票据提供方
     */
    interface TokenProvider {

        /**
         * 获取票据方法
         */
        byte[] getToken(long uid);
    }


    /**
     * 广播消息监听器
     */
    interface BroadcastListener {
        /**
         * Message bodies are handed over as raw bytes, with identifiers and time passed as
         * separate strings.
         */
        void onBroadcast(long topic, long from, long to, String sender,
                         String messageTime, String messageid, byte[] messageBody);
    }

    /**
     * 单播消息监听器
     */
    interface UnicastListener {
        void onUnicast(long uid, String token, String messageTime,
                       String messageid, byte[] messageBody);
    }


    /**
     * service状态回调接口
     */
    interface ChannelStatusListener {

        void onStatusChanged(int status);

    }



    /**
     * 被强制解绑回调
     */
    interface ForceUnbindListener{
        void onForceUnbind(long reasonCode, int messageLen, String message);
    }


    /**
     * hiido 指标监听器
     */
    interface HiidoMetricsListener {

        void onHiidoMetric(int type, String metric, long value, String extra);

        /**
         * The first two overloads differ only in which of value and extra is the long and which
         * the String, so an implementation must handle all three forms.
         */
        void onHiidoMetric(int type, String metric, String value, long extra);

        void onHiidoMetric(String metric, Map<String, Integer> prop,
                           Map<String, Long> eks, Map<String, String> evs);


    }

}
