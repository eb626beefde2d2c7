/*
 * Declares an empty class with no members of its own.
 */
package tv.lorvenor.feedbackui.placeholder;

public class FeedbackPlaceholder {
}
