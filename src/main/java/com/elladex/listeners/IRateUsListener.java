/*
 * Four no-argument callbacks, one each for the feedback, yes, no and close buttons.
 */
package com.elladex.listeners;

public interface IRateUsListener
{
    void pressSendFeedbackButton();

    void pressYesButton();

    void pressNoButton();

    void pressCloseButton();
}
