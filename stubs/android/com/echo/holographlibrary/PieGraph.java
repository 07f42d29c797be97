// Small replacement written for this app: a pie chart drawing each slice as an arc sized by its
// share of the slices' total.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {
	private final List<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieGraph(Context context) {
		super(context);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSlice(PieSlice slice) {
		this.slices.add(slice);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (PieSlice slice : this.slices) {
			total += slice.value;
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		this.oval.set(left, top, left + size, top + size);
		float start = -90;
		for (PieSlice slice : this.slices) {
			float sweep = 360 * slice.value / total;
			this.paint.setColor(slice.color);
			canvas.drawArc(this.oval, start, sweep, true, this.paint);
			start += sweep;
		}
	}
}
