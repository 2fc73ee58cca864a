/*
 * Binds a list of VoteRes records to ListView rows, reusing inflated rows through a ViewHolder
 * kept in the tag. Each row shows voteRes.ni and voteRes.ti. It also shows voteRes.rs with the
 * text between its first "项" and first "投" colored blue.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.VoteRes;

import java.util.List;

public class VoteResAdapter extends BaseAdapter {

    private Activity activity;
    private List<VoteRes> data;
    private LayoutInflater inflater;

    public VoteResAdapter(List<VoteRes> data, Activity activity){
        this.activity = activity;
        this.data = data;
        if (inflater == null) {
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the VoteRes.
     */
    @Override
    public Object getItem(int arg0) {
        return arg0;

    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        VoteRes voteRes = data.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voteres_item, null);
            holder = new ViewHolder();

            holder.voteres_ni = (TextView) convertView.findViewById(R.id.voteres_ni);
            holder.tv_jiontime = (TextView) convertView.findViewById(R.id.tv_jiontime);
            holder.voteres_content = (TextView) convertView.findViewById(R.id.voteres_content);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.voteres_ni.setText(voteRes.ni);
        holder.tv_jiontime.setText(voteRes.ti);
        // The span starts just after the first "项" and ends before the first "投". Example: "项" at
        // index 2 and "投" at index 5 color indices 3 to 4. If "项" is absent, indexOf gives -1, so
        // the span starts at 0.
        int MINT=voteRes.rs.indexOf("项")+1;
        int MXNT=voteRes.rs.indexOf("投");
        SpannableString sp=new SpannableString(voteRes.rs);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0080ed")), MINT, MXNT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.voteres_content.setText(sp);
        return convertView;
    }

    static class ViewHolder {
        TextView voteres_ni;
        TextView tv_jiontime;
        TextView voteres_content;
    }
}
