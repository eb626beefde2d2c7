/*
 * Turns numeric result codes into readable Chinese messages, using three separate tables for
 * service responses, client request states and bind results. Each describe method is a static
 * if-else chain on exact values. Every result, known or not, ends with the code in parentheses.
 * The same number can read differently per table: 403 is a failed service request in one and a
 * failed ticket check in the bind table, so callers must pick the table that matches where the
 * code came from.
 */
package com.yy.platform.baseservice;

/**
 * 错误
 */
public class ErrorCodes {

    public static final class ServiceReserved { }

    public static final class ServiceErrorText {

        /**
         * Example: describe(404) gives 找不到服务(404); a code with no branch, such as 418, falls to
         * the last branch and gives UNKNOW-未知服务错误(418).
         */
        public static String describe(int code) {
            String msg;

            if (200 == code) {
                msg = "请求业务服务成功(";
            }
            else if (400 == code) {
                msg = "上行消息解析失败(";
            }
            else if (401 == code) {
                msg = "上行消息uid未验证(";
            }
            else if (402 == code) {
                msg = "你懂的\t该请service组吃顿饭了(";
            }
            else if (403 == code) {
                msg = "请求业务服务失败(";
            }
            else if (404 == code) {
                msg = "找不到服务(";
            }
            else if (408 == code) {
                msg = "请求业务服务超时(";
            }
            else if (500 == code) {
                msg = "内部服务错误(";
            }
            else if (502 == code) {
                msg = "网关错误(";
            }
            else if (503 == code) {
                msg = "找不到后端服务(";
            }
            else if (504 == code) {
                msg = "网关超时(";
            }
            else {
                msg = "UNKNOW-未知服务错误(";
            }

            return msg + code + ")";
        }

    }

    public static final class ClientErrorText {

        /**
         * Covers only 1, 0, -1, -2 and -3; any other value, positive or negative, gets the UNKNOW
         * prefix, e.g. describe(-4) gives UNKNOW-客户端未知错误(-4).
         */
        public static String describe(int code) {
            String msg;

            if (1 == code) {
                msg = "成功收到服务响应(";
            }
            else if (0 == code) {
                msg = "发送请求成功(";
            }
            else if (-1 == code) {
                msg = "未连接(";
            }
            else if (-2 == code) {
                msg = "需要绑定ID(";
            }
            else if (-3 == code) {
                msg = "客户端请求超时(";
            }
            else{
                msg = "UNKNOW-客户端未知错误(";
            }
            return msg + code + ")";
        }

    }

    public static final class BindReserved { }

    public static final class BindErrorText {

        /**
         * Codes 300, 406 and 409 carry a retry hint in their text; unmatched codes, including 400
         * and 404 from the service table, fall to the UNKNOW text.
         */
        public static String describe(int code) {
            String msg;
            if (200 == code) {
                msg = "绑定成功(";
            }
            else if (300==code){
                msg = "未就绪，请重试(";
            }
            else if (403==code){
                msg = "票据验证失败(";
            }
            else if (408==code){
                msg = "票据验证超时(";
            }
            else if (406==code){
                msg = "负载满，请重试(";
            }
            else if (409==code){
                msg = "资源冲突，请重试(";
            }
            else {
                msg = "UNKNOW-未知绑定错误(";
            }
            return msg + code + ")";
        }

    }
}
