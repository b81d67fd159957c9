/*
 * Callback for a dialog's positive, negative and close actions.
 */
package com.veldarix.mobile.listeners;

public interface DialogButtonListener {
    void clickOnPositiveButton();
    void clickOnNegativeButton();
    void clickOnClose();
}
