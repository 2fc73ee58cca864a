/*
 * Draws a horizontal strip of page titles with arrow, separator and triangle bitmaps, following a
 * FlowAdapterView that reports its scroll offset through onScrolled and its page index through
 * onSwitched. Both callbacks only store the value and call invalidate, so all layout is recomputed
 * in onDraw on each frame. onDraw builds one rect per title from currentScroll, clamps titles near
 * the edges, and draws the title nearest the centre with the selected paint. Titles come from the
 * TitleListener, and the page count comes from the adapter, or is 1 without one. setScreen
 * supplies screenW, which the separator and right-edge clamping use, and rescales sizes on narrow
 * displays.
 */
package miriren.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import miriren.groups.R;
import miriren.groups.adapter.FlowAdapterView;
import miriren.groups.listener.FlowIndicator;
import miriren.groups.listener.TitleListener;

import java.util.ArrayList;

/**
 * TitleFlow的滚动指示View
 */
public class TitleFlowIndicatorView extends View implements FlowIndicator {
    /**
     * Pixel defaults used when an XML attribute is absent; the overlap checks in onDraw also read
     * TITLE_PADDING directly alongside titlePadding.
     */
    private final int TITLE_PADDING = 10;

    private final int SELECTED_COLOR = 0xffff6666;

    private final int TEXT_COLOR = 0xffaaaa00;

    private final int TEXT_SIZE = 15;

    private final int FOOTER_LINE_HEIGHT = 4;

    private final int FOOTER_COLOR = 0xffffc845;

    private final int FOOTER_TRIANGLE_HEIGHT = 10;

    private Paint paintText;

    private Paint paintSelected;

    private Paint paintFooterLine;

    private Paint paintFooterTriangle;

    /**
     * Source of the page count; when it or its adapter is null, onDraw and calculateAllRects treat
     * the strip as holding one title.
     */
    private FlowAdapterView flowView;

    /**
     * Horizontal offset last passed to onScrolled; every title rect is shifted left by this
     * amount.
     */
    private int currentScroll = 0;

    private TitleListener titleListener = null;

    /**
     * Index of the current page, used directly as an index into the rect list, so it must stay
     * below the page count.
     */
    private int curPosition = 0;

    private int titlePadding;

    private float textSize;

    private int footerLineHeight;

    private int footerTriangleHeight;

    private Bitmap trangleBMap, lBM, rBM, cutBM;

    /**
     * maxL caps a title's left edge while scrolling, and minR is negated as a left-side threshold
     * in onDraw.
     */
    private int maxL = 341 + 92, minR = 30 + 18;

    /**
     * Width of the left arrow bitmap and height of the right arrow bitmap; both arrows and the
     * separators are positioned with these two values.
     */
    private int arrowBMW, arrowBMH;

    /**
     * screenW and screenH stay 0 until setScreen runs; selfH is written by measureHeight.
     */
    private int screenW, screenH, selfH;

    /**
     * Set by drawText when a title is pulled back from the right separator, which then forces the
     * right arrow to be drawn.
     */
    boolean isR = false;

    SwitchViewListener switchViewListener;

    public TitleFlowIndicatorView(Context context) {
        // Decodes the triangle, arrow and separator bitmaps as the XML constructor does and sets
        // up the paints with the default values.
        super(context);
        decodeBitmaps();
        initDraw(TEXT_COLOR, TEXT_SIZE, SELECTED_COLOR, FOOTER_LINE_HEIGHT,
                FOOTER_COLOR);
    }

