package tv.lorvenor.homeui.feedback.viewmodel

/**
 * 空的占位类
 * */
class FeedbackPlaceholder {
}
