/*
 * Shows one class profile's name, comment, length in minutes and a graph of its data, with buttons
 * to make it the selected profile or to clear that selection. Callers hand in the profile through
 * setClassProfile before showing the dialog. On recreation, the dialog finds the profile again
 * from the id saved in onSaveInstanceState. Choosing stores the profile id and its length in
 * minutes through DataCache, and deselecting stores -1; either result goes directly to the target
 * fragment's onActivityResult. Which of the two buttons is visible depends on whether the stored
 * selected id equals this profile's id.
 */
package com.tellelia.apps.activio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;

import java.util.List;

public class DialogInfo extends DialogFragment implements View.OnClickListener {

    public static final int RESULT_CODE_INFO_DIALOG_SELECTED = 10001;
    public static final int RESULT_CODE_INFO_DIALOG_DESELECTED = 10002;
    String title;
    String descrption;
    String time;
    private int traningId;
    /**
     * Whole minutes taken from the last data point. It stays 0 when the profile has no data, and
     * that 0 is what choosing would store.
     */
    private int workoutTime;
    ClassProfile profile;

    /**
     * Must be called before the dialog is created: onCreateDialog and onClick read these fields
     * and profile. When the system recreates the dialog, onCreateDialog calls it again with the
     * stored profile of the saved id.
     */
    public void setClassProfile(ClassProfile profile) {

        this.title = profile.getVtpName();
        this.descrption = profile.getVtpComment();
        this.profile = profile;
        traningId = profile.getVtpId();
        List<Pair<Integer, Integer>> data = profile.getVtpData();
        if (data.size() > 0) {
            // The last point's first value is integer-divided by 60 to give minutes: a last point
            // of (1830, x) gives 30, shown as "30 min". With empty data, time stays null and the
            // time label shows no text.
            this.time = "" + data.get(data.size() - 1).first / 60 + " min";
            workoutTime = (data.get(data.size() - 1).first / 60);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Recreated by the system (as on a rotation): the saved id is looked up in the
            // standard and the selected group, where the cards come from.
            for (String group : new String[]{"STANDARD", String.valueOf(DataCache.getSelectedClassProfileGroupId(getActivity()))}) {
                ClassProfileGroup stored = DataCache.getClassProfileGroup(getActivity(), group);
                for (int i = 0; stored != null && i < stored.getProfiles().size(); i++) {
                    // There is no break, so if both groups hold the id, the profile from the later
                    // group is the one kept. If neither group holds it, the fields keep their
                    // defaults.
                    if (stored.getProfiles().get(i).getVtpId() == savedInstanceState.getInt("vtpId")) {
                        setClassProfile(stored.getProfiles().get(i));
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_info, null);
        builder.setView(view);

        TextView titleTextView = (TextView) view.findViewById(R.id.traningTitleDialog);
        titleTextView.setText(title);

        TextView descrptionTextView = (TextView) view.findViewById(R.id.traningDescriptionDialog);
        descrptionTextView.setText(descrption);

        TextView timeTextView = (TextView) view.findViewById(R.id.traningMinutesDialog);
        timeTextView.setText(time);

        final ImageTraningGraph itemImage = (ImageTraningGraph) view.findViewById(R.id.traningImageDialog);

        ViewTreeObserver vto = itemImage.getViewTreeObserver();
        // Runs before every draw, not just once, because the listener is never removed. Each
        // frame, the graph is rescaled to the measured size and its points are rebuilt; returning
        // true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                itemImage.setImageWidthHeight(itemImage.getMeasuredWidth(), itemImage.getMeasuredHeight());
                // Only the profile's own series is passed, and the destination and history
                // arguments are null, so only the main line is built.
                itemImage.convertPoints(profile.getVtpData(), null, null);
                return true;
            }
        });
        Button choose = (Button) view.findViewById(R.id.dialog_choose_button);
        Button deselect = (Button) view.findViewById(R.id.dialog_deselect_button);

        choose.setOnClickListener(this);
        deselect.setOnClickListener(this);

        // After a deselect stores -1, the choose button shows for every profile whose id is not
        // -1.
        if (DataCache.getSelectedClassProfileId(getActivity()) == traningId) {
            choose.setVisibility(View.GONE);
            deselect.setVisibility(View.VISIBLE);
        } else {
            choose.setVisibility(View.VISIBLE);
            deselect.setVisibility(View.GONE);
        }

        choose.setOnClickListener(this);
        deselect.setOnClickListener(this);

        Button cancel = (Button) view.findViewById(R.id.dialog_close_button);
        cancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id survives recreation. onCreateDialog uses it to restore the title, comment,
        // minutes and profile.
        outState.putInt("vtpId", traningId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close_button:
                dismiss();
                break;
            case R.id.dialog_choose_button:

                DataCache.setSelectedClassProfileId(getActivity(), profile.getVtpId());
                // Stores the minutes computed in setClassProfile, so choosing a profile without
                // data stores 0.
                DataCache.setWorkoutTime(getActivity(), workoutTime);
                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE_INFO_DIALOG_SELECTED, getActivity().getIntent());
                dismiss();
                break;
            case R.id.dialog_deselect_button:
                DataCache.setSelectedClassProfileId(getActivity(), -1);
                getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE_INFO_DIALOG_DESELECTED, getActivity().getIntent());
                dismiss();
                break;
        }
        // Any click registered with this listener ends in dismissal, including one from a view no
        // case matches.
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);


    }


}
