/*
 * Declares an empty final class with no members or behaviour.
 */
package com.renrario.watching.presenter;

public final class FeedbackPresenter {
}
