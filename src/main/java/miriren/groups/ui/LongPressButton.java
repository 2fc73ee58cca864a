/*
 * Button that turns a long press into a timed session reported to a LongPressListener.
 * performLongClick reports onPress, records the start time and posts a runnable. While the button
 * stays pressed, that runnable asks the listener every second whether time is up, and if so it
 * ends the session with onUp. On release, a session that is still open reports onUp if it was held
 * longer than the interval, and onCancel otherwise.
 */
package miriren.groups.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class LongPressButton extends Button
{
    private LongPressListener mListener;
    private long mInterval = 1000;
    private long mOver = 1000;
    
    private long mStartTime;
    
    public static final long MOVERINTERVAL = 60 * 1000;

    private boolean isOver = false;
    
    private boolean isPerformLongClick = false;

    public LongPressButton(Context context)
    {
        this(context, null);
    }

    public LongPressButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.imageButtonStyle);

    }

    public LongPressButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * interval is in milliseconds and is the release threshold that isLongPress checks.
     */
    public void setRepeatListener(LongPressListener l, long interval)
    {
        mListener = l;
        mInterval = interval;
    }
    
    @Override
    public boolean performLongClick()
    {
        mListener.onPress();
        post(mOverRepeater);
        isPerformLongClick = true;
        
        isOver = false;
        mStartTime = SystemClock.elapsedRealtime();
        
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean flag = true;
        // While locked, the event never reaches Button, so no press or long click starts, but the
        // event is still consumed.
        if(!mListener.isLocked())
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                removeCallbacks(mOverRepeater);
                // isOver means the repeater already sent onUp, so the release must not report the
                // session again.
                if(!isOver && isPerformLongClick)
                {
                    isPerformLongClick = false;
                    // With an interval of 1000, a release 1500 ms after the long click gives onUp
                    // and one after 600 ms gives onCancel.
                    if(isLongPress())
                    {
                        mListener.onUp();
                    }
                    else
                    {
                        mListener.onCancel();
                    }
                }

                mStartTime = SystemClock.elapsedRealtime();
            }
            
            flag = super.onTouchEvent(event);
        }
        
        return flag;
    }

    private Runnable mOverRepeater = new Runnable()
    {
        @Override
        public void run()
        {
            if (isPressed())
            {
                if (mListener.isOverTime())
                {
                    isOver = true;
                    mListener.onUp();
                    mStartTime = SystemClock.elapsedRealtime();
                    removeCallbacks(this);
                }
                else
                {
                    removeCallbacks(this);
                    // The check repeats every mOver milliseconds until time is up; a run while not
                    // pressed stops the chain.
                    postDelayed(this, mOver);
                }

            }
        }
    };


    private boolean isLongPress()
    {
        return SystemClock.elapsedRealtime() - mStartTime > mInterval;
    }

    private boolean isOverInterval()
    {
        return SystemClock.elapsedRealtime() - mStartTime > MOVERINTERVAL;
    }
}
