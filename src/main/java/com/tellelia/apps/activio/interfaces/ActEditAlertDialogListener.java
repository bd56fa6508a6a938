/*
 * Receives the edited name on a positive click, or a negative click.
 */
package com.tellelia.apps.activio.interfaces;

public interface ActEditAlertDialogListener {
    public void onPositiveClick(String newName);
    public void onNegativeClick();
}
