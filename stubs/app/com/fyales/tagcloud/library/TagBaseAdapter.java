package com.fyales.tagcloud.library;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Small replacement for the tag cloud library's adapter base (no registry serves it): an adapter
 * over a list of strings; subclasses make the views.
 */
public abstract class TagBaseAdapter extends BaseAdapter {

    private final List<String> list;

    public TagBaseAdapter(Context context, List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
