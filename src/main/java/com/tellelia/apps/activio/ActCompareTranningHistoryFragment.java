/*
 * Shows the user's training history as a paged, pull-to-refresh ListView on a ListFragmentPaging
 * base and opens a comparison screen for the tapped session against the source item kept in
 * ActivioApplication. createTrainingHistoryRequest sends each request, and ServerResponse events,
 * received only between onStart and onStop, are parsed into TrainingHistoryItem rows appended to a
 * list held by the application, which getItems reads and onDestroy clears. page holds the next
 * page to ask for: parseResponse advances it and passes it and the total record count to the base
 * class through setPage and setTotal, and onStartPage requests the stored page.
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
import android.widget.Toast;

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

public class ActCompareTranningHistoryFragment extends ListFragmentPaging implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as PageSize in every request URL.
     */
    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout swipeLayout;
    private TrainingHistoryListAdapter adapter;
    /**
     * The next page to request: 0 until a Paging reply or onRefresh sets it, then the last PageNo
     * plus one.
     */
    private int page;
    private ProgressDialog progressDialog;
    View view;


    /**
     * The "index" extra last returned by the compare screen, -1 until one arrives.
     */
    int indexToDelete = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initList builds a new adapter over the same list later, and that one is set on the list.
        adapter = new TrainingHistoryListAdapter(getActivity(), getItems());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is not used; this fragment returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.tr_compare_fragment, container, false);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_bar_green_color, R.color.progress_bar_yellow_color);

        return view;
    }


    @Override
    public void onStartPage() {
        // Asks for the stored page only after a Paging reply or a refresh has set it above 0.
        if (page > 0) {
            createTrainingHistoryRequest(page);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing null keeps whatever the shared list already holds.
        initList(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads page 1 only when the shared list is empty, so coming back from the compare screen
        // does not reload.
        if (getItems() == null || getItems().size() == 0) {
            createTrainingHistoryRequest(1);
            showprogressDialog();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means replies that arrive while
        // stopped are not delivered here.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The shared list is cleared before the superclass call, so the next instance starts empty and
     * its onResume fetches page 1.
     */
    @Override
    public void onDestroy() {
        ((ActivioApplication) getActivity().getApplication()).clearTrainingHistoryItems();
        super.onDestroy();

    }

    /**
     * The MainThread suffix makes EventBus call this on the UI thread; the footer and refresh
     * spinner are reset for every reply, whatever the status.
     */
    public void onEventMainThread(ServerResponse response) {
        removeFooterView();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            // A successful reply is parsed only when the progress dialog exists, which
            // showprogressDialog creates on the first empty-list resume.
            if (progressDialog != null) {
                parseResponse(response.getMessage());
                progressDialog.dismiss();
            }
        } else {
            // Statuses not named in the switch keep this server-error text.
            String message = getString(R.string.dialog_downloading_training_history_error_server_error);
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
                        getString(R.string.dialog_title_warning),
                        message, getString(R.string.general_ok), null, null, null);
            }
        }
    }

    /**
     * Expects "ExerciseData" and "Paging" keys. Malformed JSON leaves the list
     * unchanged and shows the server-error warning.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            ArrayList<TrainingHistoryItem> items = new ArrayList<>();
            if (jObj != null) {
                JSONArray jArrItems = jObj.optJSONArray("ExerciseData");
                // The null check means a reply without "ExerciseData" adds no rows but still
                // applies Paging.
                for (int i = 0; jArrItems != null && i < jArrItems.length(); i++) {
                    items.add(new TrainingHistoryItem(getActivity(), jArrItems.optJSONObject(i)));
                }
                JSONObject jsonPaging = jObj.optJSONObject("Paging");
                Paging paging = null;
                if (jsonPaging != null) {
                    paging = new Paging(jsonPaging);
                }
                // Without Paging the rows are appended but page and the base class's state stay as
                // they were.
                if (paging != null) {
                    // page is 1 only after onRefresh, so a refresh replaces the list; the first
                    // load from onResume leaves page at 0 and appends to an empty list.
                    if (page == 1) {
                        getItems().clear();
                    }
                    // A reply with PageNo 2 sets page to 3, which setPage passes on and
                    // onStartPage would request next.
                    page = paging.getPageNo() + 1;
                    setPage(page);
                    // The base class gets the record count, not the page count.
                    setTotal(paging.getTotalRecordCount());
                }
                updateList(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is no JSON is a failure too, so it gets the server-error warning.
            ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning),
                    getString(R.string.dialog_downloading_training_history_error_server_error), getString(R.string.general_ok), null, null, null);
        }
    }

    private void updateList(ArrayList<TrainingHistoryItem> items) {
        // Appends after any rows already present, then redraws the list.
        if (getItems() != null && items != null) {
            getItems().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * One dialog per fragment is kept and shown again; its text size is a pixel value, so the
     * span's dip flag is false.
     */
    private void showprogressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        String text = getString(R.string.dialog_downloading_training_history);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    public void initList(ArrayList<TrainingHistoryItem> items) {
        // Non-null items replace the shared list's contents one by one; null leaves it as it is.
        if (items != null) {
            getItems().clear();


            for (int i = 0; i < items.size(); i++) {
                getItems().add(items.get(i));
            }
        }

        // The adapter wraps the shared list itself, so later changes show after
        // notifyDataSetChanged.
        adapter = new TrainingHistoryListAdapter(getActivity(), getItems());


        // The footer is added only once, because initList runs again each time the activity is
        // created. It is not selectable, so a tap on it opens no item.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(loadMoreView(), null, false);
        }
        setListAdapter(adapter);
    }


    private void createTrainingHistoryRequest(int page) {
        ApiTransactionHelper ath = new ApiTransactionHelper();
        int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();
        // The reply is not returned here but handled in onEventMainThread; for user 42 and page 3
        // the URL ends in "?DnnUserID=42&PageSize=10&PageNo=3".
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DownloadExercise?DnnUserID=" + dnnUserID + "&PageSize=" + PAGE_SIZE + "&PageNo=" + page);
    }

    @Override
    public void onRefresh() {
        // Setting page to 1 makes parseResponse clear the list before it appends the fresh first
        // page.
        page = 1;
        createTrainingHistoryRequest(page);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        super.onListItemClick(l, v, position, id);
        // position indexes the shared list; the footer is not selectable, so it never reaches
        // here.
        TrainingHistoryItem desitem = getItems().get(position);
        TrainingHistoryItem thiSource = ((ActivioApplication) getActivity().getApplication()).getSourceItem();

        // Choosing the source session itself only shows a toast.
        if (desitem.getExerciseID() != thiSource.getExerciseID()) {
            ((ActivioApplication) getActivity().getApplication()).setDestinationItem(desitem);
            Intent intent = new Intent(getActivity(), ActTrainingHistoryDetailsCompareActivity.class);
            intent.putExtra("training_history_item", getItems().get(position).getRawData());
            intent.putExtra("index", position);
            startActivityForResult(intent, Constants.REQUEST_CODE_TRAINING_HISTORY);
        }else{
            Toast.makeText(getActivity().getApplicationContext(), "Please choose different session to compare", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_TRAINING_HISTORY is the request code used by onListItemClick.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_TRAINING_HISTORY) {
            if (data != null) {
                // The compare screen returns the position onListItemClick put in the "index"
                // extra; -1 means none was sent.
                indexToDelete = data.getIntExtra("index", -1);
                // The index must be 0 or more and below the size, so a missing extra or a stale
                // position removes nothing.
                if (getItems() != null && indexToDelete >= 0 && getItems().size() > indexToDelete) {
                    getItems().remove(indexToDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The list lives in ActivioApplication, so it survives view recreation; this needs the
     * fragment to be attached to an activity.
     */
    private ArrayList<TrainingHistoryItem> getItems() {
        return ((ActivioApplication) getActivity().getApplication()).getTrainingHistoryItems();

    }

    /**
     * Replaces the list object that getItems returns in the application.
     */
    private void setItems(ArrayList<TrainingHistoryItem> items) {
        ((ActivioApplication) getActivity().getApplication()).setTrainingHistoryItems(items);

    }
}
