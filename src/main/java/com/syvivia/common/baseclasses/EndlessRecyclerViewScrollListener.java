package com.syvivia.common.baseclasses;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages through a list shown by a LinearLayoutManager: it reports each newly visible position
 * once, and asks for the next page when the last item comes into view.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    public int visibleThreshold = 5;
    // The current offset index of data you have loaded
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Sets the starting page index
    public int startingPageIndex = 0;

    public LinearLayoutManager mLayoutManager;

    /**
     * loading starts true, so no page is requested until something sets it to false.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int aVisibleThreshold, int aStartPage) {
        visibleThreshold = aVisibleThreshold;
        startingPageIndex = aStartPage;
        currentPage = aStartPage;
        mLayoutManager = layoutManager;
    }


    // This happens many times a second during a scroll, so be wary of the code you place here.
    public int LastVisibleItemPosition = -1;
    /**
     * LastVisibleItemPosition starts at -1, so the first scroll reports positions from 0 onward.
     */
    public int CurrentlastVisibleItemPosition = 0;

    public abstract boolean onLoadMore(RecyclerView recyclerView, int page, int totalItemsCount);
    public abstract boolean onVisitItem(RecyclerView recyclerView, int position);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // On an empty list this is RecyclerView.NO_POSITION (-1): nothing is visited, and -1 + 1
        // >= 0 still allows a page request.
        CurrentlastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();


        // Report every item that became visible since the last scroll event.
        if(CurrentlastVisibleItemPosition > LastVisibleItemPosition) {
            // Example: last was 4 and now 7, so positions 5, 6 and 7 are visited.
            for(int i=LastVisibleItemPosition + 1 ; i <= CurrentlastVisibleItemPosition; i ++ )
            {
                onVisitItem(recyclerView, i);
            }
        }

        // When not loading and the last item is visible, request the next page;
        // loading stays set until the page's data arrives, unless onLoadMore did not accept the request.
        if (!loading && ((CurrentlastVisibleItemPosition + 1) >= totalItemCount)) {
            loading = true;
            // The page is bumped before the call so onLoadMore receives the page being requested.
            // It is rolled back if the request is refused.
            currentPage ++;
            if (!onLoadMore(recyclerView, currentPage, totalItemCount)) {
                loading = false;
                currentPage --;
            }

        }
        // This is also saved when scrolling up, so items passed again later are reported again.
        LastVisibleItemPosition = CurrentlastVisibleItemPosition;
    }
}
