/*
 * Shows the user's training history as a paged list in a RecyclerView, with pull-to-refresh and
 * loading of further pages as the list scrolls. The rows live in a list held by
 * ActivioApplication, so the details screen can look a row up by position, and that list is
 * cleared when the fragment is destroyed. Each request builds a DownloadExercise URL and hands it
 * to ApiTransactionHelper. The reply arrives as a ServerResponse on EventBus while the fragment is
 * registered between onStart and onStop, and onEventMainThread parses it and appends the page.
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

import com.tellelia.apps.activio.adapter.TrainingHistoryRecAdapter;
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

public class ActTrainingHistoryFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnRecItemClick, OnLoadMoreListener {

    /**
     * Page count from the last Paging block. It is static, so every instance of this fragment
     * shares it and it outlives them. It stays zero until a page arrives, which keeps LoadMore
     * idle.
     */
    private static int TOTAL_NUMBER_OF_PAGES = 0;
    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private View view;
    /**
     * Next page to request: 0 before any reply, 1 after onRefresh, otherwise the returned PageNo
     * plus one. For example, a reply with PageNo 2 leaves it at 3.
     */
    private int page;
    private TrainingHistoryRecAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Position sent back by the details screen, or -1 when the result carried no index.
     */
    int indexToDelete = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // A first creation has page 0 and sends nothing; once a reply has set page, recreating the
        // view requests that page.
        if (page > 0) {
            createTrainingHistoryRequest(page, "");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // initList, run next from onActivityCreated, replaces this adapter with one that has the
        // click and load-more listeners and attaches it.
        adapter = new TrainingHistoryRecAdapter(getActivity(), getItems(), recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing null keeps the shared list as it is and only builds and attaches the adapter, so
        // rows kept in ActivioApplication show again at once.
        initList(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty shared list triggers a first-page request and the progress dialog; rows
        // kept across a pause are not reloaded.
        if (getItems() == null
                || getItems().size() == 0) {
            createTrainingHistoryRequest(1, "");
            // Creating the dialog matters beyond the spinner: onEventMainThread parses a
            // successful reply only when progressDialog is not null.
            showprogressDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is what makes onEventMainThread receive ServerResponse events; replies
        // posted while the fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        ((ActivioApplication) getActivity().getApplication()).clearTrainingHistoryItems();
        super.onDestroy();
    }

    private ArrayList<TrainingHistoryItem> getItems() {
        // Every read and write of the rows goes through the application object, so this fragment,
        // its adapter and the details activity work on the same list.
        return ((ActivioApplication) getActivity().getApplication()).getTrainingHistoryItems();
    }

    @Override
    public void onRefresh() {
        //Restart request with page one from start date
        page = 1;
        // With page at 1, parseResponse clears the old rows before it adds the reply's items, so a
        // refresh replaces the list and does not repeat it.
        createTrainingHistoryRequest(page, "");
    }

    /**
     * The parameter page shadows the field. For page 2 the query ends in
     * PageSize=10&PageNo=2&FromDate=, with the empty date that every caller here passes.
     */
    private void createTrainingHistoryRequest(int page, String dateFrom) {
        ApiTransactionHelper ath = new ApiTransactionHelper();
        int dnnUserID = DataCache.getUser(getActivity()).getDnnUserId();
        ath.startTask(HTTPHelper.getApiBase() + "/desktopmodules/private/v1/api/DownloadExercise?DnnUserID=" + dnnUserID
                + "&PageSize=" + PAGE_SIZE + "&PageNo=" + page + "&FromDate=" + dateFrom
        );
    }

    /**
     * When items are given, it copies them into the shared list and replaces its content. It then
     * builds the adapter over that list and sets this fragment as the click and load-more
     * listener. Because the adapter holds the list itself, later changes need only notify calls.
     */
    public void initList(ArrayList<TrainingHistoryItem> items) {
        if (items != null) {
            getItems().clear();
            for (int i = 0; i < items.size(); i++) {
                getItems().add(items.get(i));
            }
        }
        adapter = new TrainingHistoryRecAdapter(getActivity(), getItems(), recyclerView);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnRecItemClick(this);
        recyclerView.setAdapter(adapter);
    }

    private void showprogressDialog() {
        // One dialog is kept and reused. Its text gets an absolute-size span over the full length,
        // sized in pixels from the dimension resource.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        String text = getString(R.string.dialog_downloading_training_history);
        SpannableString ss1 = new SpannableString(text);
        ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.progress_bar_text_size), false), 0, text.length(), 0);
        progressDialog.setMessage(ss1);
        progressDialog.show();
    }

    public void onEventMainThread(ServerResponse response) {
        // A null last entry is the loading row that LoadMore appends, and it is dropped. Calling
        // setLoaded on every response lets the adapter ask for more again.
        if (getItems().size() > 0 && getItems().get(getItems().size() - 1) == null) {
            getItems().remove(getItems().size() - 1);
            adapter.notifyItemRemoved(getItems().size());
        }
        adapter.setLoaded();
        if (swipeLayout != null)
            swipeLayout.setRefreshing(false);
        // SUCCESSFUL parses the body. Every other status shows a warning, which uses the
        // server-error text unless one of the cases below matches.
        HTTPHelper.ClassProfileEvent status = response.getStatus();
        if (status == HTTPHelper.ClassProfileEvent.SUCCESSFUL) {
            // A reply that comes before showprogressDialog has ever run is not parsed, although
            // the loading row above was still removed.
            if (progressDialog != null) {
                parseResponse(response.getMessage());
                progressDialog.dismiss();
            }
        } else {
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
            // The warning likewise appears only once the dialog has been created.
            if (progressDialog != null) {
                progressDialog.dismiss();
                ActAlertDialog.show(getActivity(), getString(R.string.dialog_title_warning), message, getString(R.string.general_ok), null, null, null);
            }
        }
    }

    /**
     * Builds one TrainingHistoryItem per ExerciseData element. When a Paging block exists, it
     * clears the rows for page 1, moves page on and stores the page count, and then the items are
     * appended. Without Paging the items are still appended and page stays as it was.
     */
    public void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            ArrayList<TrainingHistoryItem> items = new ArrayList<>();
            if (jObj != null) {
                JSONArray jArrItems = jObj.optJSONArray("ExerciseData");
                for (int i = 0; i < jArrItems.length(); i++) {
                    items.add(new TrainingHistoryItem(getActivity(), jArrItems.optJSONObject(i)));
                }
                JSONObject jsonPaging = jObj.optJSONObject("Paging");
                Paging paging = null;
                if (jsonPaging != null) {
                    paging = new Paging(jsonPaging);
                }

                if (paging != null) {
                    if (page == 1) { // clear the list if page == 1
                        getItems().clear();
                    }

                    // A reply with PageNo 1 and PageCount 3 sets page to 2 and the total to 3.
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

    /**
     * Appends after any rows already there and redraws the whole list.
     */
    private void updateList(ArrayList<TrainingHistoryItem> items) {
        if (getItems() != null && items != null) {
            getItems().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_TRAINING_HISTORY is the request code used in onClick. The result's "index" is the row removed on the
        // details screen.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_TRAINING_HISTORY) {
            if (data != null) {
                indexToDelete = data.getIntExtra("index", -1);
                // Removal works on the shared list, the same one the details activity read from.
                // With 10 rows, index 3 drops the fourth row, while index 10 fails the size check
                // and nothing is removed.
                if (getItems() != null
                        && getItems().size() > indexToDelete) {
                    getItems().remove(indexToDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(getActivity(), ActTrainingHistoryDetailsActivity.class);
        // Both the raw JSON and the position are sent; the details activity prefers the position
        // in the shared list and falls back to the JSON.
        intent.putExtra("training_history_item", getItems().get(position).getRawData());
        intent.putExtra("index", position);
        startActivityForResult(intent, Constants.REQUEST_CODE_TRAINING_HISTORY);
    }

    @Override
    public void LoadMore() {
        // Loads only once a page has arrived and while the next page is within the server's page
        // count.
        if (page > 0 && page <= TOTAL_NUMBER_OF_PAGES) {
            // The null row is the loading row, and onEventMainThread removes it when any reply
            // comes, whatever its status. With PageCount 3, pages 2 and 3 are fetched; after page
            // 3, page is 4 and loading stops.
            getItems().add(null);
            adapter.notifyItemInserted(getItems().size() - 1);
            if (page > 0) {
                createTrainingHistoryRequest(page, "");
            }
        }
    }
}
