/*
 * Models a follow-list response: a result code and message, which default to -1 and empty, and
 * optional data holding one page of followed users.
 */
package tv.lorvenor.homeui.bean

import android.support.annotation.Keep
import java.util.ArrayList
import tv.lorvenor.main.service.UserInfo

/**
 *
 *  关注列表
 */
@Keep
data class FollowListData(
        var code: Int = -1,
        var message: String = "",

        var data: Data?
) {

    /**
     * isEnd marks the last page; users may be null.
     */
    @Keep
    data class Data(
            /**
             * 当前页关注用户的简要信息
             */
            var users: ArrayList<User>?,

            /**
             * 是否到尽头
             */
            val isEnd: Boolean
    )

    /**
     * rid and rname default to 0 and an empty string.
     */
    @Keep
    data class User(
            /**
             * 状态：1开播，2离线，3正在ktv，4其他
             */
            var state: Int = -1,

            /**
             * 用户
             */
            var userInfo: UserInfo,

            /**
             * 是否是ktv状态，bool
             */
            var ktv: Boolean = false,

            /**
             * 用户所在的房间号（ktv状态或开播状态）
             * 非必返回字段
             */
            var rid: Long = 0,

            /**
             * 用户所在的房间名（ktv状态或开播状态）
             * 非必返回字段
             */
            var rname: String = ""


    )
}
