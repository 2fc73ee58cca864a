/*
 * Binds a list of TrendsPOJO records to rows of a ListView, recycling row views through a
 * ViewHolder stored in each row's tag. Each row has one of two layouts. When trend.btp is empty it
 * shows the title, nickname and group line. Otherwise those are hidden and a content sentence is
 * shown, chosen by trend.ctp and trend.gmt and built with getSpanned or getYSpanned. Clicking the
 * avatar passes that row's cuid to the owning activity's initMyInfo. Clicking the tongyi button
 * forwards the row index to the CallBack set with setCallBack.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.act.TrendsLetterMessageACT;
import miriren.groups.po.TrendsPOJO;
import miriren.groups.util.EmoticonsUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Tools;
import miriren.groups.widget.AsyncImageView;

import java.util.List;

public class TrendsAdapter extends BaseAdapter {

    private TrendsLetterMessageACT activity;
    private Context context;
    /**
     * Written by both click listeners at click time and overwritten on every click, so it holds
     * only the most recent clicked index.
     */
    private int clickedPosition;
    /**
     * Stays null until setCallBack is called; tongyi clicks are ignored while it is null.
     */
    private CallBack mCallBack;
    LayoutInflater inflater;
    List<TrendsPOJO> trends;
    /**
     * Used to turn a clicked child view back into a data index.
     */
    private ListView mlistview;
    EmoticonsUtil emotion;
    private HLog log;

    public void setCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public TrendsAdapter(LayoutInflater inflater, List<TrendsPOJO> trends,
                         Activity activity, ListView mlistview) {

        // The cast throws ClassCastException unless the activity is a TrendsLetterMessageACT,
        // whose initMyInfo the avatar listener calls.
        this.activity = (TrendsLetterMessageACT) activity;
        // Resolves the string resources used by getSpanned and getYSpanned.
        this.context = this.activity.getBaseContext();
        this.inflater = inflater;
        this.trends = trends;
        this.mlistview = mlistview;
        emotion = new EmoticonsUtil(activity);
        log = new HLog(this);
    }

    @Override
    public int getCount() {
        return trends.size();
    }

    /**
     * Returns the position itself, not the TrendsPOJO, so callers that need the record must index
     * trends.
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
        TrendsPOJO trend = trends.get(position);

        // View lookups and the avatar listener are set up once per inflated row. The listener
        // finds its position at click time, so it stays correct after the row is reused for other
        // data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trends_list_item, null);
            holder = new ViewHolder();

            holder.icon = (AsyncImageView) convertView.findViewById(R.id.pic);
            holder.reasonId = (TextView) convertView.findViewById(R.id.reasonId);
            holder.sharePic = (AsyncImageView) convertView
                    .findViewById(R.id.sharepic);
            holder.tongyi = (ImageView) convertView.findViewById(R.id.tongyi);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.user_nice = (TextView) convertView
                    .findViewById(R.id.user_nice);
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Header rows are subtracted to get an index into trends. Example: with one
                    // header, a click in the list's fourth row gives 3 - 1 = 2, which is
                    // trends.get(2).
                    clickedPosition = mlistview.getPositionForView(v)
                            - mlistview.getHeaderViewsCount();
                    activity.initMyInfo("he", trends
                            .get(clickedPosition).cuid);

                }
            });
            holder.group_name = (TextView) convertView
                    .findViewById(R.id.group_name);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.IsDrawCircular(true);

        // The image URL wraps trend.ns in a fixed prefix and suffix. When trend.ns is empty null
        // is passed, so a reused row never keeps the previous row's URL.
        if (!Tools.isEmpty(trend.ns)) {
            String url = "0_" + 1 + "_" + trend.ns + "_" + "0";
            holder.icon.setUrl(url);
        } else {
            holder.icon.setUrl(null);
        }
        log.d(trend + "");

        holder.title.setText(Tools.isEmpty(trend.to) ? "" : emotion.replace(trend.to));

        // Visibilities are reset on every bind because rows are recycled. These are the defaults
        // for the plain layout, which the btp branch below overrides.
        holder.content.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);
        holder.user_nice.setVisibility(View.VISIBLE);
        holder.group_name.setVisibility(View.VISIBLE);
        holder.reasonId.setVisibility(View.GONE);
        holder.tongyi.setVisibility(View.GONE);

        // Group line reads " [name]  " followed by trend.z with emoticons replaced. When trend.gn
        // is empty, a localized label is used as the name.
        if (!Tools.isEmpty(trend.gn)) {
            holder.group_name
                    .setText(" [" + trend.gn + "]  " + emotion.replace(trend.z));
        } else {
            holder.group_name.setText(" [" + activity.getString(R.string.multi_quan_fenxiang)
                    + "]  " + emotion.replace(trend.z));
        }

        holder.time.setText(trend.ti);
        holder.user_nice.setText(trend.ni);

        // The shared picture shows only when trend.ns1 is non-empty and trend.nt equals "1";
        // otherwise it is hidden.
        if (!Tools.isEmpty(trend.ns1) && Tools.stringEquals(trend.nt, "1")) {

            holder.sharePic.setVisibility(View.VISIBLE);

            String url = "0_" + 1 + "_" + trend.ns1 + "_" + "0";
            holder.sharePic.setUrl(url);
            log.e(trend.ns1);

        } else {
            holder.sharePic.setVisibility(View.GONE);
        }

        // A non-empty btp switches to the notice layout. Content starts as the raw trend.z and is
        // replaced only when ctp is "0" and gmt is one of "3" to "9".
        if (!Tools.isEmpty(trend.btp)) {
            holder.title.setVisibility(View.GONE);
            holder.user_nice.setVisibility(View.GONE);
            holder.group_name.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(trend.z);

            if (trend.ctp.equals("0") && trend.gmt.equals("3")) {
                holder.tongyi.setVisibility(View.GONE);
                holder.content.setText(getSpanned(trend.ni, R.string.add_group,
                        trend.gn));
            }
            // For gmt "4" and "5", btp "1" shows a disabled no-agree image. Any other non-empty
            // btp shows an enabled agree image.
            if (trend.ctp.equals("0") && trend.gmt.equals("4")) {

                if (Tools.stringEquals(trend.btp, "1")) {
                    holder.tongyi.setVisibility(View.VISIBLE);
                    holder.tongyi.setEnabled(false);
                    holder.tongyi.setImageResource(R.drawable.message_no_agree);

                } else {
                    holder.tongyi.setVisibility(View.VISIBLE);
                    holder.tongyi.setEnabled(true);
                    holder.tongyi.setImageResource(R.drawable.message_agree);
                }
                holder.content.setText(getSpanned(trend.ni,
                        R.string.yq_add, trend.gn));
            }
            if (trend.ctp.equals("0") && trend.gmt.equals("5")) {

                if (Tools.stringEquals(trend.btp, "1")) {
                    holder.tongyi.setVisibility(View.VISIBLE);
                    holder.tongyi.setEnabled(false);
                    holder.tongyi.setImageResource(R.drawable.message_no_agree);

                } else {
                    holder.tongyi.setVisibility(View.VISIBLE);
                    holder.tongyi.setEnabled(true);
                    holder.tongyi.setImageResource(R.drawable.message_agree);
                }
                // A reason is shown only for gmt "5" with a non-empty rcs; it stays hidden
                // otherwise because of the reset above.
                if (!Tools.isEmpty(trend.rcs)) {
                    holder.reasonId.setVisibility(View.VISIBLE);
                    holder.reasonId.setText(trend.rcs);
                }

                holder.content.setText(getSpanned(trend.ni,
                        R.string.qq_add, trend.gn));
            }
            if (trend.ctp.equals("0") && trend.gmt.equals("6")) {
                holder.tongyi.setVisibility(View.GONE);
                holder.content.setText(getSpanned(trend.ni,
                        R.string.message_add, trend.gn));

            }
            if (trend.ctp.equals("0") && trend.gmt.equals("7")) {
                holder.tongyi.setVisibility(View.GONE);
                holder.content.setText(getSpanned(trend.ni,
                        R.string.logoff, trend.gn));
            }
            // The group name sits between two string resources, with no nickname.
            if (trend.ctp.equals("0") && trend.gmt.equals("8")) {
                holder.tongyi.setVisibility(View.GONE);
                holder.content.setText(getYSpanned(R.string.yibeichu,
                        R.string.meg_move, trend.gn));
            }
            // Passing null makes getSpanned omit the group part, leaving just the nickname and the
            // string.
            if (trend.ctp.equals("0") && trend.gmt.equals("9")) {
                holder.tongyi.setVisibility(View.GONE);
                holder.content.setText(getSpanned(trend.ni,
                        R.string.newPeople, null));
            }

            // The listener is attached only in the notice layout, and the row index is computed at
            // click time as for the avatar.
            holder.tongyi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        clickedPosition = mlistview.getPositionForView(v)
                                - mlistview.getHeaderViewsCount();
                        mCallBack.handleClick(clickedPosition, v);
                    }
                }
            });
        }
        return convertView;
    }



    /**
     * Builds HTML with ni in a black font tag followed by the resource text. gn is appended in
     * black only when it is non-null, so an empty gn still adds an empty tag. Example: ni "A", gn
     * "G" gives black "A", the text, then black "G".
     */
    public Spanned getSpanned(String ni, int id, String gn) {
        Spanned text = null;
        if (gn == null) {
            text = Html.fromHtml("<font color='#000000'>" + ni + "</font>"
                    + context.getString(id));
        } else {
            text = Html.fromHtml("<font color='#000000'>" + ni + "</font>"
                    + context.getString(id) + "<font color='#000000'>" + gn
                    + "</font>");
        }
        return text;
    }

    /**
     * Produces resource i, then gn in black, then resource id.
     */
    public Spanned getYSpanned(int i, int id, String gn) {
        return Html.fromHtml(context.getString(i) + "<font color='#000000'>" + gn
                + "</font>" + context.getString(id));

    }

    /**
     * Row views cached in the row's tag so getView skips findViewById when a view is reused.
     */
    public static class ViewHolder {
        AsyncImageView icon;
        TextView title;
        TextView group_name;
        TextView user_nice;
        TextView time;
        TextView content;
        TextView reasonId;
        ImageView tongyi;
        AsyncImageView sharePic;
    }


    /**
     * Receives the data index (headers already subtracted) and the clicked tongyi view.
     */
    public interface CallBack{
        public void handleClick(int position, View v);
    }
}
