/*
 * Shows the user's training history as a paged list held in the ActivioApplication object, so the
 * items outlive this fragment until onDestroy clears them. The first page is requested in onResume
 * when that list is empty. Later pages are requested when the ListFragmentPaging base calls
 * onStartPage, and a swipe refresh requests page 1 again. Each server reply arrives as a
 * ServerResponse through EventBus. parseResponse turns it into items, moves the page counter
 * forward from the returned paging block and appends the items to the shared list. Tapping an item
 * opens its details, and a RESULT_OK reply with an index removes that item.
 */
package com.tellelia.apps.activio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tellelia.apps.activio.adapter.TrainingHistoryListAdapter;
import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.fragments.ListFragmentPaging;
import com.tellelia.apps.activio.model.Paging;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.utils.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActTranningHistoryFragment extends ListFragmentPaging implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Number of records asked for in every request.
     */
    private static final int PAGE_SIZE = 10;
    private TrainingHistoryListAdapter adapter;
    /**
     * Next page to request. It stays 0 until a reply with a paging block arrives, so onStartPage
     * requests nothing before the first page has been parsed.
     */
    private int page;
    private ProgressDialog progressDialog;
    View view;

    private SwipeRefreshLayout swipeLayout;
    /**
     * Index from the last details result. It is -1 until a result arrives and -1 again when that
     * result has no index.
     */
    int indexToDelete = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This adapter is replaced in initList, which builds a new one on the same shared list.
        adapter = new TrainingHistoryListAdapter(getActivity(), getItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.tranning_history_fragment, container,
                false);

        // add swipe refresh
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_bar_green_color, R.color.progress_bar_yellow_color);

        return view;
    }

    @Override
    public void onStartPage() {
        // start download next page
        if(page > 0){
            // After a reply with PageNo 2, page is 3, so this asks for the third page.
            createTrainingHistoryRequest(page, "");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing null keeps the items already held by the application and only sets up the
        // adapter and footer.
        initList(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // download data here
        if (getItems() == null || getItems().size() == 0) {
        	createTrainingHistoryRequest(1, "");
            showprogressDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        ((ActivioApplication) getActivity().getApplication())
                .clearTrainingHistoryItems();
        super.onDestroy();
    }

    // handle download event
    public void onEventMainThread(ServerResponse response) {
        // Runs for every reply, success or failure, so the loading footer and the swipe spinner
        // never stay visible.
        removeFooterView();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            // The reply is parsed only once a progress dialog exists. That dialog is created by
            // onResume's first load and kept afterwards.
            if (progressDialog != null) {
                parseResponse(response.getMessage());
                progressDialog.dismiss();
            }
        } else {
            String message = getString(R.string.dialog_downloading_training_history_error_server_error);

            // Pick a message matching the error status.
            switch (status) {
                case FAILED_FORBIDDEN_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_forbidden);
                    break;
                case FAILED_UNKNOWN_GROUP:
                    message = getString(R.string.dialog_downloading_training_history_error_uknown_group);
                    break;
                case FAILED_NO_CONTENT_ERROR:
                    message = getString(R.string.dialog_downloading_training_history_error_no_content);
                    break;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                ActAlertDialog.show(getActivity(),
                        getString(R.string.dialog_title_warning), message,
                        getString(R.string.general_ok), null, null, null);
            }
        }
    }

    public void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            ArrayList<TrainingHistoryItem> historyItems = new ArrayList<TrainingHistoryItem>();
            if (jObj != null) {
                final JSONArray jArrItems = jObj.optJSONArray("ExerciseData");
                // A missing ExerciseData array yields no items, but the paging block is still read
                // and the list still updated.
                for (int i = 0; jArrItems != null && i < jArrItems.length(); i++) {
                    historyItems.add(new TrainingHistoryItem(getActivity(),
                            jArrItems.optJSONObject(i)));
                }
                
                JSONObject jsonPaging = jObj.optJSONObject("Paging");
                Paging paging = null;
                if (jsonPaging != null) {
                    paging = new Paging(jsonPaging);
                }
                
                if (paging != null){
                	// A value of 1 means a swipe refresh is in progress, so the old items are
                	// dropped before the fresh first page is added. For example, a refresh reply
                	// with PageNo 1 clears the list, adds up to 10 items and sets page to 2.
                	if(page == 1){
                		getItems().clear();
                	}
                	
                	// Hands the next page number and the server's total record count to the paging
                	// base.
                	page = paging.getPageNo() + 1;
                    setPage(page);
                    setTotal(paging.getTotalRecordCount());
                }
                
                // Items are appended even when the reply has no paging block. In that case page
                // stays unchanged.
                updateList(historyItems);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is no JSON is a failure too, so it gets the server-error warning.
            ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning),
                    getString(R.string.dialog_downloading_training_history_error_server_error), getString(R.string.general_ok), null, null, null);
        }

    }

    private void updateList(ArrayList<TrainingHistoryItem> items){
        // The adapter wraps the same shared list, so appending to it and notifying is enough to
        // show the new rows.
        if(getItems() != null && items != null){
            getItems().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void showprogressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        String text = getString(R.string.dialog_downloading_training_history);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(
                R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    public void initList(ArrayList<TrainingHistoryItem> items) {
        if (items != null) {
            getItems().clear();
            for (int i = 0; i < items.size(); i++) {

                getItems().add(items.get(i));
            }
        }
        // Built on the shared list itself, so later changes to getItems() show through
        // notifyDataSetChanged.
        adapter = new TrainingHistoryListAdapter(getActivity(), getItems());
        // Adds the footer only once so repeated calls do not stack it. It goes in before
        // setListAdapter, not selectable, so a tap on it opens no item.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(loadMoreView(), null, false);
        }
        setListAdapter(adapter);
    }

    private void createTrainingHistoryRequest(int page, String dateFrom) {
        ApiTransactionHelper ath = new ApiTransactionHelper();
        // DataCache must return a user here, or reading its id throws.
        final int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();        
        // For example, user 42 and page 2 give
        // "...DownloadExercise?DnnUserID=42&PageSize=10&PageNo=2&FromDate=". Every caller shown
        // here passes an empty date.
        final String httpTrainingData = HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DownloadExercise"
                + "?DnnUserID="
                + dnnUserID
                + "&PageSize="
                + PAGE_SIZE
                + "&PageNo="
                + page
                + "&FromDate=" + dateFrom;
        
        ath.startTask(httpTrainingData);
    }

    @Override
    public void onRefresh() {
        // download the first page
        page = 1;
        // Setting page to 1 before the request makes parseResponse clear the list when the reply
        // comes back. No progress dialog is shown, only the swipe spinner.
        createTrainingHistoryRequest(page, "");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // open training history details passing data
        Intent intent = new Intent(getActivity(),
                ActTrainingHistoryDetailsActivity.class);
        // Sends the item's raw data together with its position. The position comes back as "index"
        // in a result with request code REQUEST_CODE_TRAINING_HISTORY.
        intent.putExtra("training_history_item",
                getItems().get(position).getRawData());
        // The position is sent back under "index" and used by onActivityResult to remove the item.
        intent.putExtra("index", position);

        startActivityForResult(intent, Constants.REQUEST_CODE_TRAINING_HISTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for that request names the item to drop by "index". A missing index (-1) or an
        // out-of-range one is ignored.
        if (resultCode == Activity.RESULT_OK
                && requestCode == Constants.REQUEST_CODE_TRAINING_HISTORY) {
            if (data != null) {
                // get index of deleted item
                indexToDelete = data.getIntExtra("index", -1);
                // The bounds check guards against the list having changed size while the details
                // screen was open.
                if (getItems() != null && indexToDelete >= 0 && getItems().size() > indexToDelete) {

                    getItems().remove(indexToDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reads the list from the application object on every call, so it needs an attached activity.
     */
    private ArrayList<TrainingHistoryItem> getItems() {
        return ((ActivioApplication) getActivity().getApplication())
                .getTrainingHistoryItems();
    }

    private void setItems(ArrayList<TrainingHistoryItem> items) {
        ((ActivioApplication) getActivity().getApplication())
                .setTrainingHistoryItems(items);
    }
}
