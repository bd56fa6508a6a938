/*
 * Shows the user's training history as a paged, pull-to-refresh RecyclerView and lets the user
 * pick a session to compare with the source item kept in ActivioApplication.
 * createTrainingHistoryRequest sends each request, and ServerResponse events, received only
 * between onStart and onStop, go through onEventMainThread into parseResponse, which appends
 * TrainingHistoryItem rows to a list held by the application. getItems is the single way to that
 * list, which onDestroy clears. page holds the next page to ask for: parseResponse advances it,
 * and LoadMore compares it with TOTAL_NUMBER_OF_PAGES before adding a null loading row that the
 * next response removes.
 */
package com.tellelia.apps.activio;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tellelia.apps.activio.adapter.TrainingHistoryRecCompareAdapter;
import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.interfaces.OnLoadMoreListener;
import com.tellelia.apps.activio.interfaces.OnRecItemClick;
import com.tellelia.apps.activio.model.Paging;
import com.tellelia.apps.activio.model.TrainingHistoryItem;
import com.tellelia.apps.activio.ui.ActAlertDialog;
import com.tellelia.apps.activio.utils.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActCompareTrainingHistoryFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnRecItemClick, OnLoadMoreListener {

    /**
     * Sent as PageSize in every request URL.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Static, so all instances of this fragment share it and it outlives the fragment;
     * parseResponse sets it from the Paging page count, and LoadMore stops once page goes past it.
     */
    private static int TOTAL_NUMBER_OF_PAGES = 0;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private TrainingHistoryRecCompareAdapter adapter;
    private View view;
    /**
     * The next page number to request: 0 until a Paging reply or onRefresh sets it, then the last
     * PageNo plus one.
     */
    private int page;
    private ProgressDialog progressDialog;
    /**
     * The "index" extra last returned by the compare screen, -1 until one arrives.
     */
    int indexToDelete = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        view = inflater.inflate(R.layout.tranning_history_rec_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.history_recycler_view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_bar_green_color, R.color.progress_bar_yellow_color);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // page is above 0 only after an earlier Paging reply or a refresh on this instance, so a
        // recreated view asks for the stored page again.
        if (page > 0) {
            createTrainingHistoryRequest(page, "");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // initList, run afterwards from onActivityCreated, replaces this adapter with one that has
        // the listeners and is set on the RecyclerView.
        adapter = new TrainingHistoryRecCompareAdapter(getActivity(), getItems(), recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
            createTrainingHistoryRequest(1, "");
            // The dialog is created only here, and onEventMainThread parses a successful reply
            // only once it exists.
            showprogressDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means replies that arrive while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // After the superclass call the shared list is cleared, so the next instance starts empty
        // and its onResume fetches page 1.
        super.onDestroy();
        ((ActivioApplication) getActivity().getApplication()).clearTrainingHistoryItems();

    }

    /**
     * The list lives in ActivioApplication, so it survives view recreation; this needs the
     * fragment to be attached to an activity.
     */
    private ArrayList<TrainingHistoryItem> getItems() {
        return ((ActivioApplication) getActivity().getApplication()).getTrainingHistoryItems();
    }

    @Override
    public void onRefresh() {
        // Setting page to 1 makes parseResponse clear the list before it appends the fresh first
        // page.
        page = 1;
        createTrainingHistoryRequest(page, "");
    }

    private void createTrainingHistoryRequest(int page, String dateFrom) {
        ApiTransactionHelper ath = new ApiTransactionHelper();
        int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();
        // The reply is not returned here but handled in onEventMainThread; for user 42 and page 3
        // the URL ends in "?DnnUserID=42&PageSize=10&PageNo=3&FromDate=".
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DownloadExercise?DnnUserID=" + dnnUserID + "&PageSize=" + PAGE_SIZE + "&PageNo=" + page + "&FromDate=" + dateFrom);
    }

    /**
     * Non-null items replace the shared list's contents one by one; null leaves it as it is, and
     * in both cases a new adapter is bound to that same list.
     */
    public void initList(ArrayList<TrainingHistoryItem> items) {
        if (items != null) {
            getItems().clear();


            for (int i = 0; i < items.size(); i++) {
                getItems().add(items.get(i));
            }
        }

        // The adapter reports scrolling to the end through LoadMore and taps through onClick on
        // this fragment.
        adapter = new TrainingHistoryRecCompareAdapter(getActivity(), getItems(), recyclerView);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnRecItemClick(this);

        recyclerView.setAdapter(adapter);
    }

    /**
     * One dialog is reused. Its text size comes from progress_bar_text_size, already in pixels, so
     * the span's dip flag is false.
     */
    private void showprogressDialog() {
        // One dialog per fragment is kept and shown again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        String text = getString(R.string.dialog_downloading_training_history);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    /**
     * The MainThread suffix makes EventBus call this on the UI thread; the loading row, the load
     * flag and the refresh spinner are reset first, whatever the status.
     */
    public void onEventMainThread(ServerResponse response) {
        // remove the loading row appended by LoadMore
        if (getItems().size() > 0 && getItems().get(getItems().size() - 1) == null) {
            // After removal the size equals the placeholder's old position: with 11 rows and the
            // null at 10, size becomes 10 and row 10 is reported removed.
            getItems().remove(getItems().size() - 1);
            adapter.notifyItemRemoved(getItems().size());
        }
        adapter.setLoaded();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            // A successful reply is parsed only when the progress dialog exists; otherwise it is
            // dropped.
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
            // The warning is shown only when the progress dialog exists.
            if (progressDialog != null) {
                progressDialog.dismiss();
                ActAlertDialog.show(getActivity(),
                        getString(R.string.dialog_title_warning),
                        message, getString(R.string.general_ok), null, null, null);
            }
        }
    }

    /**
     * Expects an object with an "ExerciseData" array and a "Paging" object. Malformed JSON leaves
     * the list unchanged and shows the server-error warning.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            ArrayList<TrainingHistoryItem> items = new ArrayList<>();
            if (jObj != null) {
                JSONArray jArrItems = jObj.optJSONArray("ExerciseData");
                // Each element becomes one TrainingHistoryItem built with the activity.
                for (int i = 0; i < jArrItems.length(); i++) {
                    items.add(new TrainingHistoryItem(getActivity(), jArrItems.optJSONObject(i)));
                }
                JSONObject jsonPaging = jObj.optJSONObject("Paging");
                Paging paging = null;
                if (jsonPaging != null) {
                    paging = new Paging(jsonPaging);
                }
                // Without a Paging object the rows are still appended, but page and the page count
                // stay as they were.
                if (paging != null) {
                    // page is 1 only after onRefresh, so a refresh replaces the list, while the
                    // first load from onResume leaves page at 0 and appends to an empty list.
                    if (page == 1) {
                        getItems().clear();
                    }
                    // A reply with PageNo 3 sets page to 4, the page LoadMore asks for next.
                    page = paging.getPageNo() + 1;
                    TOTAL_NUMBER_OF_PAGES = paging.getPageCount();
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
        // Appends after any rows already present, then redraws the whole list.
        if (getItems() != null && items != null) {
            getItems().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_TRAINING_HISTORY is the request code used by onClick to open the compare details.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_TRAINING_HISTORY) {
            if (data != null) {
                // The compare screen returns the position onClick put in the "index" extra.
                indexToDelete = data.getIntExtra("index", -1);
                if (getItems() != null && getItems().size() > indexToDelete) {
                    // Drops the returned row from the shared list and redraws it.
                    getItems().remove(indexToDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(int position) {
        // position indexes the shared list that the adapter shows.
        TrainingHistoryItem desitem = getItems().get(position);
        TrainingHistoryItem thiSource = ((ActivioApplication) getActivity().getApplication()).getSourceItem();

        // Choosing the source session itself only shows a toast.
        if (desitem.getExerciseID() != thiSource.getExerciseID()) {
            ((ActivioApplication) getActivity().getApplication()).setDestinationItem(desitem);
            // The chosen item is stored in the application as the destination, and its raw data
            // and position go to the compare screen.
            Intent intent = new Intent(getActivity(), ActTrainingHistoryDetailsCompareActivity.class);
            intent.putExtra("training_history_item", getItems().get(position).getRawData());
            intent.putExtra("index", position);
            startActivityForResult(intent, Constants.REQUEST_CODE_TRAINING_HISTORY);
        }else{
            Toast.makeText(getActivity().getApplicationContext(), "Please choose different session to compare", Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void LoadMore() {
        // Runs only while page is within the known total: with 5 pages, page 5 still loads, but
        // after page 5 arrives page is 6 and nothing happens.
        if (page > 0 && page <= TOTAL_NUMBER_OF_PAGES){
        // The null row is the loading placeholder that onEventMainThread removes when the reply
        // arrives.
        getItems().add(null);
        adapter.notifyItemInserted(getItems().size() - 1);
        if (page > 0){
            createTrainingHistoryRequest(page, "");
        }
        }
    }
}
