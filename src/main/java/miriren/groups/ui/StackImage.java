/*
 * ImageView that first repeats a resource bitmap left to right across its width, then lets
 * ImageView draw its own content on top. The resource comes from the background attribute, with
 * R.drawable.icon as the fallback and the one-argument constructor's choice.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import miriren.groups.R;

/**
 * 可以根据宽度解平面填充资源图片。
 */
public class StackImage extends ImageView
{
    private int resourcId;
    // 需要绘制的bitmap
    private Bitmap drawBitmap;
    // bitmap的宽度
    private int drawWidth;
    private Context mContext;

    public StackImage(Context context )
    {
        super(context, null);
        resourcId = R.drawable.icon;
        mContext = context;
        init();
    }

    public StackImage(Context context, AttributeSet attrs )
    {
        // Every constructor loads the bitmap; onDraw needs drawWidth.
        this(context, attrs, -1);
    }

    public StackImage(Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
        resourcId = attrs.getAttributeResourceValue(null, "background",
                R.drawable.icon);
        
        mContext = context;
        
        init();
    }

    private void init()
    {
        drawBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), resourcId);
        // drawWidth is the step between tiles in onDraw.
        drawWidth = drawBitmap.getWidth();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        int width = getWidth();
        // The extra tile covers a partial last one: width 100 and tile 30 give 4 tiles at 0, 30,
        // 60 and 90.
        int count = width / drawWidth + 1;
        for (int i = 0; i < count; i++)
        {
            canvas.drawBitmap(drawBitmap, drawWidth * i, 0, null);
        }
        super.onDraw(canvas);
    }
}
