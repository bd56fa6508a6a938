package com.tellelia.apps.activio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tellelia.apps.activio.interfaces.ActAlertDialogListener;
import com.tellelia.apps.activio.interfaces.ActEditAlertDialogListener;

/**
 * The app's alert dialogs. The button texts map to the listener in the order negative, positive,
 * neutral; a null text adds no button, and a null listener leaves the buttons only dismissing.
 */
public class ActAlertDialog {

    /**
     * Shows a dialog with a title, an optional message and up to three buttons.
     */
    public static AlertDialog show(Context context, String title, String message, String negative,
                                   String positive, String neutral, final ActAlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onNegativeClick();
                }
            });
        }
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onPositiveClick();
                }
            });
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onNeutralClick();
                }
            });
        }
        return builder.show();
    }

    /**
     * Shows a dialog with a text field holding initialText (may be null). The positive button
     * hands the typed text to the listener.
     */
    public static AlertDialog showWithEditText(Context context, String title, String initialText, String negative,
                                               String positive, final ActEditAlertDialogListener listener) {
        final EditText input = new EditText(context);
        if (initialText != null) {
            input.setText(initialText);
            input.setSelection(initialText.length());
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeClick();
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveClick(input.getText().toString());
                    }
                })
                .show();
    }
}
