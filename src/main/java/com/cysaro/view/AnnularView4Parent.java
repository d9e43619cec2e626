/*
 * Draws a titled ring chart: each entry of the "green" list becomes a wedge of count/totle of a
 * full turn, labelled in white along an inner arc, then three concentric circles hollow out the
 * middle. The square is sized from width alone. When totle is 0, a fixed message is drawn instead.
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

import java.util.List;
import java.util.Map;

public class AnnularView4Parent extends View{
	Context context;
	private Map param;
	
	public AnnularView4Parent(Context context,Map param) {
		super(context);
		this.context = context;
		this.param = param;
	}

		private int[] green = new int[]{0xffb1e0b2,0xff95e095,0xff83c561,0xff5bbd2b,0xff83c75d,0xffafd788,0xffc8e2b1};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	 Paint paint = new Paint();
	 paint.setAntiAlias(true);
	 paint.setStyle(Style.STROKE);
	 paint.setStyle(Style.FILL);
	 paint.setColor(0xffb1e0b1);
	 float width = getWidth();
	 List greenlist = (List)param.get("green"); 
	 // Unboxing throws if "totle" is absent, so the key is required even when the list is empty.
	 int totle = (Integer)param.get("totle"); 
	 
	 
	 float sdegree =0f;
	 float px10 = FenBianLvUtil.dip2px(context, 10);
	 float px20= FenBianLvUtil.dip2px(context, 20);
	 float px30= FenBianLvUtil.dip2px(context, 30);
	 float px50 = FenBianLvUtil.dip2px(context, 50);
	 
	 paint.setColor(Color.GRAY);
	 paint.setTextAlign(Align.CENTER);
	 paint.setTextSize(px20);
	 canvas.drawText((String)param.get("title"), width/2, px20, paint);
	 paint.setTextSize(px20);
	 if(totle!=0){
		
		
		 paint.setColor(0xffff7e79);
		  paint.setTextSize(px10);
		 float yh = px30;
		 float nyh = px50;
		
		
		 
		 for(int i=0;i< greenlist.size();i++){
			 Map gmap = (Map) greenlist.get(i);
			 double gcount = (Double) gmap.get("count");
			 String title = (String) gmap.get("badgeTitle");
		 // Float division, so nothing is truncated: count 3 of totle 12 gives 3/12*360 = 90
		 // degrees, and counts that sum to totle close the circle.
		 float dg = (float)gcount/totle*360;
		
		 // Colours repeat every six wedges, so the seventh wedge reuses green[0].
		 paint.setColor(green[i%6]);
		 canvas.drawArc(new RectF(width/10, width/10, width*9/10, width*9/10), sdegree, dg,true, paint);
		 Path paths=new Path();
		 // This is the same arc pulled in by 30dp on every side, so the label runs inside its
		 // wedge near the rim.
		 paths.addArc(new RectF(width/10+yh,  width/10+yh, width*9/10-yh, width*9/10-yh),sdegree,dg);
		 paint.setColor(Color.WHITE);
		 paint.setTextAlign(Align.CENTER);
		 canvas.drawTextOnPath(title,  paths, 0, 0, paint);
		 
		
		 sdegree += dg;
		 }
		
		
		  paint.setColor(Color.WHITE);
		 // With width 500px at density 1, the radii are 150, 140 and 130px, leaving a 10px band of
		 // 0xffb1e0b2 between white discs.
		 canvas.drawCircle(width / 2, width / 2, width * 2 / 5-nyh
		   , paint);
		 paint.setColor(0xffb1e0b2);
		 canvas.drawCircle(width / 2 , width / 2, width
		   * 2 / 5 - nyh - FenBianLvUtil.dip2px(context,10), paint);
		 paint.setColor(Color.WHITE);
		 canvas.drawCircle(width / 2 , width / 2, width
		   * 2 / 5 - nyh - FenBianLvUtil.dip2px(context,20), paint);
	 }else{
		 canvas.drawText("此周没有获得勋章", width / 2,
					px50, paint);  
	 }

 }

}
