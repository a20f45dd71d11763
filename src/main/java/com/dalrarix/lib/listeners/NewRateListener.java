/*
 * Declares four callbacks, taking no arguments and returning nothing, for implementers.
 */
package com.dalrarix.lib.listeners;

public interface NewRateListener {
    void rateUs();
    void manualFeedback();
    void cancelDialog();
    void haveSendFeedback();
}
