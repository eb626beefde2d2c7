/*
 * Image loading priority levels, declared from IMMEDIATE down to LOW.
 */
package tv.athena.imageloader.api

/**
 * <p> 图片加载优先级
 */
enum class ImagePriority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
