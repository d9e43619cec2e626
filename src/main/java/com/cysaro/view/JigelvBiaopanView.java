/*
 * Draws a two-ring dial for a percentage jzyl in a square of side min(width, height) at the
 * top-left. Each ring shows the missing share in 0xffff7e79 over a 0xffb1e0b1 base. Both shares
 * are labelled along an arc, and the centre prints a caption with the whole-number percentage.
 */
package com.cysaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.cysaro.util.FenBianLvUtil;

public class JigelvBiaopanView extends View {
	 Context context;
	private Float jzyl;
	public JigelvBiaopanView(Context context,Float jzyl) {
		super(context);
		this.jzyl = jzyl;
		this.context = context;
	}
 @Override
 protected void onDraw(Canvas canvas) {
	 super.onDraw(canvas);
	 Paint paint = new Paint();
	 paint.setAntiAlias(true);
	 paint.setColor(0xffff7e79);
	 paint.setStyle(Style.STROKE);
	 paint.setStrokeWidth(3);
	 paint.setStyle(Style.FILL);
	 paint.setColor(0xffb1e0b1);
	 
	 float px20= FenBianLvUtil.dip2px(context, 20);
	 float px30= FenBianLvUtil.dip2px(context, 30);
	 float px40 = FenBianLvUtil.dip2px(context, 40);
	 float px50 = FenBianLvUtil.dip2px(context, 50);
	 float px60 = FenBianLvUtil.dip2px(context, 60);
	 
	 
	 float width = getWidth();
	 float height = getHeight();
	 if(width>height){
		 width = height;
	 }
	 // Converts percent to degrees: 75 gives 270, so the 0xffff7e79 arc runs from 0 (three
	 // o'clock, clockwise) for 360-270 = 90 degrees. Unboxing needs a non-null jzyl.
	 float jzydu = 360*jzyl/100;
	 
	 canvas.drawCircle(width / 2, width / 2, width / 2
	   , paint);
	 paint.setColor(0xffff7e79);
	 canvas.drawArc(new RectF(0, 0, width, width), 0, 360-jzydu,true, paint);
	 
	 
	 paint.setColor(Color.WHITE);
	 // The white disc leaves a 40dp outer ring, the base disc at 50dp leaves a 10dp gap, and the
	 // white disc at 60dp leaves a 10dp inner ring.
	 canvas.drawCircle(width / 2, width / 2, width / 2-px40
	   , paint);
	 paint.setColor(0xffb1e0b1);
	 canvas.drawCircle(width / 2 , width / 2, width / 2 - px50, paint);
	 paint.setColor(0xffff7e79);
	 canvas.drawArc(new RectF(px50, px50, width-px50, width-px50), 0, 360-jzydu,true, paint);
	 
	 
	 paint.setColor(Color.WHITE);
	 canvas.drawCircle(width / 2 , width / 2, width / 2 -px60, paint);
	 
	 Path paths=new Path();
	 RectF rectF = new RectF(px30, px30, width-px30, width-px30);
	 paint.setTextAlign(Align.CENTER);
	 paint.setTextSize(px20);
	 // Each label is drawn only when its arc is non-empty; jzyl 100, for example, skips this one.
	 // The text uses the white paint set above.
	 if((360-jzydu)>0&&(360-jzydu)<=360){
		 paths.addArc(rectF, 0, 360-jzydu);
		 canvas.drawTextOnPath("未交作业率",  paths, 0, 0, paint);
	 }
	 if(jzydu>0&&jzydu<=360){
		 Path paths1 = new Path();  
		 paths1.addArc(rectF, 360-jzydu, jzydu);
		 canvas.drawTextOnPath("交作业率",  paths1, 0, 0, paint);
	 }
	 
	 
	 
	 paint.setColor(Color.GRAY);
	 
	 canvas.drawText("交作业率", width / 2,
				width/2, paint); 
	 // Truncates toward zero, so 87.9 prints "87%".
	 int jint = (int)jzyl.floatValue();
	 canvas.drawText(jint+"%", width / 2,
				width/2+px20, paint); 
 }

}
