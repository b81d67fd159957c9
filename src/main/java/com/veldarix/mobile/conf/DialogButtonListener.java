package com.veldarix.mobile.conf;

/**
 * 
 * @description : This interface define click event on different components of
 *              custom alert dialog
 *
 */
public interface DialogButtonListener {

	public void clickOnPositiveButton();

	public void clickOnNegativeButton();

	/**
	 * Invoked for the dialog's close control, apart from both buttons.
	 */
	public void clickOnClose();
}
