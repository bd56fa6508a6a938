package com.tellelia.apps.activio.fragments;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;

import com.tellelia.apps.activio.R;

/**
 * This class implements the scrolling paging functionality.
 * The footer layout load_more_layout may contain a progress bar with ID progressBar1.
 *
 */
public abstract class ListFragmentPaging extends ListFragment implements OnScrollListener {

    /**
     * Set before onStartPage and cleared by removeFooterView; while it is true, scrolling never
     * requests another page.
     */
    private boolean downloadInProgress = false;
    private int page = 1;
    /**
     * Expected total row count; at the default of 0 no page is ever requested.
     */
    private int total = 0;
    private View loadMoreView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list view exists only after the superclass has set up its content, so the scroll
        // listener is attached afterwards.
        super.onActivityCreated(savedInstanceState);
        if (getListView() != null) {
            getListView().setOnScrollListener(this);
        }
    }

    /**
     * This method inflates load_more_layout layout to be used as the load more footer
     *
     * @return inflated footer view, in fact load_more layout
     */
    @SuppressLint("InflateParams")
    protected View loadMoreView() {
        LayoutInflater li = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the caller must attach it, for example as a list footer.
        // The reference is kept so onScroll and removeFooterView can show or hide it.
        loadMoreView = li.inflate(R.layout.load_more_layout, null, false);
        ProgressBar pb = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        if (pb != null) {
            pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.black),
                    PorterDuff.Mode.MULTIPLY);
        }
        return loadMoreView;
    }

    /**
     * This method hides the load more view and marks the page download as finished
     */
    protected void removeFooterView() {
        // Subclasses must call this when a page finishes, or the in-progress flag stays set and
        // paging stops.
        try {
            if (this.loadMoreView != null) {
                this.loadMoreView.setVisibility(View.GONE);
            }
            setDownloadInProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (view.getId()) {
            case android.R.id.list:
                // Requests the next page only when the loaded rows, minus headers and the footer,
                // are fewer than the total, no download is running, and the last adapter item is
                // fully inside the list.
                if (getListView() != null &&
                        getListView().getChildAt(getListView().getChildCount() - 1) != null &&
                        (getListView().getCount() - getListView().getHeaderViewsCount() - getListView().getFooterViewsCount()) < getTotal() &&
                        !isDownloadInProgress() &&
                        getListView().getLastVisiblePosition() == getListView().getAdapter().getCount() - 1 &&
                        getListView().getChildAt(getListView().getChildCount() - 1).getBottom() <= getListView().getHeight()) {
                    // Set first so further scroll callbacks during the same gesture cannot start
                    // the page twice.
                    setDownloadInProgress(true);
                    if (getLoadMoreView() != null) {
                        getLoadMoreView().setVisibility(View.VISIBLE);
                    }
                    onStartPage();
                }
                break;
            default:
                break;
        }

    }

    /**
     * This method is called each time you need to load the next page. It should be used to start execution of some
     * long asynchronos operation in the background.
     */
    public abstract void onStartPage();

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        this.downloadInProgress = downloadInProgress;
    }

    public int getPage() {
        return this.page;
    }

    public int setPage(int page) {
        this.page = page;
        return this.page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }
}
