/*
 * Text editor that draws a dashed dark gray rule beneath every text line, then lets the editor
 * draw, so the text lies on top of the rules.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;

public class LinedEditText extends EmotionEditText {
    private int initLine = 10;
    private Rect mRect;
    private Paint mPaint;
    private Paint paint;
    private PathEffect effects;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x800000FF);
        
        paint = new Paint(); 
        paint.setStyle(Paint.Style.STROKE); 
        paint.setColor(Color.DKGRAY);
        // The pattern is a 5 px dash then a 5 px gap, repeated, starting 1 px into the pattern.
        effects = new DashPathEffect(new float[]{5,5,5,5},1); 
      
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        
        // Rules sit below each baseline by twice the layout's extra line spacing; with no extra
        // spacing they run along the baseline.
        float add = getLayout().getSpacingAdd() * 2;
        
        for (int i = 0; i < count; i++) {
            // getLineBounds fills mRect with the line's box and returns its baseline y.
            int baseline = getLineBounds(i, mRect);
            Path path = new Path(); 
            path.moveTo(mRect.left, baseline + add);
            path.lineTo(mRect.right, baseline + add);
            paint.setPathEffect(effects); 
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }
}
