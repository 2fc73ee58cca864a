/*
 * Draws one dashed horizontal line along the view's top edge, from x 0 to the screen width. The
 * width is read from the display metrics when the view is built, so the line always spans the full
 * screen, whatever size the view itself is given.
 */
package miriren.groups.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class DashLineView extends View {
	private int colorInt = 0xff000000;
	private int fill = 8;
	private int dash = 3;
	/**
	 * Screen width in pixels, read once in the constructor; onDraw uses it as the line's end x.
	 */
	private int width;
	
	public DashLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}

	public DashLineView(Context context) {
		this(context,null,-1);
	}

	public DashLineView(Context context, AttributeSet attrs) {
		this(context,attrs,-1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		//绘画对象凌齿效果
		paint.setAntiAlias(true);
		//设置绘画风格
		paint.setStyle(Paint.Style.STROKE);
		//设置线条颜色
		paint.setColor(colorInt);
		//虚线模式[loop1,loop2,...],模式长度为2的倍数，数值的奇位表示实，偶位表示虚(pathEffect)
		PathEffect effects = new DashPathEffect(new float[]{fill,dash,fill,dash} , 1);
		paint.setPathEffect(effects);
		//虚线采用系统默认画线效果
		canvas.drawLine(0, 0, width, 0, paint);
	}
}
