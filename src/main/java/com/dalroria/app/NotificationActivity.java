/*
 * Shows stored notifications in a paged list from NabuNotificationService, 20 per page, and
 * appends each page to the resource list that the adapter also uses. The first page loads in
 * onCreate, and later pages come from the endless scroll listener's onLoadMore. When the listener
 * reports that an item was visited, that notification is marked read with the current date, the
 * unread total is counted again, and the action bar's title and colour change to show it.
 */
package com.dalroria.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.baseclasses.EndlessRecyclerViewScrollListener;
import com.syvivia.common.baseclasses.IFragmentInteractionListener;
import com.syvivia.common.component.ProgressDialog2;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.FormatHelper;
import com.dalroria.app.adapter.NotificationRecyclerViewAdapter;
import com.dalroria.app.service.NabuNotificationService;
import com.dalroria.app.slidingmenu.NavDrawerItemCountModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; pages are added to it in place and it is never
     * replaced.
     */
    List<Notification> resource = new ArrayList<>();
    NotificationRecyclerViewAdapter adapter ;
    int mColumnCount=1;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Action bar title taken at creation and reused as the middle part of the unread-count title.
     */
    String ActitvityTitle;
    private IFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        if (getSupportActionBar() != null)
            ActitvityTitle = getSupportActionBar().getTitle().toString();

        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.list);
        adapter = new NotificationRecyclerViewAdapter(this, resource, mListener);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager,2,1) {



            @Override

            public boolean onLoadMore(RecyclerView view, int page, int totalItemsCount) {

                // The page number comes from the listener and is passed straight on as the
                // service's page argument.
                loadNextDataFromDataBase(view.getContext(), page);
                return true;

            }

            @Override
            public boolean onVisitItem(RecyclerView view,int position) {
                int TotalNumber=0;
                try {
                    // position indexes resource; any exception in this block, such as an index out
                    // of range, is swallowed by the empty catch and the title stays as it was.
                    Notification notifi = resource.get(position);

                    NabuNotificationService notificationService = new  NabuNotificationService(getApplicationContext());
                    notificationService.SetReadStateById(notifi.tableId, DateHelper.GetCurrentDate());

                    PrefManager pref = new PrefManager(getApplicationContext());
                    NavDrawerItemCountModel itemCountModel = notificationService.getNavDrawerItemCountModel(pref.UserToken(),pref.RoleType());
                    TotalNumber =itemCountModel.TotalNumber();

                    // The title update is posted 100 ms later through a handler on the calling
                    // thread's looper.
                    Handler handler = new Handler();
                    final int finalTotalNumber = TotalNumber;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalTotalNumber > 0) {
                                // Example: with 3 unread, the title is the count in Persian
                                // digits, then the saved title, then the unread suffix, on a pink
                                // bar; with 0 unread, the all-read text shows on a green bar.
                                getSupportActionBar().setTitle(FormatHelper.toPersianNumber(String.valueOf(finalTotalNumber)) + " " + ActitvityTitle + " خوانده نشده است ");
                            } else {
                                getSupportActionBar().setTitle("همه اعلان ها خوانده شد");
                            }
                            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(finalTotalNumber > 0 ? "#E91E63" : "#59dd99")));
                        }
                    }, 100);
                } catch (Exception ex) {  }
                return true;
            }


        };


        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);

        // Must run after scrollListener and adapter are assigned, because the load notifies the
        // adapter and resets the listener's loading flag.
        loadNextDataFromDataBase(this, 1);

    }

    /**
     * Loads one page synchronously on the calling thread under a spinner dialog that cannot be
     * cancelled; the outer finally dismisses the dialog even if the service throws.
     */
    private void loadNextDataFromDataBase(Context context,int page) {
        ProgressDialog2 progressDialog = new ProgressDialog2(context);
        progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);

        progressDialog.setCancelable(false);
        progressDialog.setTitle("لطفا منتظر بمانید");
        progressDialog.setMessage("در حال دریافت اطلاعات ...");
        progressDialog.show();

        try {
            List<Notification> Notifications = new NabuNotificationService(this)
                    .returnLimitedList(page, 20);

            for (int i = 0; i < Notifications.size(); i++) {
                try {
                   resource.add( Notifications.get(i));
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                } finally {
                    // Runs whether or not the add succeeded: it notifies the adapter at the last
                    // position and clears the listener's loading flag.
                    adapter.notifyItemInserted(resource.size() - 1);
                    scrollListener.loading = false;
                }
            }

        } finally {
            progressDialog.dismiss();
        }

    }
}
