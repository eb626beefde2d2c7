/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package tv.lorvenor.feedbackui.ui;

public final class FeedbackUiPlaceholder {

}
