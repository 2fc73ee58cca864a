/*
 * Vertical index strip that draws a resource string array top to bottom and reports the entry
 * under the finger to a TouchLetterListener. onDraw fills in the array, size, slot height and
 * paint once the view has a height. dispatchTouchEvent then uses that slot height to turn a touch
 * y into an array index, showing a highlight background until release.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import miriren.groups.R;
import miriren.groups.listener.TouchLetterListener;

public class LetterListView extends View 
{
    private TouchLetterListener touchListener;

    private String[] letters;
    private int letterHeight = 0;
    private int height;
    private int width;
    private Paint paint;
    private String letter;

    
    public LetterListView(Context context) 
    {
        super(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }
    
    public LetterListView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        letters = getResources().getStringArray(R.array.a_z);
        height = getHeight();
        width = getWidth(); 
        
        paint = new Paint();
        paint.setColor(R.color.black);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        float y = event.getY();
   
        try
        {
            // letterHeight is set by onDraw after layout. Until then height may be zero, and the
            // division or an out-of-range index throws into the empty catch, so letter keeps its
            // previous value.
            if(letterHeight == 0)
                letterHeight = height / letters.length;
            
            // The cast binds to y before dividing. With letterHeight 20, y 45 gives index 2, and y
            // -5 still gives 0 because integer division truncates toward zero.
            int index = (int)y/letterHeight;

            letter = letters[index];

        }
        catch (Exception e)
        {

        }
        
        
        setBackgroundResource(R.drawable.letter_bg);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchListener.touchLetter(letter);
            break;
        case MotionEvent.ACTION_MOVE:
            touchListener.touchLetter(letter);
            break;
        case MotionEvent.ACTION_UP:
            setBackgroundDrawable(null);
            touchListener.touchLetter(letter);
            break;
        default:
            break;
        }
        invalidate();
        // Returning true for every event keeps move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // This runs only while letterHeight is zero, so later size changes keep the first slot
        // height and text size.
        if(letters == null || letters.length == 0 || letterHeight == 0)
        {
            letters = getResources().getStringArray(R.array.a_z);
            height = getHeight();
            width = getWidth();
            
            letterHeight = height/letters.length;
            
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.black));
            // Text is five sixths of a slot: height 600 with 25 entries gives slot 24 and size 20.
            paint.setTextSize(5 * height / 6 / letters.length);
        }

        for (int i = 0; i < letters.length; i++)
        {
            // Each baseline sits at the bottom of its slot, so entry 0 ends at y = letterHeight.
            canvas.drawText(letters[i], width / 2 -6, letterHeight * (i + 1), paint);
        }

    }

    public void setTouchListener(TouchLetterListener t) 
    {
        this.touchListener = t;
    }
}
