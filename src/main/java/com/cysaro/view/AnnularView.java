/*
 * Draws a weekly badge chart from a map: a title, then, when "totle" is nonzero, two rings of
 * sectors. The outer ring has one sector per item of the green, red and yellow lists, each
 * labelled on a smaller arc. The inner ring has one sector per group count. drawGroup returns its
 * end angle so the next group starts there, clockwise from the 3 o'clock position. White discs
 * drawn over the centre turn the pies into rings. The map must hold "totle" and the three counts
 * as Integer, each item's "count" as Double and "badgeTitle" as String.
 */
package com.cysaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.cysaro.util.FenBianLvUtil;

import java.util.List;
import java.util.Map;

/**
 * 老师点评的环形图, AnnularView4Parent 的老师版: "green", "red", "yellow" 三组勋章依次各画一块扇形
 * (按 count 占 "totle" 的比例), 中间盖白圆成环; 内圈细环按 greenCount/redCount/yellowCount 分三色.
 * Laid out in a width-by-width square from the top-left, like the parent chart.
 */
public class AnnularView extends View {
	Context context;
	private Map param;

	/**
	 * Six shades per group, and drawGroup picks them by index modulo six, so a seventh item reuses
	 * the first shade.
	 */
	private int[] green = new int[]{0xffb1e0b2,0xff95e095,0xff83c561,0xff5bbd2b,0xff83c75d,0xffafd788};
	private int[] red = new int[]{0xffff7e79,0xfff4645e,0xffff9f9b,0xffe85750,0xffffb1ae,0xfff08a85};
	private int[] yellow = new int[]{0xfff5b800,0xffe6a700,0xfff7c531,0xffdb9e00,0xfff2b50f,0xffe0a800};

	public AnnularView(Context context, Map param) {
		super(context);
		this.context = context;
		this.param = param;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float width = getWidth();
		// Unboxed directly, so a missing "totle" throws NullPointerException.
		int totle = (Integer) param.get("totle");
		float px10 = FenBianLvUtil.dip2px(context, 10);
		float px20 = FenBianLvUtil.dip2px(context, 20);
		float px30 = FenBianLvUtil.dip2px(context, 30);
		float px50 = FenBianLvUtil.dip2px(context, 50);

		paint.setColor(Color.GRAY);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(px20);
		canvas.drawText((String) param.get("title"), width / 2, px20, paint);
		if (totle != 0) {
			paint.setTextSize(px10);
			// 外环扇形区域, 标题沿内缩 px30 的弧写在扇形里
			RectF outer = new RectF(width / 10, width / 10, width * 9 / 10, width * 9 / 10);
			RectF label = new RectF(width / 10 + px30, width / 10 + px30, width * 9 / 10 - px30, width * 9 / 10 - px30);
			// Each call's returned end angle becomes the next start, so green, red and yellow
			// sectors follow without gaps.
			float sdegree = drawGroup(canvas, paint, (List) param.get("green"), green, 0f, totle, outer, label);
			sdegree = drawGroup(canvas, paint, (List) param.get("red"), red, sdegree, totle, outer, label);
			drawGroup(canvas, paint, (List) param.get("yellow"), yellow, sdegree, totle, outer, label);

			// The white disc of radius r hides the sector centres, leaving a 50 dp band. With
			// width 400 px at density 1, the outer radius is 160 and r is 110.
			float r = width * 2 / 5 - px50;
			paint.setColor(Color.WHITE);
			canvas.drawCircle(width / 2, width / 2, r, paint);
			// 内圈: 三组总数各占的角度
			float ri = r - px10;
			RectF inner = new RectF(width / 2 - ri, width / 2 - ri, width / 2 + ri, width / 2 + ri);
			int[] counts = {(Integer) param.get("greenCount"), (Integer) param.get("redCount"), (Integer) param.get("yellowCount")};
			int[] colors = {green[0], red[0], yellow[0]};
			float d = 0f;
			for (int i = 0; i < 3; i++) {
				// Each group's share of 360 degrees: greenCount 3 of totle 12 sweeps 90 degrees.
				// If the counts sum to less than totle, the rest of the band stays white.
				float dg = (float) counts[i] / totle * 360;
				paint.setColor(colors[i]);
				canvas.drawArc(inner, d, dg, true, paint);
				d += dg;
			}
			paint.setColor(Color.WHITE);
			canvas.drawCircle(width / 2, width / 2, r - px20, paint);
		} else {
			canvas.drawText("此周没有获得勋章", width / 2, px50, paint);
		}
	}

	// 画一组勋章的扇形和标题, 返回下一块的起始角度
	private float drawGroup(Canvas canvas, Paint paint, List list, int[] colors, float sdegree, int totle, RectF outer, RectF label) {
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			// A count of 2.0 with totle 8 sweeps 90 degrees.
			float dg = (float) ((Double) map.get("count") / totle * 360);
			paint.setColor(colors[i % colors.length]);
			canvas.drawArc(outer, sdegree, dg, true, paint);
			Path path = new Path();
			// The label arc spans the same angles as its sector, on the rect inset by 30 dp, so
			// the text sits inside the sector.
			path.addArc(label, sdegree, dg);
			paint.setColor(Color.WHITE);
			canvas.drawTextOnPath((String) map.get("badgeTitle"), path, 0, 0, paint);
			sdegree += dg;
		}
		return sdegree;
	}
}
