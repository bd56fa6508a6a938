/*
 * Shows a dialog with a text field and OK and Cancel buttons, and returns the typed text to the
 * fragment set as its target. onCreateDialog inflates the layout, keeps it in the view field, and
 * styles the title, info text and buttons through FontsSetup. onClick later reads the edit text
 * from that same stored view. On OK, the text goes into an Intent under GROUP_CODE and is handed
 * straight to the target fragment's onActivityResult with RESULT_CODE_OK, so a target fragment
 * must be set before the dialog is shown.
 */
package com.tellelia.apps.activio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelia.apps.activio.R;

public class DialogAddProfile extends DialogFragment implements View.OnClickListener {

    /**
     * Created in onCreateDialog from the application context and reused in onClick, so onClick
     * relies on the dialog having been created first.
     */
    FontsSetup fontsSetup;
    /**
     * The inflated layout is kept here so onClick can find the edit text. onClick's parameter of
     * the same name shadows it, which is why onClick reads it as this.view.
     */
    View view;
    TextView dialog_add_profile_title;
    TextView dialog_add_profile_info;
    public static final String GROUP_CODE = "GROUP_CODE";

    public static final int RESULT_CODE_OK = 73;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        fontsSetup = new FontsSetup(getActivity().getApplicationContext());
        view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_add_profile,null);
        builder.setView(view);
        // onClick tells the two buttons apart by view id.
        Button okButton = (Button) view.findViewById(R.id.dialog_add_profile_ok);
        fontsSetup.setFontMedium(okButton);
        dialog_add_profile_title = (TextView) view.findViewById(R.id.dialog_add_profile_title);
        dialog_add_profile_info = (TextView) view.findViewById(R.id.dialog_add_profile_info);
        fontsSetup.setFontLight(dialog_add_profile_title);
        fontsSetup.setFontLight(dialog_add_profile_info);

        okButton.setOnClickListener(this);

        Button cancelButton = (Button) view.findViewById(R.id.dialog_add_profile_cancel);
        cancelButton.setOnClickListener(this);
        fontsSetup.setFontMedium(cancelButton);
        return builder.create();
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){

            case R.id.dialog_add_profile_cancel:
                dismiss();
                break;

            case R.id.dialog_add_profile_ok:
                EditText groupNameEditText = (EditText) this.view.findViewById(R.id.dialog_add_profile_edit_text);
                // Moves the cursor to the end of the current text before the text is read and
                // returned.
                groupNameEditText.setSelection(groupNameEditText.getText().length());
                fontsSetup.setFontLight(groupNameEditText);
                Intent data = new Intent().putExtra(GROUP_CODE, groupNameEditText.getText().toString());
                // Delivered synchronously to the target, with the request code given in
                // setTargetFragment. An empty field yields an empty string, not null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE_OK, data);

                dismiss();
                break;
        }

        dismiss();

    }
}
