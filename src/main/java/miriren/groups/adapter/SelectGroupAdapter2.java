/*
 * Backs a list of groups where each row can be checked, keeping the check states in an array that
 * runs index for index with the copied group list. The constructor copies the groups and checks
 * every row whose group_id appears in the comma-separated groupId string. refresh only stores a
 * new id string and raises a flag, which the next setTrends applies after resizing the array, so
 * refresh has to come before setTrends. Taps on a row or its box toggle the box and copy its new
 * state into the array. getCheckedIDs, getCheckedNames and getCheckedNum read the array back
 * against the current list.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.parser.DataCreator;
import miriren.groups.po.GroupPOJO;
import miriren.groups.ui.RadioButton;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupAdapter2 extends BaseAdapter {
    /**
     * Position most recently toggled by either click path.
     */
    private int p = 0;
    /**
     * The adapter's own copy of the groups, so later changes to the caller's list do not shift
     * rows under checkedItems.
     */
    private List<GroupPOJO> trends;
    private LayoutInflater inflater;
    private DataCreator dataCreator;
    /**
     * Comma-separated group ids that rememberstate turns into check marks.
     */
    private String groupId;
    private HLog log;
    /**
     * Set by refresh and cleared by setTrends once the ids in groupId have been applied.
     */
    private boolean refresh = false;
    private Context context;
    private Activity activity;
    /**
     * checkedItems[i] is the state of trends.get(i); getView, the click handlers and the getters
     * all depend on the two staying the same length.
     */
    private boolean[] checkedItems;
    private ListView mListView;
    /**
     * Group that is always added to getCheckedIDs and whose row is shown disabled.
     */
    private String cur_gid;
    private boolean isShareList;

    public SelectGroupAdapter2(final LayoutInflater inflater, final List<GroupPOJO> trend, final String groupId, final Activity activity, ListView listView, String cur_gid, boolean isShareList) {
        super();
        context = activity.getBaseContext();
        log = new HLog(this);
        this.inflater = inflater;
        dataCreator = Hutils.getDataCreator(activity);
        this.trends = new ArrayList<GroupPOJO>();
        this.trends.addAll(trend);
        this.checkedItems = new boolean[this.trends.size()];
        this.groupId = groupId;
        rememberstate();
        this.mListView = listView;
        this.cur_gid = cur_gid;
        this.isShareList = isShareList;
    }


    /**
     * Rebuilds every check from groupId. For example, "a,b" against ids [b, c, a] gives [true,
     * false, true]. Ids that match no row are ignored, a null or empty string leaves everything
     * unchecked, and rows that share an id are all checked.
     */
    private void rememberstate() {
        String arr[];
        if (groupId != null && groupId.length() > 0) {
            arr = groupId.split(",");
        } else {
            arr = new String[0];
        }

        int len = arr.length;
        int size = trends.size();
        // Clear first so rows checked under the previous id string do not stay checked.
        clearState();
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < size; j++) {
                if (arr[i].equals(trends.get(j).group_id)) {
                    checkedItems[j] = true;
                }
            }
        }
    }

    private void clearState() {
        int len = checkedItems.length;
        for (int i = 0; i < len; i++) {
            checkedItems[i] = false;
        }
    }

    public void setTrends(List<GroupPOJO> trends) {
        this.trends.clear();
        this.trends.addAll(trends);
        // Resize before rememberstate indexes the array against the new list.
        copyArray();
        if (refresh) {
            rememberstate();
            refresh = false;
        }
    }

    /**
     * Keeps states by index when the list size changes. Going from 3 to 5 rows keeps the first 3
     * states and adds 2 unchecked rows; going from 5 to 3 drops the last 2. States follow
     * position, not group id.
     */
    private void copyArray() {
        if (checkedItems.length != trends.size()) {
            boolean[] temp = checkedItems;
            checkedItems = new boolean[trends.size()];
            if (temp.length < trends.size()) {
                System.arraycopy(temp, 0, checkedItems, 0, temp.length);
            } else {
                System.arraycopy(temp, 0, checkedItems, 0, trends.size());
            }
        }
    }

    public void refresh(String str) {
        this.groupId = str;
        refresh = true;
    }

    public boolean[] getCheckedItems() {
        return checkedItems;
    }

    @Override
    public int getCount() {
        return trends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the GroupPOJO.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view1, ViewGroup viewGroup) {
        GroupPOJO t = trends.get(position);
        ViewHolder viewHolder;
        if (view1 == null) {
            view1 = inflater.inflate(R.layout.my_group_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (AsyncImageView) view1.findViewById(R.id.quan_icon);
            viewHolder.title = (TextView) view1.findViewById(R.id.quan_item_name);
            viewHolder.quanGroup = (TextView) view1.findViewById(R.id.quan_group);
            viewHolder.quanNum = (TextView) view1.findViewById(R.id.quan_num);
            viewHolder.cb = (RadioButton) view1.findViewById(R.id.check);
            viewHolder.cp = (ImageView) view1.findViewById(R.id.cp);
            // The share list shows no box.
            viewHolder.cb.setVisibility(isShareList ? View.GONE : View.VISIBLE);

            // Consumes every touch so the box never handles its own click, and toggles once, on
            // ACTION_UP. Android only passes touches to this listener while the box is enabled.
            viewHolder.cb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        doCheckClick2(v);
                    return true;
                }
            });

            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the click happens because recycled views are
                    // reused for other rows. Header views are subtracted to get an index into
                    // trends.
                    int p = mListView.getPositionForView(v) - mListView.getHeaderViewsCount();
                    doCheckClick(v, p);
                }
            });

            view1.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view1.getTag();
        }
        String icon = t.ns;
        viewHolder.icon.IsDrawCircular(true);
        if (icon != null && !"".equals(icon)) {
            viewHolder.icon.setUrl("0_" + t.group_id + "_" + t.ns + "_0");
        } else {
            viewHolder.icon.setUrl(null);
        }
        viewHolder.title.setText(t.name);
        viewHolder.quanGroup.setVisibility(View.VISIBLE);
        viewHolder.quanGroup.setText(String.format(context.getString(R.string.groupers), t.ni));
        viewHolder.quanNum.setText(String.format(context.getString(R.string.members), t.zo));
        log.d("position = " + position + ", pojo:" + t);
        // Rows whose ing equals 0, and the cur_gid row, are shown unchecked and disabled with the
        // has_selected background. Every branch sets enabled, background and checked so a recycled
        // view keeps nothing from its previous row.
        if (Tools.stringEquals(t.ing, 0)) {
            viewHolder.cb.setChecked(false);
            viewHolder.cb.setBackgroundResource(R.drawable.has_selected);
            viewHolder.cb.setEnabled(false);
        } else if (Tools.stringEquals(cur_gid, t.group_id)) {
            viewHolder.cb.setChecked(false);
            viewHolder.cb.setBackgroundResource(R.drawable.has_selected);
            viewHolder.cb.setEnabled(false);
        } else {
            viewHolder.cb.setEnabled(true);
            viewHolder.cb.setBackgroundResource(0);
            viewHolder.cb.setChecked(checkedItems[position]);
        }
        // Hidden by default and shown only when t equals 2, so recycled views reset.
        viewHolder.cp.setVisibility(View.GONE);
        if (Tools.stringEquals(t.t, 2)) {
            viewHolder.cp.setVisibility(View.VISIBLE);
            viewHolder.cp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return view1;
    }

    /**
     * Does nothing for disabled boxes, which covers the rows locked in getView.
     */
    public void doCheckClick(View view1, int p) {
        RadioButton box = (RadioButton) view1.findViewById(R.id.check);
        if (!box.isEnabled()) {
            return;
        }
        this.p = p;
        box.toggle();
        checkedItems[this.p] = box.isChecked();
    }

    public void doCheckClick2(View view1) {
        RadioButton box = (RadioButton) view1;
        this.p = mListView.getPositionForView(view1) - mListView.getHeaderViewsCount();
        box.toggle();
        checkedItems[p] = box.isChecked();
    }

    /**
     * Joins the checked ids, trims the trailing comma, then adds cur_gid when it is not empty.
     * With rows a and c checked and cur_gid g the result is "a,c,g"; with nothing checked it is
     * "g".
     */
    public String getCheckedIDs() {
        int len = checkedItems.length;
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (checkedItems[i]) {
                sbf.append(trends.get(i).group_id).append(",");
            }
        }
        if (sbf.length() > 0) {
            sbf.setLength(sbf.length() - 1);
        }
        if (!Tools.isEmpty(cur_gid)) {
            if (sbf.length() > 0) {
                sbf.append(",");
            }
            sbf.append(cur_gid);
        }
        log.d("所选的 圈 ID ：" + sbf.toString());
        return sbf.toString();
    }

    /**
     * Same join as getCheckedIDs but using names, and cur_gid is not added.
     */
    public String getCheckedNames() {
        int len = checkedItems.length;
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (checkedItems[i]) {
                sbf.append(trends.get(i).name).append(",");
            }
        }
        if (sbf.length() > 0) {
            sbf.setLength(sbf.length() - 1);
        }
        log.d("所选的 圈 名字 ：" + sbf.toString());
        return sbf.toString();
    }

    public int getCheckedNum() {
        int num = 0;
        int len = checkedItems.length;
        for (int i = 0; i < len; i++) {
            if (checkedItems[i]) {
                num++;
            }
        }
        return num;
    }

    static class ViewHolder {
        AsyncImageView icon;
        TextView title;
        TextView quanNum;
        TextView quanGroup;
        RadioButton cb;
        ImageView cp;
    }

}
