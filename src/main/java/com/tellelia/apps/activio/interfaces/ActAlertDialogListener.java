package com.tellelia.apps.activio.interfaces;

/**
 * Listener for buttons clicks for custom AlertDialogs
 */
public interface ActAlertDialogListener {
    /**
     * One method for each of the dialog's positive, negative and neutral buttons.
     */
    public void onPositiveClick();
    public void onNegativeClick();
    public void onNeutralClick();
}