    /**
     * Integer attributes are read with getInt, so they are raw pixel counts, not dimensions.
     */
    public TitleFlowIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleFlowIndicatorView);

        final int footerColor = a.getColor(
                R.styleable.TitleFlowIndicatorView_footerColor, FOOTER_COLOR);
        footerLineHeight = a.getInt(
                R.styleable.TitleFlowIndicatorView_footerLineHeight,
                FOOTER_LINE_HEIGHT);
        footerTriangleHeight = a
                .getInt(R.styleable.TitleFlowIndicatorView_footerTriangleHeight,
                        FOOTER_TRIANGLE_HEIGHT);

        final int selectedColor = a
                .getColor(R.styleable.TitleFlowIndicatorView_selectedColor,
                        SELECTED_COLOR);
        final int textColor = a.getColor(
                R.styleable.TitleFlowIndicatorView_textColor, TEXT_COLOR);
        textSize = a.getFloat(R.styleable.TitleFlowIndicatorView_textSize,
                TEXT_SIZE);
        titlePadding = a
                .getInt(R.styleable.TitleFlowIndicatorView_padding, TITLE_PADDING);
        decodeBitmaps();

        initDraw(textColor, textSize, selectedColor, footerLineHeight,
                footerColor);
    }

    /**
     * Decodes the bitmaps once per constructor; arrowBMW and arrowBMH are taken from the left and
     * right arrows respectively and are reused for both.
     */
    private void decodeBitmaps() {
        trangleBMap = BitmapFactory.decodeResource(getResources(),
                R.drawable.triangle_white);
        lBM = BitmapFactory.decodeResource(getResources(), R.drawable.flow_l);
        rBM = BitmapFactory.decodeResource(getResources(), R.drawable.flow_r);
        cutBM = BitmapFactory.decodeResource(getResources(), R.drawable.cut);
        arrowBMW = lBM.getWidth();
        arrowBMH = rBM.getHeight();
    }

    /**
     * @param textColor 文本颜色
     * @param textSize 文本尺寸
     * @param selectedColor 选择文本颜色
     * @param footerLineHeight 底部线高度
     * @param footerColor 底部三角形颜色
     */
    private void initDraw(int textColor, float textSize, int selectedColor,
            int footerLineHeight, int footerColor) {
        // Both text paints share textSize; setScreen later rescales both, and onDraw enlarges
        // paintSelected.
        paintText = new Paint();
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);

        paintSelected = new Paint();
        paintSelected.setColor(selectedColor);
        paintSelected.setTextSize(textSize);
        paintSelected.setAntiAlias(true);
        paintFooterLine = new Paint();
        paintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFooterLine.setStrokeWidth(footerLineHeight);
        paintFooterLine.setColor(FOOTER_COLOR);

        paintFooterTriangle = new Paint();
        paintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFooterTriangle.setColor(footerColor);

    }

    /**
     * The rects are rebuilt from currentScroll on each call, so the clamping and shifting below
     * never accumulates across frames.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on each frame so the right arrow is forced only when drawText pulls a title back
        // during this frame.
        isR = false;

        // 计算整个布局尺寸
        ArrayList<MyRect> rects = calculateAllRects(paintText);
        // Empty only when the adapter reports zero pages.
        if (rects.isEmpty()) {
            return;
        }

        // Same count rule as calculateAllRects, so indices 0 to count-1 are valid in rects.
        int count = (flowView != null && flowView.getAdapter() != null) ? flowView
                .getAdapter().getCount() : 1;
        // 当前所在view的rect
        Rect curViewRect = rects.get(curPosition).rect;
        // 当前view的宽
        int curViewWidth = curViewRect.right - curViewRect.left;

        // 当前view的left小于0,说明页面向右滑动了,从0开始画

        if (curViewRect.left < 0) {
            curViewRect.left = 0;
            curViewRect.right = curViewWidth;
        }

        // 当前view的right大于屏幕的宽度,说明页面向左滑动了,从最右边往左画

        if (curViewRect.right > getLeft() + getWidth()) {
            curViewRect.right = getLeft() + getWidth();
            curViewRect.left = curViewRect.right - curViewWidth;
        }

        // 从当前视图向左划,限制上一个view的显示

        if (curPosition > 0) {
            // Walks from the nearest earlier title outward; a title past the left edge is pinned
            // at 0, and if that crowds the next title it is moved left of it. Example: w=60,
            // titlePadding=10, next left=40: 60+10+5=75>40, so left becomes 40-(10+60)-5=-35.
            for (int i = curPosition - 1; i >= 0; i--) {
                Rect tempRect = rects.get(i).rect;
                // 获取上一个tempRect宽度

                int w = tempRect.right - tempRect.left;

                // 上一个view的left小于0,说明上一个view的大部分或全部已经越过屏幕最左边
                // 限制其left从0开始画

                if (tempRect.left < 0) {
                    tempRect.left = 0;
                    tempRect.right = w;
                    // 当前view并不是最后一个,限制其不能遮盖住下一个view

                    if (i < count - 1 && curPosition != i) {

                        Rect rightRect = rects.get(i + 1).rect;
                        if (tempRect.right + TITLE_PADDING + 5 > rightRect.left) {
                            tempRect.left = rightRect.left - (titlePadding + w)
                                    - 5;
                        }
                    }

                }
            }
        }

        // 从当前视图向右滑,限制下一个view的显示

        if (curPosition < count - 1) {
            // Mirror of the loop above for later titles: a title past the right edge is pinned
            // there, then pushed right of the previous title if they would be closer than padding
            // plus 5.
            for (int i = curPosition + 1; i < count; i++) {
                Rect tempRect = rects.get(i).rect;
                // 获取下一个rect宽度
                int w = tempRect.right - tempRect.left;

                // 下一个view的left大于屏幕宽度,说明下一个view的大部分已经越过屏幕最右边,
                // 限制其left从屏幕最右边画

                if (tempRect.right > getLeft() + getWidth()) {
                    tempRect.right = getLeft() + getWidth();
                    tempRect.left = tempRect.right - w;

                    // 当前view并不是第一个,限制其不能遮盖住上一个view

                    if (i > 0 && curPosition != i) {

                        Rect leftRect = rects.get(i - 1).rect;
                        if (tempRect.left - TITLE_PADDING - 5 < leftRect.right) {
                            tempRect.left = leftRect.right + titlePadding + 5;
                        }
                    }
                }
            }
        }

        // 画标题

        Rect tempRect = null;
        // oldScroll holds the previous frame's offset; the current title's left is capped at maxL
        // or kept right of the left arrow, depending on whether the offset grew or shrank.
        if (oldScroll > currentScroll) {// ->>
            tempRect = rects.get(curPosition).rect;
            tempRect.left = tempRect.left > maxL ? maxL : tempRect.left;
        } else {// <<-

            tempRect = rects.get(curPosition).rect;
            tempRect.left = tempRect.left < arrowBMW + 2 ? arrowBMW + 2
                    : tempRect.left;
        }
        for (int i = 0; i < count; i++) {

            String title = getTitle(i);
            tempRect = rects.get(i).rect;
            // Adds 5 once per frame; drawText then places the baseline 2 below this, so a title of
            // height h gets its baseline at h+7.
            tempRect.bottom = tempRect.bottom + 5;
            // 判断item是否在范围

            if ((tempRect.left > getLeft() && tempRect.left < getLeft()
                    + getWidth() - arrowBMW / 2)
                    || (tempRect.right > getLeft() && tempRect.right < getLeft()
                            + getWidth() - arrowBMW / 2)) {

                Paint p;

                // 画选中的和未选中的文本

                if (Math.abs((tempRect.left + tempRect.right) / 2
                        - getWidth() / 2) < 20) {
                    p = paintSelected;
                    p.setTextSize(textSize + 2);
                    p.setStyle(Paint.Style.FILL_AND_STROKE);
                } else{
                    p = paintText;
                }
                // A title well past the left edge is pushed two arrow widths further left.
                if (tempRect.left <= -minR) {
                    tempRect.left = tempRect.left - arrowBMW * 2;
                }

                // The current title is clamped by scroll direction; earlier titles are shifted
                // right by arrowBMW+2 and later ones left by the same amount when scrolling or
                // edge position calls for it.
                if (curPosition == i) {
                    if (oldScroll < currentScroll && tempRect.left > maxL) {
                        tempRect.left = maxL;
                    } else if (oldScroll > currentScroll
                            && tempRect.left < arrowBMW + 2) {
                        tempRect.left = arrowBMW + 2;
                    }
                } else if (i >= 0 && i < curPosition) {
                    if (oldScroll < currentScroll
                            || tempRect.left < arrowBMW + 2) {
                        tempRect.left = tempRect.left + arrowBMW + 2;
                    }
                } else if (i <= count - 1 && curPosition <= count - 1) {
                    if (oldScroll > currentScroll || tempRect.left > maxL) {
                        tempRect.left = tempRect.left - arrowBMW - 2;
                    }
                }

                // drawText may still pull the title back from the right separator and set isR.
                drawText(canvas, rects, i, title, tempRect, p);

            }
        }



        //画标题分割符
        Matrix matrix = new Matrix();
        // Stretches the separator to 1.2 times its width and to selfH - 4 in height. selfH is set
        // by measureHeight from the measured height.
        matrix.postScale(1.2f, (float)(selfH-4)/cutBM.getHeight());
        // Crops a strip arrowBMW wide from cutBM and scales it, so cutBM must be at least that
        // wide; it is drawn at both ends beside the arrows.
        Bitmap bm = Bitmap.createBitmap(cutBM, 0, 0, arrowBMW,cutBM.getHeight(), matrix, false);
        canvas.drawBitmap(bm,0,0,null);
        canvas.drawBitmap(bm,screenW-arrowBMW-2,0,null);

        // 画左箭头
       
            if (curPosition > 0) {
                if (currentScroll > (getWidth() / 2 - (arrowBMW * 2))) {
                    canvas.drawBitmap(lBM, 2,
                            (getHeight() - arrowBMH) / 2, null);
                }
            } else if (curPosition == 0) {
                if (currentScroll > (getWidth() / 2 - (arrowBMW * 4) - 10)) {
                    canvas.drawBitmap(lBM, 2, (getHeight() - arrowBMH) / 2,
                                null);
                }
            } 


        // 画右箭头
        int w = arrowBMW * 2;
        int left = 0;

        if (curPosition < count - 1) {
            w = rects.get(curPosition + 1).w / 2;
            left = rects.get(curPosition + 1).rect.left;
        } else {
            left = rects.get(curPosition).rect.left;
        }
        if (isR)
            drawRArraw(canvas);
        if (curPosition < count - 1) {
            // On the second-to-last page the arrow is hidden only while the offset is not
            // shrinking and has reached width/2+curPosition*width+w. Example: width 480,
            // curPosition 2, w 30: the threshold is 1230.
            if (curPosition == count - 2) {
                if (oldScroll > currentScroll
                        && currentScroll > (getWidth() / 2 + curPosition
                                * getWidth() + w)) {
                    drawRArraw(canvas);
                } else if (oldScroll <= currentScroll) {
                    if (currentScroll < (getWidth() / 2 + curPosition
                            * getWidth() + w)) {
                        drawRArraw(canvas);
                    }
                } else {
                    drawRArraw(canvas);
                }
            } else {
                drawRArraw(canvas);
            }
        } else {
            // On the last page the arrow shows only when the current title sits exactly at maxL.
            if (left == maxL)
                drawRArraw(canvas);
        }

        // oldScroll is what the next frame compares against to tell scroll direction.
        oldScroll = currentScroll;
        oldPos = curPosition;
        oldLeft = left;

        // 画底部的三角形
        canvas.drawBitmap(trangleBMap, (getWidth() - trangleBMap.getWidth()) / 2+2,
                getHeight() - trangleBMap.getHeight(), null);
    }

    /**
     * Draws one title; a title that would reach the right separator is pulled left to end at
     * screenW-arrowBMW-2. Example: screenW 480, arrowBMW 20, w 80, left 400: 480>=458, so left
     * becomes 378.
     */
    private void drawText(Canvas canvas, ArrayList<MyRect> rects, int i,
            String title, Rect tempRect, Paint p) {
        int left = tempRect.left;

        if (rects.get(i).w + left >= screenW - arrowBMW - 2) {
            tempRect.left = screenW - arrowBMW -2 - rects.get(i).w;
            isR = true;
        }

        // 画文本

        p.setShadowLayer(2, 1, 1, Color.WHITE);

        canvas.drawText(title, tempRect.left, tempRect.bottom + 2, p);

    }

    // 画右箭头
    private void drawRArraw(Canvas canvas) {
        // Right edge minus the arrow width and 2, vertically centred.
        canvas.drawBitmap(rBM, getWidth() - arrowBMW - 2,
                (getHeight() - arrowBMH) / 2, null);
    }

    /**
     * 计算当前视图title的Rect集合
     */
    private ArrayList<MyRect> calculateAllRects(Paint paint) {
        // Places titles one view width apart so an offset of i*width centres title i. Example:
        // width 480, w 60, scroll 480, i=1: 240-30-480+480=210, so the title spans 210..270.
        ArrayList<MyRect> rects = new ArrayList<MyRect>();
        int count = (flowView != null && flowView.getAdapter() != null) ? flowView
                .getAdapter().getCount() : 1;
        for (int i = 0; i < count; i++) {
            Rect rect = calcRects(i, paint);
            int w = rect.right - rect.left;
            int h = rect.bottom - rect.top;
            // 设置每个view的left位置,以当前view为中心(view页移动,中心view的left不会超出屏幕),其他view依顺序依次向左或右分布

            rect.left = getWidth() / 2 - w / 2 - currentScroll + getWidth() * i;
            rect.right = rect.left + w;

            rect.top = 0;
            rect.bottom = h;
            MyRect myRect = new MyRect(rect);
            myRect.w = w;
            rects.add(myRect);
        }
        return rects;
    }

    /**
     * 计算rect
     */
    private Rect calcRects(int index, Paint paint) {
        String title = getTitle(index);
        Rect rect = new Rect();
        // Width comes from measureText and height from descent minus ascent; left and top start at
        // 0.
        rect.right = (int) paint.measureText(title);
        rect.bottom = (int) (paint.descent() - paint.ascent());
        return rect;
    }

    /**
     * 获取文本标题
     */
    private String getTitle(int pos) {
        // Without a listener every title is empty and measures 0 wide.
        String title = "";
        if (titleListener != null) {
            title = titleListener.getTitle(pos);
        }
        return title;
    }

    private int oldScroll, oldPos, oldLeft;

    /**
     * Only the horizontal offset is used; the vertical and old values are ignored.
     */
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentScroll = h;
        // 重新绘制
        invalidate();
    }

    /**
     * Stores the page before notifying the listener, so a callback that reads this view sees the
     * new position.
     */
    public void onSwitched(View view, int position) {
        curPosition = position;
        // 回调
        if (switchViewListener != null)
            switchViewListener.onSwitched(view, position);

        invalidate();
    }

    public void setFlowAdapterView(FlowAdapterView view) {
        flowView = view;
        invalidate();
    }

    /**
     * Does not redraw; call refreshTitle after changing titles.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Any width spec other than EXACTLY throws, so the width must be fixed by the parent.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            throw new IllegalStateException(
                    "FlowAdapterView can only be used in EXACTLY mode.");
        }

        return result;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // selfH is recorded in both branches because the separator is scaled to it.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
            selfH = result;
        } else {
            Rect rect = new Rect();
            rect.bottom = (int) (paintText.descent() - paintText.ascent());
            result = rect.bottom - rect.top + footerTriangleHeight
                    + footerLineHeight + 10;
            selfH = result;
        }
        return result;
    }

    public void setSwitchViewListener(SwitchViewListener switchViewListener) {
        this.switchViewListener = switchViewListener;
    }

    public void refreshTitle() {
        invalidate();
    }

    /**
     * On displays 480 px wide or less, text size, padding and triangle height are scaled by
     * screenW/480. Example: screenW 320, textSize 15: 15/1.5=10. Each call scales the current
     * values again.
     */
    public void setScreen(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        try {
            // textSize is a float but is truncated through an int cast.
            this.textSize = (int) ((screenW > 480 ? textSize : textSize
                    / (480f / screenW)));
            this.titlePadding = (int) ((screenW > 480 ? titlePadding
                    : titlePadding / (480f / screenW)));
            this.footerTriangleHeight = (int) ((screenW > 480 ? footerTriangleHeight
                    : footerTriangleHeight / (480f / screenW)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        paintText.setTextSize(textSize);
        paintSelected.setTextSize(textSize);
    }

    /**
     * Pairs a title's rect, which onDraw moves and clamps, with its measured text width w, which
     * those changes leave untouched.
     */
    class MyRect {
        Rect rect;

        int w;

        public MyRect(Rect rect) {
            this.rect = rect;
        }
    }

    /**
     * Receives page switches forwarded from onSwitched.
     */
    public interface SwitchViewListener {
        public void onSwitched(View view, int position);
    }
}
