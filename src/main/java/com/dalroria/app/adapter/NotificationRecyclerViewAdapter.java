/*
 * Binds a list of Notification records into rows of the fragment_volleymessage layout, showing
 * type, title, body and a formatted registration time. onCreateViewHolder inflates a row and
 * MyViewHolder looks up its views once. onBindViewHolder fills those views, routes row clicks to
 * the shared IFragmentInteractionListener and starts a scale-in animation. Rows share animation
 * state through lastPosition, so a position animates only the first time it is reached scrolling
 * forward.
 */
package com.dalroria.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.syvivia.common.baseclasses.IFragmentInteractionListener;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.model.MessageItem;
import com.syvivia.common.utility.DateHelper;
import com.dalroria.app.R;

import java.util.List;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.MyViewHolder> {


    public Context context;
    /**
     * Raw List of Notification objects; onBindViewHolder casts each element, so any other element
     * type fails with ClassCastException at bind time.
     */
    public List feedsList;
    public LayoutInflater inflater;
    public final IFragmentInteractionListener mListener;


    public NotificationRecyclerViewAdapter(Context context, List<Notification> feedsList,IFragmentInteractionListener mListener) {
        this.context = context;
        this.feedsList = feedsList;
        this.mListener=mListener;
        // The inflater is fetched once here and reused for every row created in
        // onCreateViewHolder.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        // setFillAfter holds an animation's state on the view, so clearing it here keeps a
        // half-finished scale from showing when the holder is rebound to another position.
        holder.clearAnimation();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve against it.
        View itemView = inflater.inflate(R.layout.fragment_volleymessage, parent, false);
        return new MyViewHolder(itemView);

    }

    @SuppressLint({"RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Notification data = (Notification) feedsList.get(position);
        holder.notification_type.setText("[" + data.GetType() + "]");
        holder.title.setText(data.Title);
        holder.content.setText(data.Body);
        holder.register_time.setText(DateHelper.ToJalaliStr(data.RegTime));

        // A new listener replaces the one from the holder's previous position on each bind; with a
        // null listener, clicks do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        setAnimation(holder.itemView, position);


    }
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    public int lastPosition = -1;
    public final void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Scales from 10% to full size on both axes around the view's left-bottom corner
            // (pivot 0.0 of width, 1.0 of height) over 600 ms, and setFillAfter keeps the final
            // size.
            Animation anim = new ScaleAnimation(
                    0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            anim.setFillAfter(true);
            anim.setDuration(600);
            viewToAnimate.startAnimation(anim);
            // After positions 0, 1 and 2 are bound, lastPosition is 2, so rebinding 1 on a scroll
            // back skips the animation while 3 still animates.
            lastPosition = position;
        }
    }
    @Override
    public int getItemCount() {
        return feedsList.size();
    }

    /**
     * Holds one row's views, looked up once per inflated row so binding does no findViewById
     * calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, content, register_time, notification_type;
        public NetworkImageView imageview;
        public ProgressBar ratingbar;
        public final View mView;
        public MessageItem mItem;

        public void clearAnimation()
        {
            mView.clearAnimation();
        }
        public MyViewHolder(View view) {
            super(view);
            mView = view;
            title = (TextView) view.findViewById(R.id.title_view);
            content = (TextView) view.findViewById(R.id.content_view);
            imageview = (NetworkImageView) view.findViewById(R.id.thumbnail);
            register_time = (TextView)  view.findViewById(R.id.register_time);
            notification_type = (TextView)  view.findViewById(R.id.notification_type);
           imageview.setVisibility(View.GONE);
            ratingbar = (ProgressBar) view.findViewById(R.id.ratingbar_view);
            ratingbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
