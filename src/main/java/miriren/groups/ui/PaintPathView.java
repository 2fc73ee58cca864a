/*
 * Finger drawing surface over an optional centered background image, with step-by-step undo. Each
 * finished stroke is stored with a copy of the paint used when it started. onDraw replays every
 * stored stroke and the stroke in progress onto an offscreen bitmap the size of the view, then
 * copies that bitmap to the screen. onSizeChanged must run first, because it creates that bitmap
 * and the size used for centering and saving.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import miriren.groups.util.HLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaintPathView extends View
{
    public Bitmap mBitmap;
    public Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;
    private List<DrawPath> savePath;
    private DrawPath currentDrawPath;
    private Paint savePaint;

    /**
     * This holds the stroke count when the current background was set. redo uses it to remove the
     * background before those earlier strokes.
     */
    private int hasPathSize;
    private HLog log;
    private Bitmap bgBmp;
    private int mW;
    private int mH;
    private int bgBmpPosX;
    private int bgBmpPosY;

    private class DrawPath
    {
        public Path path;
        public Paint paint;

        public DrawPath(Path path2, Paint paint2)
        {
            paint = paint2;
            path = path2;
        }
    }

    public PaintPathView(Context c, Paint paint)
    {
        super(c);

        mPaint = paint;

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        savePath = new ArrayList<DrawPath>();

        setBackgroundColor(Color.WHITE);

        log = new HLog(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        
        mW = w;
        mH = h;
    }

    public void changeCanvas(Bitmap bmp)
    {
        // The previous background is recycled, so a bitmap passed in earlier must not be used
        // afterwards.
        if (bgBmp != null && !bgBmp.isRecycled())
        {
            bgBmp.recycle();
        }
        bgBmp = null;

        bgBmp = bmp;

        // A smaller image is centered: view width 480 and image width 400 give x 40. A wider image
        // is placed at x 0.
        if(mW > bgBmp.getWidth())
        {
            bgBmpPosX = (mW - bgBmp.getWidth()) / 2;
        }
        else
        {
            bgBmpPosX = 0;
        }
        
        if(mH > bgBmp.getHeight())
        {
            bgBmpPosY = (mH - bgBmp.getHeight()) / 2;
        }
        else
        {
            bgBmpPosY = 0;
        }
        
        clearCanvas();

        if(savePath != null && savePath.size() > 0)
        {
            hasPathSize = savePath.size();
        }

        invalidate();
    }

    public Bitmap saveBitmap()
    {
        boolean flag = false;
        Bitmap bmp = Bitmap.createBitmap(mW, mH , Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        if (bgBmp != null)
        {
            c.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
            flag = true;
        }

        if (savePath != null && savePath.size() > 0)
        {
            flag = true;
        }

        c.drawBitmap(mBitmap, 0, 0, null);
        c.save(Canvas.ALL_SAVE_FLAG);
        
        // The result is null when there is neither a background nor any stroke.
        if(!flag)
        {
            bmp = null;
        }

        return bmp;
    }
    
    public void clearBitmap()
    {
        if (bgBmp != null && !bgBmp.isRecycled())
        {
            bgBmp.recycle();
        }
        bgBmp = null;

        if(savePath != null && savePath.size() > 0)
        {
            savePath.clear();
        }

        clearCanvas();

        invalidate();
    }

    private void clearCanvas()
    {
        mCanvas.drawColor(Color.WHITE);
        if (bgBmp != null)
        {
            mCanvas.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
        }
        System.gc();
    }

    private void touch_start(float x, float y)
    {
        mPath = new Path();
        // Copying the paint means later changes to mPaint affect only new strokes.
        savePaint = new Paint(mPaint);
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        currentDrawPath = new DrawPath(mPath, savePaint);
    }

    private void touch_move(float x, float y)
    {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // Moves under 4 px on both axes are ignored. The curve uses the last point as its control
        // and ends at the midpoint, so (10,10) then (20,14) curves to (15,12).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
        {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up()
    {
        mPath.lineTo(mX, mY);
        savePath.add(currentDrawPath);
        mPath = null;
        savePaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(bgBmp != null)
        {
            canvas.drawBitmap(bgBmp, bgBmpPosX, bgBmpPosY, null);
        }
        else
        {
            canvas.drawColor(Color.WHITE);
        }

        if (savePath != null && savePath.size() > 0)
        {
            for (Iterator<DrawPath> iterator = savePath.iterator(); iterator.hasNext();)
            {
                DrawPath dp = iterator.next();
                // Strokes are drawn onto the offscreen bitmap, which is not wiped here; removed
                // strokes vanish only after clearCanvas repaints it.
                mCanvas.drawPath(dp.path, dp.paint);
            }
        }

        if (mPath != null)
        {
            mCanvas.drawPath(mPath, mPaint);
        }

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    /**
     * An empty list drops only the background. If the list still holds exactly the strokes that
     * existed when the background was set, the background goes first. For example, 3 strokes and
     * then a background give hasPathSize 3: one call drops the background and the next removes
     * stroke 3.
     */
    public void redo()
    {
        if( savePath != null && savePath.size() == 0)
        {
            bgBmp = null;
        }
        
        if (savePath != null && savePath.size() > 0)
        {  
            if( savePath.size() == hasPathSize && bgBmp != null)
            {
                hasPathSize = 0;
                bgBmp = null;
            }
            else
            {
                savePath.remove(savePath.size() - 1);
            }
        }
        
        // The offscreen bitmap must be repainted before the redraw, or removed strokes would stay
        // in its pixels.
        clearCanvas();

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            touch_start(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            touch_move(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            touch_up();
            invalidate();
            break;
        }
        return true;
    }
}
