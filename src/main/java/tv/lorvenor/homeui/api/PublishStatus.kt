/*
 * Numeric codes for upload and publish stages, all offsets from one base value.
 */
package tv.lorvenor.homeui.api

/**
 * 上传状态
 */
enum class PublishStatus private constructor(var status: Int) {

    /**
     * This constant is declared first so it is initialised before the others read it. Each later
     * constant adds an offset, from START at 0x21 (33) to VIDEO_INFO_UPLOAD_ERROR at 0x2A (42).
     */
    STATUS_BASE(0x20),
    /** 开始上传歌曲*/
    STATUS_START(STATUS_BASE.status + 1),
    /** 上传进行中*/
    STATUS_PROGRESS(STATUS_BASE.status + 2),
    /** 上传失败*/
    STATUS_ERROR(STATUS_BASE.status + 3),
    /** 歌曲上传成功*/
    STATUS_UPLOAD_FINISH(STATUS_BASE.status + 4),
    /** 上传进行中*/
    STATUS_VIDEO_INFO_UPLOAD(STATUS_BASE.status + 5),
    /** 开始截图审核*/
    STATUS_AUDIT_START(STATUS_BASE.status + 6),
    /** 截图审核失败*/
    STATUS_AUDIT_ERROR(STATUS_BASE.status + 7),
    /** 主题发布成功*/
    STATUS_PUBLISH_FINISH(STATUS_BASE.status + 8),
    /** 主题发布被屏蔽*/
    STATUS_PUBLISH_ERROR_BL(STATUS_BASE.status + 9),
    /** 歌曲上传失败*/
    STATUS_VIDEO_INFO_UPLOAD_ERROR(STATUS_BASE.status + 10)

}
