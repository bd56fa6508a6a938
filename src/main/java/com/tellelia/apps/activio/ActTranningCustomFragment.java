/*
 * Manages the user's custom training lists: it shows the profiles of the selected group from
 * DataCache as cards, and offers buttons to switch group, refresh the selected group or add a
 * group by code. Refresh and add start an HTTPHelper.DownloadVTProfileTask and show a progress
 * dialog. The download outcome arrives as a ClassProfileEvent through EventBus, for which the
 * fragment is registered only between onStart and onStop. A successful event rebuilds the cards
 * through initializeUI, and a failed one shows an alert matched to the status. Dialog results come
 * back through onActivityResult, which either rebuilds the cards or starts a download.
 */
package com.tellelia.apps.activio;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.ui.DialogAddProfile;
import com.tellelia.apps.activio.ui.DialogChooseClassProfileGroup;
import com.tellelia.apps.activio.ui.DialogInfo;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.ui.ImageTraningGraph;
import com.tellelia.apps.activio.utils.WeirdShape;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ActTranningCustomFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = "CUSTOM FRAGMENT";
	
	/**
	 * Each dialog gets its own request code so onActivityResult can tell whose result arrived.
	 */
	public static final int REQUEST_CODE_CHOOSE_LIST = 7031;
	public static final int REQUEST_CODE_INFO = 7032;
	public static final int REQUEST_CODE_ADD_GROUP = 7033;

	View view;
	FontsSetup fs;
	/**
	 * Null until the first download this fragment starts. The event handler only refreshes the UI
	 * or alerts while it is non-null. Once created it is reused and never reset.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tranning_custom_fragment, container, false);
		
		fs = new FontsSetup(getActivity().getApplicationContext());
		// Here the cards are built directly in onCreateView, unlike the basic fragment, which
		// waits for onActivityCreated.
		initializeUI();
		
		return view;
	}  
	
	private void initializeUI () {
		Button chooseListButton = (Button) view.findViewById(R.id.change_traning_list);
		// Every call to initializeUI creates fresh dialogs and attaches new click listeners that
		// replace the old ones.
		final DialogChooseClassProfileGroup chooseList = new DialogChooseClassProfileGroup();
		chooseList.setTargetFragment(this, REQUEST_CODE_CHOOSE_LIST);
		
		view.findViewById(R.id.change_traning_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseList.show(getFragmentManager(), null);
			}
		});
		
		view.findViewById(R.id.refresh_traning_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedGroupId = DataCache.getSelectedClassProfileGroupId(getActivity());

				// A group id of -1 or less means no group is selected, so nothing is downloaded
				// and no progress dialog appears.
				if (selectedGroupId > -1)
				{
					HTTPHelper.setContext(getActivity());
					HTTPHelper.DownloadVTProfileTask task = new HTTPHelper.DownloadVTProfileTask();
            		// The refresh passes null first and the selected group's id second. The
            		// add-group path in onActivityResult passes the entered code first and null
            		// second.
            		task.execute(null, String.valueOf(selectedGroupId));
            		
            		//Show progressDialog during the synchronization//
                	showprogressDialog();
				}
			}
		});
		
		//Button add group
		Button addProfileButton = (Button) view.findViewById(R.id.add_new_traning_list);
		fs.setFontMedium(addProfileButton);
		final DialogAddProfile addProfile = new DialogAddProfile();
		addProfile.setTargetFragment(ActTranningCustomFragment.this, REQUEST_CODE_ADD_GROUP);
		addProfileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding a group needs a logged-in user. Otherwise only a warning is shown.
				if (DataCache.isUserLoggedIn(getActivity())) {
					addProfile.show(getFragmentManager(), null);
				} else {
    				ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.dialog_not_logged_in), 
    						getString(R.string.general_ok), null, null, null);
    			}
			}
		});
		
		// If there are no training lists created - hide "change training list" button, if at least 1 exists
		// show "change training list" button.
		LinearLayout itemsContainter = (LinearLayout) view.findViewById(R.id.container_custom_training);
		TextView traningPlanName = (TextView) view.findViewById(R.id.taning_list_name);
		if (itemsContainter.getChildCount() > 0) {
			itemsContainter.removeAllViews();
		}
		
		
		// With no groups, only the add button is visible and the list name is blanked. The else-if
		// branch covers every other size, since a list size is never negative, and there only the
		// choose button is visible.
		if (DataCache.getAllClassProfileGroups(getActivity()).size() == 0) {
			chooseListButton.setVisibility(View.INVISIBLE);
			addProfileButton.setVisibility(View.VISIBLE);
			traningPlanName.setText(" ");
			
		} else if (DataCache.getAllClassProfileGroups(getActivity()).size() >= 1) {
			chooseListButton.setVisibility(View.VISIBLE);
			addProfileButton.setVisibility(View.INVISIBLE);
			
			// The group is looked up by the selected id as a string. If no group comes back, the
			// container stays empty and the name label keeps whatever text it had.
			ClassProfileGroup selectedTraningList = DataCache.getClassProfileGroup(getActivity(), 
					String.valueOf(DataCache.getSelectedClassProfileGroupId(getActivity())));
			
			if (selectedTraningList != null) {
				List<ClassProfile> profiles = selectedTraningList.getProfiles();
				traningPlanName.setText(selectedTraningList.getVtpgName());
				
				for (final ClassProfile profile : profiles) {
					final List<Pair<Integer, Integer>> data = profile.getVtpData();
					
					LayoutInflater inflater= LayoutInflater.from(getActivity());
					RelativeLayout itemTraning = (RelativeLayout) inflater.inflate(R.layout.training_item_template, itemsContainter, false);
					// Set unique background shapes.
					itemTraning.setBackground(new ShapeDrawable(new WeirdShape()));
					
					// Set name and description of the exercise.
					TextView itemTitle = (TextView) itemTraning.findViewById(R.id.traningTitle);
					itemTitle.setText(profile.getVtpName());
					TextView itemDescription = (TextView) itemTraning.findViewById(R.id.traningDescription);
					itemDescription.setText(profile.getVtpComment());
					// Set total time of the exercise in minutes.
					TextView itemTimes = (TextView) itemTraning.findViewById(R.id.traningMinutes);
					// Same total as the basic cards: the last pair's first value divided by 60, so
					// 2700 gives "45 min". The data list must hold at least one pair.
					itemTimes.setText(String.valueOf(data.get(data.size() - 1).first / 60) + " min");
					// Set unique image with training description.
					final ImageTraningGraph itemImage = (ImageTraningGraph) itemTraning.findViewById(R.id.traningImage);
					final ViewTreeObserver vto = itemImage.getViewTreeObserver();				
					// Sizes the graph from its measured dimensions before the first draw, since
					// they are unknown until layout. The listener then removes itself, so the cards
					// a rebuild removes leave no listener behind.
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							itemImage.setImageWidthHeight(itemImage.getMeasuredWidth(), itemImage.getMeasuredHeight());
							itemImage.convertPoints(data, null, null);
							itemImage.getViewTreeObserver().removeOnPreDrawListener(this);
							return true;
						}
					});
					
					final DialogInfo info = new DialogInfo();
					info.setClassProfile(profile);
					info.setTargetFragment(ActTranningCustomFragment.this, REQUEST_CODE_INFO);
					
					itemTraning.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (DataCache.getTranningInProgressStatus(getActivity()) == false) {
	                        	info.show(getFragmentManager(), null);
	                        } else {
		    					ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning), getString(R.string.dialog_body_traning_in_progress), 
		    						    getString(R.string.general_ok), null, null, null);
	                        }
	                    }
	                });
					
					TextView selected = (TextView) itemTraning.findViewById(R.id.traningSelected);
					// The card of the selected profile shows the selected label in the minutes'
					// place, and INVISIBLE keeps the minutes' space.
					if (DataCache.getSelectedClassProfileId(getActivity()) == profile.getVtpId()) {
						selected.setVisibility(View.VISIBLE);
						itemTimes.setVisibility(View.INVISIBLE);
					}
					itemsContainter.addView(itemTraning);

				}
			}
    	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means download events are delivered only
		// while the fragment is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus calls this on the main thread for each posted ClassProfileEvent, so the UI can be
	 * rebuilt here directly.
	 */
	public void onEventMainThread(HTTPHelper.ClassProfileEvent status){
    	if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
    		if(progressDialog != null) {
    			// On success the cards are rebuilt from the DataCache contents before the progress
    			// dialog closes.
    			initializeUI();
    	    	progressDialog.dismiss();
    		}
    	} else {
    		
        	// Starts with the server-error text, which also covers any status the switch below
        	// does not name.
        	String message = getString(R.string.dialog_downloading_profile_error_server_error);
        	
	    	// Pick a message matching the error status.
	    	switch (status) {
	        	case FAILED_FORBIDDEN_ERROR:
	        		message = getString(R.string.dialog_downloading_profile_error_forbidden);
	        		break;
	        	case FAILED_UNKNOWN_GROUP:
	        		message = getString(R.string.dialog_downloading_profile_error_uknown_group);
	        		break;
	        	case FAILED_NO_CONTENT_ERROR:
	        		message = getString(R.string.dialog_downloading_profile_error_no_content);
	        		break;
	        }
	    	
	    	// The failure alert, like the success refresh, appears only after this fragment has
	    	// started a download.
	    	if (progressDialog != null) {
	    		progressDialog.dismiss();
		    	ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning), message, 
	   				 getString(R.string.general_ok), null, null, null);
	    	}
    	}
	}
	
	private void showprogressDialog() {
    	if(progressDialog == null) {
    		progressDialog = new ProgressDialog(getActivity());
    	}
    	String text = getString(R.string.dialog_downloading_profile);
    	SpannableString ss1=  new SpannableString(text);
    	// The span covers the whole message. With dip false, the size is in pixels, which matches
    	// what getDimension returns.
    	ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size),false), 0, text.length(), 0);
    	progressDialog.setMessage(ss1);  	
    	progressDialog.show();
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_CHOOSE_LIST: // check if selection has been made.
			// Deliberate fall-through: both request codes share the same redraw check.
			case REQUEST_CODE_INFO:
				// Both the choose-list and info dialogs redraw on selected, deselected or chosen.
				if (resultCode == DialogInfo.RESULT_CODE_INFO_DIALOG_SELECTED ||
					resultCode == DialogInfo.RESULT_CODE_INFO_DIALOG_DESELECTED ||
					resultCode == DialogChooseClassProfileGroup.RESULT_CODE_CHOSEN) {
					// redraw ui.					
					initializeUI();
				}
				break;
			// Last case, so no break is needed. A result code other than RESULT_CODE_OK does
			// nothing.
			case REQUEST_CODE_ADD_GROUP:
				// RESULT_CODE_OK carries the entered group code under "GROUP_CODE". HTTPHelper gets its
				// context before the download starts.
				if(resultCode == DialogAddProfile.RESULT_CODE_OK) {
					Bundle extras = data.getExtras();
					String groupName = extras.getString("GROUP_CODE");
					HTTPHelper.setContext(getActivity());
					HTTPHelper.DownloadVTProfileTask task = new HTTPHelper.DownloadVTProfileTask();
            		task.execute(groupName, null);
            		
            		//Show progressDialog during the synchronization//
                	showprogressDialog();
				}
		}
	}
}
