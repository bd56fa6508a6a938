/*
 * Lists every stored class profile group by name, and records the group the user taps as the
 * selected group. The names list is filled in the same order as allGroups, so a tapped position
 * indexes straight back into allGroups to get the id. After saving the id through DataCache, the
 * dialog notifies the target fragment with RESULT_CODE_CHOSEN and passes the activity's own intent
 * as data. The extra button instead opens DialogAddProfile, aimed at the same target, and then
 * closes this dialog.
 */
package com.tellelia.apps.activio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.tellelia.apps.activio.ActTranningCustomFragment;
import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.ClassProfileGroup;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseClassProfileGroup extends DialogFragment implements View.OnClickListener {


    public static final int RESULT_CODE_CHOSEN = 1110;
    Fragment targetFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_choose_tranings_list, null);
        builder.setView(view);

        // Declared final so the anonymous item listener can index into it by the tapped position.
        final List<ClassProfileGroup> allGroups = DataCache.getAllClassProfileGroups(getActivity());

        ArrayList<String> allGroupsNames = new ArrayList<>();
        for (ClassProfileGroup group : allGroups) {
            allGroupsNames.add(group.getVtpgName());
        }

        ListView traningVTLists = (ListView) view.findViewById(R.id.list_vt_list);

        ArrayAdapter listOfLists = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, allGroupsNames);
        traningVTLists.setAdapter(listOfLists);

        traningVTLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i matches allGroups because allGroupsNames was built in the same order.
                // The id is stored before the target is notified, so the target can already read
                // it back from DataCache.
                DataCache.setSelectedClassProfileGroupId(getActivity(), allGroups.get(i).getVtpgId());

                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE_CHOSEN, getActivity().getIntent());
                dismiss();

            }

        });

        Button addNewList = (Button) view.findViewById(R.id.add_new_vt_list_by_code);
        addNewList.setOnClickListener(this);

        return builder.create();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_new_vt_list_by_code) {

            DialogAddProfile dialogAddProfile = new DialogAddProfile();
            // The add dialog reports to this dialog's target fragment with REQUEST_CODE_ADD_GROUP,
            // so its result reaches that fragment after this dialog closes.
            dialogAddProfile.setTargetFragment(getTargetFragment(), ActTranningCustomFragment.REQUEST_CODE_ADD_GROUP);
            dialogAddProfile.show(getFragmentManager(), null);
        }


            // Runs for any click handled here, so this dialog closes whether or not the add dialog
            // was opened.
            dismiss();

    }

}
