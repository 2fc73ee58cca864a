/*
 * Wraps an ArrayAdapter of section list items and exposes the same list it was built with through
 * items, which SectionListAdapter reads by index when computing section bounds.
 */
package com.mellario.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mellario.core.po.SectionListItem;

import java.util.ArrayList;

public class SectionAdapter extends ArrayAdapter<SectionListItem> {

    public ArrayList<SectionListItem> items;

    public SectionAdapter(Context context, int textViewResourceId, ArrayList<SectionListItem> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

}
