/*
 * Backs one page of an emoticon grid and inserts the tapped emoticon into an EditText at its
 * cursor. The constructor copies the page's slice of EmoticonsUtil.DEFAULT_SMILEY_RES_IDS into a
 * fixed 56-slot array and builds a map from each drawable id to its text from
 * R.array.default_smiley_texts. getView shows each slot's bitmap, and a click builds a span of
 * that text with an ImageSpan through getItem and puts it into the field.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import miriren.groups.R;
import miriren.groups.util.EmoticonsUtil;

import java.util.HashMap;

public class EmoticonAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private int[] myGroupId;
    private String[] emotionTexts;
    /**
     * Number of emoticon slots per grid page.
     */
    public static final int APP_PAGE_SIZE = 56;
    /**
     * Maps each smiley drawable id to the text that stands for it in the edited content.
     */
    private HashMap<Integer, String> dataMap;
    private EditText content;

    public EmoticonAdapter(Activity context,int page,int pagesize,EditText contnet) {
        this.activity = context;
        this.content=contnet;
        inflater = LayoutInflater.from(context);
        int pageSize = EmoticonsUtil.DEFAULT_SMILEY_RES_IDS.length % APP_PAGE_SIZE;
        if (page == pagesize - 1) {// 工具箱最后一组 不足1页的按最后一页的size创建
            this.myGroupId = new int[pageSize];
        } else {
            this.myGroupId = new int[APP_PAGE_SIZE];// 默认1页
        }

        this.myGroupId = new int[APP_PAGE_SIZE];
        // 给GridView的数据赋值
        for (int i = page * APP_PAGE_SIZE, j = 0; i < EmoticonsUtil.DEFAULT_SMILEY_RES_IDS.length
                && i < (page * APP_PAGE_SIZE + APP_PAGE_SIZE); i++, j++) {
            myGroupId[j] = EmoticonsUtil.DEFAULT_SMILEY_RES_IDS[i];
        }
        // The text array must match the id array in length and order, since buildDataMap pairs
        // them by index.
        emotionTexts = activity.getResources().getStringArray(R.array.default_smiley_texts);
        dataMap = buildDataMap();
    }

    @Override
    public int getCount() {

        return myGroupId == null ? 0 : myGroupId.length;
    }

    @Override
    public Object getItem(int position) {
        // The span covers the whole smiley text, so the field shows the image while its underlying
        // characters stay the text.
        String str = dataMap.get(myGroupId[position]);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ImageSpan span = new ImageSpan(activity, myGroupId[position]);
        ssb.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmotionHolder holder;

        if (convertView == null) {
            holder = new EmotionHolder();
            convertView = inflater.inflate(R.layout.grid_item_emoticon, null);
            holder.emotionView = (ImageView) convertView.findViewById(R.id.imageview_emotion);
            convertView.setTag(holder);
        } else {
            holder = (EmotionHolder) convertView.getTag();
        }

        // Alternating backgrounds by slot parity; for example slots 0, 2, 4 use the "double"
        // selector.
        if (position % 2 == 0) {// 偶数背景

            convertView.setBackgroundResource(R.drawable.bg_selector_emoticon_double);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_selector_emoticon_single);
        }

        // Slots past the end of the source array on a partial last page stay 0, so they show no
        // image and ignore taps.
        if (myGroupId[position] == 0) {
            holder.emotionView.setImageBitmap(null);
            convertView.setOnClickListener(null);
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), myGroupId[position]);
            } catch (Exception e) {
                return convertView;
            }
            holder.emotionView.setImageBitmap(bitmap);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = content.getSelectionStart();
                    Editable edit = content.getEditableText();
                    CharSequence emotion=(CharSequence)getItem(position);
                    // A negative selection start or a cursor at the end appends; otherwise the
                    // emoticon goes in at the cursor.
                    if (index < 0 || index >= edit.length()) {
                        edit.append(emotion);
                    } else {
                        edit.insert(index, emotion);
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Fails fast with IllegalStateException when ids and texts differ in count, since pairing by
     * index would otherwise misassign texts.
     */
    private HashMap<Integer, String> buildDataMap() {
        int len = EmoticonsUtil.DEFAULT_SMILEY_RES_IDS.length;
        if (len != emotionTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<Integer, String> map = new HashMap<Integer, String>(len);
        for (int i = 0; i < len; i++) {
            map.put(EmoticonsUtil.DEFAULT_SMILEY_RES_IDS[i], emotionTexts[i]);
        }
        return map;
    }
    static class EmotionHolder {
        public ImageView emotionView;
        public int position;
    }
}
