/*
 * Fills the wall's grid with joke pictures and opens the pager at the tapped one. Each cell is a
 * NetworkImageView that loads its picture through the process-wide ImageLoader from AppController.
 * A tap starts slider2 with the cell's index passed as "pos".
 */
package com.ralbelio.jokes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbelio.jokes.R;
import com.ralbelio.jokes.app.AppController;
import com.ralbelio.jokes.data.FeedItem;
import com.ralbelio.jokes.slider2;

import java.util.List;

public class FeedListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<FeedItem> feedItems;

    public FeedListAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.feed_item, parent, false);
        // The cast requires the root of feed_item to be a NetworkImageView; any other root throws
        // ClassCastException.
        NetworkImageView jokePic = (NetworkImageView) convertView;
        jokePic.setImageUrl(feedItems.get(position).getJokePic(), AppController.getInstance().getImageLoader());
        // A fresh listener is set on every bind, so a recycled cell opens the position it now
        // shows rather than the one it was made for.
        jokePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, slider2.class);
                i.putExtra("pos", position);
                activity.startActivity(i);
            }
        });
        return convertView;
    }
}
