/*
 * Volume meter with level steps. setIndex clamps the filled count to 0..level, notifies the
 * listener only when the count changes, and requests a redraw. When type is set, onDraw stacks
 * level black bars and paints the lowest index of them white or gray. Otherwise it stacks index
 * copies of a line image, each one cropped wider than the one below.
 */
package miriren.groups.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import miriren.groups.R;
import miriren.groups.util.Tools;

public class SoundView extends View
{
    private Context mContext;

    private Bitmap blackBM;
    private Bitmap whiteBM;
    private Bitmap grayBM;
    private Bitmap lineBM;
    private int bwWidth;
    private int bwHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private int vgap;
    public static final String TAG = "SoundView";
    public static final int level = 8;
    private int index;
    public final int SOUND = 4500;
    private String type;
    private String SPEECH_W = "white";
    private String SPEECH_G = "gray";

    public SoundView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();

    }

    public SoundView(Context context)
    {
        super(context);
        this.mContext = context;
        init();
    }

    public SoundView(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.mContext = context;
        init();
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.sound);
        // Only this constructor reads type; the other constructors leave it null.
        type = ta.getString(0);
    }

    // 设置音量的监听器
    private OnVolumeChangedListener mOnVolumeChangedListener;

    public void setOnVolumeChangeListener(OnVolumeChangedListener l)
    {
        mOnVolumeChangedListener = l;
    }

    public static interface OnVolumeChangedListener
    {
        public void setYourVolume(int index);
    }

    private void init()
    {
        blackBM = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speech_black);
        whiteBM = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speech_white);
        grayBM = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speech_gray);
        lineBM = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sound_line);

        // Bar size comes from the black image, and the white and gray images are drawn at the same
        // positions.
        bwWidth = blackBM.getWidth();
        bwHeight = blackBM.getHeight();

        bitmapWidth = lineBM.getWidth();
        bitmapHeight = lineBM.getHeight();
        // The gap equals the line height, so lines repeat every two line heights.
        vgap = bitmapHeight;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!Tools.isEmpty(type))
        {
            for (int i = 0; i < level; i++)
            {
                int left = 0;
                // Bar i has top (level - i) times a step of twice the bar height less 2. With bar
                // height 10 the step is 18 and bar 0 is the lowest, at 144.
                int top = (level - i) * (bwHeight + bwHeight - 2);
                canvas.drawBitmap(blackBM, left, top, null);
            }

            if (Tools.stringEquals(type, SPEECH_W))
            {
                for (int i = index; i > 0; i--)
                {
                    int left = 0;
                    // Overlay i lands on black bar i - 1, so index 3 fills the bottom three bars
                    // at 144, 126 and 108. Any other non-empty type leaves only black bars.
                    int top = (level - i + 1) * (bwHeight + bwHeight - 2);
                    canvas.drawBitmap(whiteBM, left, top, null);
                }
            }

            else if (Tools.stringEquals(type, SPEECH_G))
            {
                for (int i = index; i > 0; i--)
                {
                    int left = 0;
                    int top = (level - i + 1) * (bwHeight + bwHeight - 2);
                    canvas.drawBitmap(grayBM, left, top, null);
                }
            }
        }

        else
        {
            for (int ii = 1; ii < index + 1; ii++)
            {
                int ww = 0;
                ww = bitmapWidth * ii / level;

                int top = (level - ii) * (vgap + bitmapHeight);
                canvas.drawBitmap(lineBM, new Rect(0, 0, ww, bitmapHeight), new Rect(0, top, ww,
                        vgap + top), null);
            }

        }

        super.onDraw(canvas);
    }

    public void setIndex(int index)
    {
        // Out-of-range values are clamped, so 12 becomes level and -1 becomes 0.
        if (index > level)
        {
            index = level;
        }

        else if (index < 0)
        {
            index = 0;
        }

        if (this.index != index)
        {
            this.index = index;
            if (mOnVolumeChangedListener != null)
            {
                mOnVolumeChangedListener.setYourVolume(index);
            }
        }
        // postInvalidate can be called from any thread, and it runs even when the index is
        // unchanged.
        postInvalidate();
    }

}
