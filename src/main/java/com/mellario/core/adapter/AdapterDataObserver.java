/*
 * Forwards both data-set notifications, a change and an invalidation, to
 * SectionListAdapter.refreshSections for the adapter given at construction, so its sections follow
 * every data update.
 */
package com.mellario.core.adapter;

import android.database.DataSetObserver;

public class AdapterDataObserver extends DataSetObserver {

    final SectionListAdapter adapter;

    public AdapterDataObserver(SectionListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        SectionListAdapter.refreshSections(this.adapter);
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        SectionListAdapter.refreshSections(this.adapter);
    }

}
