/*
 * Feeds CommentItem objects to a ListView, one row per comment with its name and text. It keeps
 * the list it was given rather than copying it, so changes the caller makes to that list show once
 * the view refreshes.
 */
package com.ralbelio.jokes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.jokes.R;
import com.ralbelio.jokes.data.CommentItem;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {
    private final Context context;
    private final List<CommentItem> commentItems;

    public CommentsAdapter(Context context, List<CommentItem> commentItems) {
        this.context = context;
        this.commentItems = commentItems;
    }

    @Override
    public int getCount() {
        return commentItems.size();
    }

    @Override
    public Object getItem(int location) {
        return commentItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated. Both text views are set on
        // every call, so a reused row never shows an older comment.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        CommentItem item = commentItems.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.comment)).setText(item.getComment());
        return convertView;
    }
}
