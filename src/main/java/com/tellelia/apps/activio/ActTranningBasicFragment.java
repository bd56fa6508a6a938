/*
 * Shows the class profiles of the standard group from DataCache as a column of cards in this
 * fragment's layout. initializeUI builds the cards once the activity is created and again when the
 * info dialog reports a selection change. It empties the container before each rebuild. Each card
 * shows the profile's name, comment and total minutes, and a graph that is sized in its first
 * pre-draw pass. Tapping a card opens a DialogInfo for that profile unless a training is in
 * progress.
 */
package com.tellelia.apps.activio;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.DialogInfo;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.WeirdShape;

import java.util.List;

public class ActTranningBasicFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = "BASIC FRAGMENT";
	
	/**
	 * Passed to each DialogInfo through setTargetFragment, so the dialog's result reaches
	 * onActivityResult below under this code.
	 */
	private static final int REQUEST_CODE_DIALOG_INFO = 1110; 
	
	View view;
	FontsSetup fs;
	/**
	 * Shared by every card: each card's pre-draw listener overwrites both fields and reads them
	 * back at once, so they only hold the size of the card measured last.
	 */
	int imageHeight;
	int imageWidth;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// to the container itself.
		view = inflater.inflate(R.layout.tranning_basic_fragment, container, false);
		
		fs = new FontsSetup(getActivity().getApplicationContext());
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cards are built here, after onCreateView has stored the view that initializeUI
		// searches.
		initializeUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_DIALOG_INFO: // check if selection has been made.
			// Only the info dialog's selected and deselected results cause a rebuild. Any other
			// result leaves the cards unchanged.
			if (resultCode == DialogInfo.RESULT_CODE_INFO_DIALOG_SELECTED || resultCode == DialogInfo.RESULT_CODE_INFO_DIALOG_DESELECTED) {
				initializeUI();
			}
			break;
		}
	}
	
	private void initializeUI () {
		LinearLayout itemsContainter = (LinearLayout) view.findViewById(R.id.container_basic_training);
		
		// Without clearing, a rebuild after a dialog result would append a second full set of
		// cards below the first.
		if (itemsContainter.getChildCount() > 0) {
			itemsContainter.removeAllViews();
		}
		
		ClassProfileGroup standardGroup = DataCache.getStandardClassProfileGroup(getActivity());
		
		// With no standard group the container stays empty and no card is shown.
		if (standardGroup != null) {
			
			List<ClassProfile> profiles = standardGroup.getProfiles();
			
			for (final ClassProfile profile : profiles) {
				final List<Pair<Integer, Integer>> data = profile.getVtpData();
				
				LayoutInflater inflater= LayoutInflater.from(getActivity());
				final RelativeLayout itemTraning = (RelativeLayout) inflater.inflate(R.layout.training_item_template, itemsContainter, false);
				// Set unique background shapes.
				itemTraning.setBackground(new ShapeDrawable(new WeirdShape()));
				
				// Set name and description of the exercise.
				TextView itemTitle = (TextView) itemTraning.findViewById(R.id.traningTitle);
				itemTitle.setText(profile.getVtpName());
				fs.setFontRegular(itemTitle);
				TextView itemDescription = (TextView) itemTraning.findViewById(R.id.traningDescription);
				itemDescription.setText(profile.getVtpComment());
				fs.setFontLight(itemDescription);
				// Set total time of the exercise in minutes.
				TextView itemTimes = (TextView) itemTraning.findViewById(R.id.traningMinutes);
				// The first value of the last data pair is divided by 60 with integer division, so
				// a last value of 1830 shows "30 min". The data list must hold at least one pair.
				itemTimes.setText(String.valueOf(data.get(data.size() - 1).first / 60) + " min");
				fs.setFontRegular(itemTimes);
				// Set unique image with training description.
				final ImageTraningGraph itemImage = (ImageTraningGraph) itemTraning.findViewById(R.id.traningImage);
				ViewTreeObserver vto = itemImage.getViewTreeObserver();
				// Measured size is only known after layout, so the graph is sized in the pre-draw
				// pass. The listener removes itself after that first pass, so the cards a rebuild
				// removes leave no listener behind on the window.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				       @Override
				       public boolean onPreDraw() {
				        setImageHeight(itemImage.getMeasuredHeight());
				        setImageWidth(itemImage.getMeasuredWidth());
				        itemImage.setImageWidthHeight(imageWidth, imageHeight);
				        itemImage.convertPoints(data, null, null);
				        itemImage.getViewTreeObserver().removeOnPreDrawListener(this);
				       return true;
				       }
				   });
				
				
				// One dialog is built per card and bound to that card's profile.
				final DialogInfo info = new DialogInfo();
				info.setClassProfile(profile);
				info.setTargetFragment(ActTranningBasicFragment.this, REQUEST_CODE_DIALOG_INFO);
				
				itemTraning.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// While a training runs, the profile dialog is not opened and a warning is
						// shown instead.
						if (DataCache.getTranningInProgressStatus(getActivity()) == false) {
							info.show(getFragmentManager(), null);
						} else {
	    					ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.dialog_body_traning_in_progress), 
	    						    getString(R.string.general_ok), null, null, null);
						}
					}
				});
				TextView selected = (TextView) itemTraning.findViewById(R.id.traningSelected);
				// On the card of the currently selected profile, the selected label replaces the
				// minutes. INVISIBLE keeps the minutes' space, so the card layout does not shift.
				if (DataCache.getSelectedClassProfileId(getActivity()) == profile.getVtpId()) {
					selected.setVisibility(View.VISIBLE);
					itemTimes.setVisibility(View.INVISIBLE);
				}
				
				itemsContainter.addView(itemTraning);
			}
		}
	}
	
	/**
	 * Called only from the pre-draw listener in initializeUI.
	 */
	public void setImageHeight(int height) {
		imageHeight = height;
	}
	
	public void setImageWidth(int width) {
		imageWidth = width;
	}
}
