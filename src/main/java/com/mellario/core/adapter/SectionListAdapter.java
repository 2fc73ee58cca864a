/*
 * Groups a flat list of items into consecutive runs by their section string and serves them to a
 * FloatHeaderListView, whose floating header shows the current section's title. Counts, items,
 * ids, view types and observers are forwarded to the wrapped SectionAdapter la, so change
 * notifications travel through la. At construction and in setSectionList, countSections finds how
 * many runs there are, then computeSectionBounds fills parallel arrays of run names and item
 * counts that back a SectionIndexerForList. On each scroll the list asks getFloatHeaderState
 * whether the header is hidden, shown or being pushed up, and configureFloatHeader passes the
 * section title to the subclass's change method.
 */
package com.mellario.core.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.mellario.core.po.SectionListItem;
import com.mellario.core.ui.FloatHeaderListView;
import com.mellario.core.util.SectionIndexerForList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class SectionListAdapter extends BaseAdapter implements OnScrollListener, SectionIndexer,
        FloatHeaderListView.FloatHeaderAdapter {

    /**
     * Holds the real item list and answers the data calls; it must exist before section counting,
     * because both counting passes read from it.
     */
    public SectionAdapter la;
    private FloatHeaderListView listView;
    private View transparentSectionView;

    // Total number of sections
    private int sectionCount = 0;
    /**
     * Parallel to sectionCounts: entry i is the title of the i-th run of equal consecutive
     * sections, and sectionCounts[i] is how many items that run holds; both arrays have length
     * sectionCount.
     */
    private String[] sectionNames;
    private int[] sectionCounts;
    // Number of view types in the list.

    private int viewTypeCount;

    /**
     * Registered on la in the constructor and removed again only by unRegistObserver.
     */
    private final DataSetObserver dataSetObserver = new AdapterDataObserver(this);

    /**
     * Views keyed by section name, filled through replaceSectionViewsInMaps.
     */
    private final Map<Object, View> sectionViews = new HashMap<Object, View>();

    /**
     * Stays null until initSections runs; while it is null the section lookups return -1 and
     * getSections returns a single empty title.
     */
    private SectionIndexer sectionIndexer;

    /**
     * Order matters here: la must exist before initSections reads its items, and setAdapter must
     * run before setFloatHeaderView, because the requested layout pass calls configureHeaderView,
     * which uses the list's header adapter.
     */
    public SectionListAdapter(Context context, FloatHeaderListView listView, int  itemLayout,
            int headerLayout, ArrayList<SectionListItem> objects) {
        this.listView = listView;
        this.la = new SectionAdapter(context, itemLayout, objects);
        this.la.registerDataSetObserver(dataSetObserver);
        initSections(objects);
        
        listView.setAdapter(this);
        listView.setOnScrollListener((OnScrollListener) this);
        
        View headerView = LayoutInflater.from(context).inflate(headerLayout, listView, false);
        listView.setFloatHeaderView(headerView);
    }

    /**
     * Walks the items once, counting the items in each run. The running count is not reset at
     * index 0 and includes the item that starts the next run, so the first run is stored minus one
     * and the last run plus one. For sections A, A, B: at index 2 the count is 3, so
     * sectionCounts[0] = 2. The count then resets to 0, and because index 2 is the last item,
     * sectionCounts[1] = 1. This gives names {A, B} and counts {2, 1}.
     */
    private void computeSectionBounds() {
        sectionNames = new String[sectionCount];
        sectionCounts = new int[sectionCount];
        int currentSectionIndex = 0;
        String currentSection = null;
        int currentSectionCount = 0;
        int currentViewIndex = 0;
        int totalCount = la.getCount();
        String thisSection;
        for (; currentViewIndex < totalCount; ) {
            currentSectionCount++;
            
            SectionListItem item= (SectionListItem) this.la.items.get(currentViewIndex);
                thisSection = item.section;
            
            if (sameSection(currentSection, thisSection)) {
                if (currentViewIndex == totalCount - 1) {
                    sectionCounts[currentSectionIndex - 1] = currentSectionCount + 1;
                }
            } else {
                sectionNames[currentSectionIndex] = thisSection;

                if (currentSectionIndex == 1) {
                    sectionCounts[0] = currentSectionCount - 1;
                } else if (currentSectionIndex != 0) {
                    sectionCounts[currentSectionIndex - 1] = currentSectionCount;
                }

                currentSection = thisSection;
                currentSectionIndex++;

                if (currentViewIndex != 0) {
                    currentSectionCount = 0;
                }

                if (currentViewIndex == totalCount - 1) {
                    sectionCounts[currentSectionIndex - 1] = 1;
                }
            }

            currentViewIndex++;
        }
    }

    /**
     * Recounts into new name and count arrays but does not build a new sectionIndexer; only
     * initSections does that.
     */
    public static void refreshSections(SectionListAdapter adapter) {
        adapter.countSections();
    }

    /**
     * Section data is read from la's items, not from the list argument, and the indexer is rebuilt
     * from the freshly computed arrays on every call.
     */
    private void initSections(ArrayList<SectionListItem> list) {
        
        countSections();
        this.sectionIndexer = new SectionIndexerForList(this.sectionNames, this.sectionCounts);
    }

    /**
     * Null-aware equality, so two null sections count as the same run.
     */
    private boolean sameSection(String currentSection, String thisSection) {
        return (currentSection == null) ? thisSection == null : currentSection.equals(thisSection);
    }

    /**
     * First pass: counts runs of equal consecutive sections, so a section that reappears after
     * another one counts again; for A, B, A, sectionCount is 3. An empty adapter gives zero and
     * empty arrays.
     */
    private synchronized void countSections() {
        sectionCount = 0;
        String currentSection = null;
        // Reports one view type more than la does; with BaseAdapter's default of one, this gives
        // two.
        viewTypeCount = la.getViewTypeCount();
        viewTypeCount++;
        int i = 0;
        int count = la.getCount();
        for (; i < count; i++) {
            SectionListItem item = (SectionListItem)la.getItem(i);

            if (!sameSection(currentSection, item.section)) {
                sectionCount++;
                currentSection = item.section;
            }
        }
        computeSectionBounds();
    }

    public boolean areAllItemsEnabled() {
        return la.areAllItemsEnabled();
    }

    protected abstract void change(View headerView, String sectionTitle);

    /**
     * Maps the position to its section index and hands that section's title to change; the level
     * argument is not used here.
     */
    public void configureFloatHeader(View headerView, int adapterPosition, int level) {
        int position = this.getSectionForPosition(adapterPosition);
        String sectionTitle = (String) this.sectionIndexer.getSections()[position];
        change(headerView, sectionTitle);
    }

    public synchronized int getCount() {
        return la.getCount();
    }

	/**
	 * Returns the FloatHeaderAdapter state codes by value: 0 (H_G) with no indexer or a negative
	 * position, 2 (P_U) when the position is the item just before the next section's start, and
	 * otherwise 1 (H_V). With section starts 0 and 2, position 1 gives 2 and position 0 gives 1.
	 */
	@Override
	public int getFloatHeaderState(final int firstVisibleItemPosition) {
        int section;
        if (this.sectionIndexer != null && firstVisibleItemPosition >= 0) {
            int localSection = this.getSectionForPosition(firstVisibleItemPosition);
            int nextPosition = getPositionForSection(localSection + 1);
            
            if(nextPosition != -1 && firstVisibleItemPosition == nextPosition - 1) {
                section = 2;                
            }else{
                section = 1;
            }
        
        }else{
            section = 0;
        }
        return section;
	}

    public synchronized Object getItem(int position) {
        return this.la.getItem(getLinkedPosition(position));
    }

    public long getItemId(int position) {
        return this.la.getItemId(getLinkedPosition(position));
    }

    public int getItemViewType(int position) {
        return this.la.getItemViewType(getLinkedPosition(position));
    }

    /**
     * Identity position hook used by getItem, getItemId, getItemViewType and isEnabled; a subclass
     * can override it to shift positions before they reach la.
     */
    protected Integer getLinkedPosition(int position) {
        return position;
    }

    public int getPositionForSection(int section) {
        return (sectionIndexer == null) ? -1 : sectionIndexer.getPositionForSection(section);
    }

    public int getRealPosition(int position) {
        return position - 1;
    }

    public int getSectionForPosition(int position) {
        return (sectionIndexer == null) ? -1 : sectionIndexer.getSectionForPosition(position);
    }

    public synchronized String getSectionName(int position) {
        return null;
    }

    /**
     * Without an indexer, returns a one-element array holding an empty title rather than null.
     */
    public Object[] getSections() {
        return (sectionIndexer == null) ? new String[] { "" } : sectionIndexer.getSections();
    }

    public synchronized View getTransparentSectionView() {
        return transparentSectionView;
    }

    /**
     * Returns convertView unchanged; no row view is built or bound here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public boolean hasStableIds() {
        return la.hasStableIds();
    }

    public boolean isEmpty() {
        return la.isEmpty();
    }

    public boolean isEnabled(int position) {
        return la.isEnabled(getLinkedPosition(position));
    }

    /**
     * Each scroll hands the first visible position to the list, which repositions or hides the
     * floating header.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof FloatHeaderListView) {
            FloatHeaderListView floatHeaderList = (FloatHeaderListView) view;
            floatHeaderList.configureHeaderView(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    protected void sectionClicked(String sectionName) {
    }

    /**
     * Observers are attached to la, so they hear about changes when la.notifyDataSetChanged runs,
     * as setSectionList does.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        	la.registerDataSetObserver(observer);
    }

    protected synchronized void replaceSectionViewsInMaps(String sectionName, View v) {
        if (sectionViews.containsKey(v)) {
            sectionViews.remove(v);
        }
        sectionViews.put(sectionName, v);
    }

    /**
     * Recomputes sections, requests a layout so onLayout re-places the header for the first
     * visible position, then notifies la's observers.
     */
    public void setSectionList(ArrayList<SectionListItem> list) {
        initSections(list);
        this.listView.requestLayout();
        this.la.notifyDataSetChanged();
    }

    /**
     * The list's observers sit on la, so subclasses and callers notify through it.
     */
    @Override
    public void notifyDataSetChanged() {
        this.la.notifyDataSetChanged();
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.la.unregisterDataSetObserver(observer);
    }

	/**
	 * Detaches the observer added in the constructor; after this, la's changes no longer reach
	 * dataSetObserver.
	 */
	public void unRegistObserver() {
		 this.la.unregisterDataSetObserver(dataSetObserver);
	}

}
