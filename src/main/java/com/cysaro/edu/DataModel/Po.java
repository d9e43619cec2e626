package com.cysaro.edu.DataModel;

import android.graphics.Point;

/**
 * 作业回放笔迹中的一个点
 */
public class Po {
	private Point p;
	/**
	 * 0结束一笔，-1方块，2矩形
	 */
	private int cut;
	/**
	 * 出现时间，单位1/30秒
	 */
	private int time;
	private int type;
	private int color;
	private int playtime;
	private int id;

	public Po(Point p, int cut, int time, int type, int color, int playtime, int id) {
		this.p = p;
		this.cut = cut;
		this.time = time;
		this.type = type;
		this.color = color;
		this.playtime = playtime;
		this.id = id;
	}

	public Point getP() {
		return p;
	}

	public int getCut() {
		return cut;
	}

	public int getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getColor() {
		return color;
	}
}
