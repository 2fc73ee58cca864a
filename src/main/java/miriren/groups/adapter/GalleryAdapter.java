/*
 * Supplies a Gallery with a fixed set of six group types, each shown as an icon above its name.
 * Two parallel arrays hold the drawable and the string resource for each position, so they must
 * keep the same length and order. getItem returns the string resource id for the position, and
 * rows reuse a ViewHolder stored in the view's tag.
 */
package miriren.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import miriren.groups.R;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private ViewHolder holder;
    /**
     * The count comes from this array, so Tvresid needs at least as many entries or binding fails
     * with an index error.
     */
    private int []resIds={R.drawable.erre,
                        R.drawable.sidang,
                        R.drawable.bq_zhiquxiangtou,
                        R.drawable.bq_changlianxi,
                        R.drawable.bq_tongxue,
                        R.drawable.bq_tongshi
        };
    private int []Tvresid={R.string.er_sijie,
            R.string.sidang,
            R.string.bq_zhiquxiangtou,
            R.string.bq_changlianxi,
            R.string.bq_tongxue,
            R.string.bq_tongshi
    };
    public Gallery gll;
    public GalleryAdapter(Context context,Gallery gll){
        this.context=context;
        this.gll=gll;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name's string resource id, not the resolved text; for position 0 that is
        // R.string.er_sijie.
        return Tvresid[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.newgroup_item,null);
            holder=new ViewHolder();
            holder.ivT=(ImageView) convertView.findViewById(R.id.ivT);
            holder.tvN=(TextView) convertView.findViewById(R.id.tvN);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        holder.ivT.setImageResource(resIds[position]);
        // Text is set from the resource id, so the shown name follows the device locale.
        holder.tvN.setText(Tvresid[position]);
        return convertView;
    }
    static class ViewHolder {
        ImageView ivT;
        TextView tvN;
    }
}
