/*
 * Shows contacts with a check mark, storing each mark on its GroupContactsPOJO. Every time a row
 * is bound, setdata re-reads arrnewgrouplist and allchecklistuid from the activity. Contacts
 * matching an entry in arrnewgrouplist become checked and that entry is removed from the
 * activity's list, so it takes effect once. Contacts whose uid is in allchecklistuid show the
 * yicheck image and cannot be toggled. getOnCheckList returns the contacts currently checked.
 */
package miriren.groups.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.TContactsACT;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.util.Constants;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class TcontactsAdapter extends BaseAdapter {
    private TContactsACT act;
    /**
     * The caller's list itself, not a copy; setListData clears and refills that same list.
     */
    private ArrayList<GroupContactsPOJO> arrgroup;
    private ListView list;
    /**
     * Copied from the activity on every bind, so docheck sees the set from the latest bound row.
     */
    public ArrayList<String> allchecklistuid;
    private ArrayList<GroupContactsPOJO> adapternewgroup;
    private boolean ismoreadapter = false;
    /**
     * Position most recently toggled in docheck.
     */
    int p;

    public TcontactsAdapter(ArrayList<GroupContactsPOJO> mlist, TContactsACT act, ListView list) {
        arrgroup = mlist;
        this.act = act;
        this.list = list;
    }


    /**
     * Both branches clear before adding, so the call always replaces the contents, then asks the
     * list to redraw.
     */
    public void setListData(List<GroupContactsPOJO> list, boolean Ismadapter) {
        if (!Ismadapter)
            arrgroup.clear();
        else
            arrgroup.clear();
        arrgroup.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrgroup.size();
    }

    @Override
    public Object getItem(int position) {
        return arrgroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Initholder ih;
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.tcontacts_item_xml, null);
            ih = new Initholder();
            ih.cb = (ImageView) convertView.findViewById(R.id.tcontact_cb_name);
            ih.mainLL = (LinearLayout) convertView.findViewById(R.id.mainLL);
            ih.name_tv = (TextView) convertView.findViewById(R.id.tcontact_name);
            ih.iv = (AsyncImageView) convertView.findViewById(R.id.tcontact_Icon);
            ih.iv.IsDrawCircular(true);
            convertView.setTag(ih);
        } else {
            ih = (Initholder) convertView.getTag();
        }
        setdata(ih, position);
        return convertView;
    }

    public class Initholder {

        LinearLayout mainLL;
        ImageView cb;
        TextView name_tv;
        AsyncImageView iv;

    }

    private void docheck(Initholder h, View view) {
        // The row index is worked out from the clicked view when the click happens, since recycled
        // holders serve many positions. Header views are subtracted.
        p = list.getPositionForView(view) - list.getHeaderViewsCount();
        // Contacts already in allchecklistuid are skipped, so their yicheck image stays.
        if (allchecklistuid == null || !allchecklistuid.contains(arrgroup.get(p).uid)) {
            if (arrgroup.get(p).isChecked()) {
                arrgroup.get(p).setChecked(false);
                h.cb.setImageResource(R.drawable.new_cb_false);
            } else {
                arrgroup.get(p).setChecked(true);
                h.cb.setImageResource(R.drawable.new_cb_true);
            }
        }
    }

    private void setdata(final Initholder h, int position) {
        GroupContactsPOJO contactsPOJO = arrgroup.get(position);
        h.name_tv.setText(contactsPOJO.ni);
        // Both the row and the check image toggle the same contact, and the listeners are re-bound
        // on each call because the holder is reused.
        h.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                docheck(h, view);
            }
        });
        h.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                docheck(h, view);
            }
        });
        if (contactsPOJO.ns == null || "".equals(contactsPOJO.ns)) {
            h.iv.setImageResource(R.drawable.default_my);
        }
        h.iv.setUrl(Constants.getZeroPic(contactsPOJO.ns));
        // Contacts matched here are removed from the activity's list, so a contact is marked
        // checked from that list only the first time it is bound.
        adapternewgroup = act.arrnewgrouplist;
        allchecklistuid = act.allchecklistuid;
        if (adapternewgroup != null) {
            for (int i = 0; i < adapternewgroup.size(); i++) {
                if (Tools.stringEquals(contactsPOJO.uid, adapternewgroup.get(i).uid)) {
                    contactsPOJO.setChecked(true);
                    adapternewgroup.remove(i);
                }
            }
        }

        // A contact's own check wins over allchecklistuid; without either, the unchecked image is
        // set, which resets recycled rows.
        if (contactsPOJO.isChecked()) {
            h.cb.setImageResource(R.drawable.new_cb_true);
        } else {
            if (allchecklistuid != null) {
                if (allchecklistuid.contains(contactsPOJO.uid)) {

                    h.cb.setImageResource(R.drawable.yicheck);
                } else {

                    h.cb.setImageResource(R.drawable.new_cb_false);
                }
            } else {

                h.cb.setImageResource(R.drawable.new_cb_false);
            }
        }
    }

    /**
     * Collects, in list order, the contacts whose own flag is set; allchecklistuid contacts that
     * are not flagged are left out.
     */
    public ArrayList<GroupContactsPOJO> getOnCheckList() {
        ArrayList<GroupContactsPOJO> alist = new ArrayList<GroupContactsPOJO>();
        for (int i = 0; i < arrgroup.size(); i++) {
            if (arrgroup.get(i).isChecked()) {
                alist.add(arrgroup.get(i));
            }
        }
        return alist;
    }
}
