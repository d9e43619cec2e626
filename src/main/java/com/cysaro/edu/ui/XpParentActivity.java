/*
 * Shows a child's weekly review report as four swipeable pages, one each for three, two and one
 * weeks ago and the current week. Each page requests its data through doAsyncCommnad the first
 * time it becomes the primary page. onExcutedCommand then turns the returned badge entries into
 * teacher and parent ring charts and a per-day grid of badge images. The shared titleList ties
 * each page index to its week offset, its loaded flag and its titles. view1 to view4 are the pages
 * that results are drawn into.
 */
package com.cysaro.edu.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.AnnularView;
import com.cysaro.view.AnnularView4Parent;
import com.cysaro.view.UINavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XpParentActivity extends BaseActivity {
	UINavigationView navi;
	View view1, view2, view3, view4;
	ViewPager viewPager;
	/**
	 * Holds view1 to view4 in page order, so adapter position n is the page for titleList entry n.
	 */
	ArrayList<View> viewList;
	String cusername;
	/**
	 * Dot indicators under the pager, one per page in the same order as viewList.
	 */
	ArrayList<ImageView> dhdlist;

	ArrayList<Map<String, String>> titleList;// 打开情况 和标题的list

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xpparent);
		UINavigationView navi = (UINavigationView) this
				.findViewById(R.id.uinavigationView);
		navi.getBtn_right().setVisibility(View.INVISIBLE);
		navi.setTitle("看报告");
		// Requires the launching intent to carry extras with a "cusername" string, which is sent
		// with every data request.
		this.cusername = this.getIntent().getExtras().getString("cusername");
		initView();
	}

	public void onResume() {
		super.onResume();
	};

	/**
	 * Must run after setContentView, because it looks up the pager and the indicator dots in the
	 * inflated layout.
	 */
	protected void initView() {
		this.viewPager = ViewUtil.$(this, R.id.viewpager);
		
		LayoutInflater lf = LayoutInflater.from(this);
		view1 = lf.inflate(R.layout.xpparent_content, null);
		view2 = lf.inflate(R.layout.xpparent_content, null);
		view3 = lf.inflate(R.layout.xpparent_content, null);
		view4 = lf.inflate(R.layout.xpparent_content, null);
		
		this.viewList = new ArrayList<View>();
		this.viewList.add(view1);
		this.viewList.add(view2);
		this.viewList.add(view3);
		this.viewList.add(view4);

		// Entries are added in page order, with week offsets -3, -2, -1 and 0, so index 3 is the
		// current week. The "isloaddata" flag starts as "0" and means no request has been sent
		// yet.
		titleList = new ArrayList<Map<String, String>>();
		Map<String, String> m;
		m = new HashMap<String, String>();
		m.put("week", "-3");
		m.put("isloaddata", "0");
		m.put("title", "前四周教师点评图");
		m.put("title_p", "前四周家长点评图");
		this.titleList.add(m);

		m = new HashMap<String, String>();
		m.put("week", "-2");
		m.put("isloaddata", "0");
		m.put("title", "前三周教师点评图");
		m.put("title_p", "前三周家长点评图");
		this.titleList.add(m);

		m = new HashMap<String, String>();
		m.put("week", "-1");
		m.put("isloaddata", "0");
		m.put("title", "上周教师点评图");
		m.put("title_p", "上周家长点评图");
		this.titleList.add(m);

		m = new HashMap<String, String>();
		m.put("week", "0");
		m.put("isloaddata", "0");
		m.put("title", "本周教师点评图");
		m.put("title_p", "本周家长点评图");
		this.titleList.add(m);

		this.dhdlist = new ArrayList<ImageView>();
		this.dhdlist.add((ImageView) this.findViewById(R.id.daohang_dian1));
		this.dhdlist.add((ImageView) this.findViewById(R.id.daohang_dian2));
		this.dhdlist.add((ImageView) this.findViewById(R.id.daohang_dian3));
		this.dhdlist.add((ImageView) this.findViewById(R.id.daohang_dian4));

		// Pages are never recreated; instantiateItem and destroyItem only attach and detach the
		// views inflated above.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			public int getCount() {
				return viewList.size();
			}

			public void destroyItem(ViewGroup container, int position,Object object) {
				container.removeView(viewList.get(position));
			}

			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			public java.lang.CharSequence getPageTitle(int position) {
				return titleList.get(position).get("week");

			};

			// Returns the view itself as the page key, which is why isViewFromObject can compare
			// by identity.
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			};

			// ViewPager calls this repeatedly for the visible page, so the flag check keeps each
			// week from being requested more than once.
			public void setPrimaryItem(View container, int position, Object object) {
				if (titleList.get(position).get("isloaddata").equals("0")) {
					HashMap map = new HashMap();
					map.put("week", titleList.get(position).get("week"));
					map.put("cusername", cusername);
					doAsyncCommnad("CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA", map);
					// The flag is set as soon as the request is sent, before any result arrives. A
					// page whose request fails is therefore not asked for again while this
					// activity lives.
					titleList.get(position).put("isloaddata", "1");
				}
			};
		};
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Resets every dot to the inactive image first, so that only the dot at the selected
			// index shows the active one.
			public void onPageSelected(int arg0) {
				for (int x = 0; x < dhdlist.size(); x++) {
					dhdlist.get(x).setImageResource(R.drawable.u9);
				}
				dhdlist.get(arg0).setImageResource(R.drawable.u7);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		this.viewPager.setAdapter(pagerAdapter);
		// Opens on index 3, the current week, which also triggers that week's first fetch through
		// setPrimaryItem.
		this.viewPager.setCurrentItem(3);
	}

	/**
	 * Handles only the fetch command. It relies on rtnExtra carrying back the "week" string that
	 * was sent, because that value picks which of the four pages is redrawn.
	 */
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// 成功后的判断
		if (commandId.equals("CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA")) {

			// The dialog is closed before the success check, so it is dismissed even when the
			// fetch fails.
			this.closeProgressDialog();
			if (rtnExtra.containsKey("succeed")
					&& (Boolean) rtnExtra.get("succeed")) {
				if (rtnExtra.containsKey("data")) {
					Map json = (Map) rtnExtra.get("data");
					List<Map> jsonlist = (List) json.get("list");

					List<Map> greenList = new ArrayList<Map>();
					List<Map> redList = new ArrayList<Map>();
					List<Map> yellowList = new ArrayList<Map>();

					List<Map> greenList4Parent = new ArrayList<Map>();

					// Seven buckets, one per day of the week, filled from each entry's "week"
					// field.
					List<ArrayList<Map>> zqmap = new ArrayList<ArrayList<Map>>();
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					zqmap.add(new ArrayList<Map>());
					// Day names indexed like zqmap: index 0 is Sunday and index 6 is Saturday.
					List<String> aqmapt = new ArrayList<String>();
					aqmapt.add("星期日");
					aqmapt.add("星期一");
					aqmapt.add("星期二");
					aqmapt.add("星期三");
					aqmapt.add("星期四");
					aqmapt.add("星期五");
					aqmapt.add("星期六");

					int totle = 0;
					int greentotle = 0;
					int redtotle = 0;
					int yellowtotle = 0;

					int totle_p = 0;

					// Each entry must have Double "count" and "week" values and a String
					// "awarderType", or the casts throw. Entries whose "week" is outside 1 to 7
					// still count toward the totals but appear in no day bucket.
					for (int i = 0, j = jsonlist.size(); i < j; i++) {
						Map object = jsonlist.get(i);
						double count = (Double) object.get("count");
						double week = (Double) object.get("week");
						// Entries with awarderType "T" are teacher reviews and are split by "jkf"
						// into green, yellow and red. Every other awarder type is treated as a
						// parent review and goes to the parent green list only.
						if (((String) object.get("awarderType")).equals("T")) {// 如果是老师
							Map map = new HashMap();
							map.put("count", object.get("count"));
							map.put("badgeTitle", object.get("badgeTitle"));
							if (object.get("jkf").equals("G")) {
								greenList.add(map);
								// Compound assignment casts the double sum back to int, so
								// fractional counts are truncated; for example, a total of 0 plus
								// 2.7 becomes 2.
								greentotle += count;
							} else if (((String) object.get("jkf"))
									.equals("Y")) {
								yellowList.add(map);
								yellowtotle += count;
							} else if (((String) object.get("jkf"))
									.equals("R")) {
								redList.add(map);
								redtotle += count;
							}
							// Counts every teacher entry, including one whose jkf is not G, Y or
							// R, so totle can exceed the sum of the three colour totals.
							totle += count;
						}
						// home 只显示绿色
						else {
							Map map = new HashMap();
							map.put("count", object.get("count"));
							map.put("badgeTitle", object.get("badgeTitle"));
							greenList4Parent.add(map);

							totle_p += count;
						}
						// 这里 不区分老师和 家长
						if (week == 1) {
							zqmap.get(0).add(object);
						} else if (week == 2) {
							zqmap.get(1).add(object);
						} else if (week == 3) {
							zqmap.get(2).add(object);
						} else if (week == 4) {
							zqmap.get(3).add(object);
						} else if (week == 5) {
							zqmap.get(4).add(object);
						} else if (week == 6) {
							zqmap.get(5).add(object);
						} else if (week == 7) {
							zqmap.get(6).add(object);
						}

					}

					// Chart input for AnnularView. Each colour list is merged by badge title, so
					// repeated badges become one entry with a summed count.
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("green", this.listAddXunZhang(greenList));
					map.put("red", this.listAddXunZhang(redList));
					map.put("yellow", this.listAddXunZhang(yellowList));
					map.put("greenCount", greentotle);
					map.put("redCount", redtotle);
					map.put("yellowCount", yellowtotle);
					map.put("totle", totle);

					Map<String, Object> map4parent = new HashMap<String, Object>();

					// 家长点评只统计为绿色图表
					map4parent.put("green", this
							.listAddXunZhang(greenList4Parent));
					map4parent.put("totle", totle_p);

					// view1 is the fallback target. If the returned week matches none of the four
					// offsets, no title is set on either chart map.
					LinearLayout ll_bingtu = (LinearLayout) view1
							.findViewById(R.id.bingtu_t);
					LinearLayout ll_xunzhang = (LinearLayout) view1
							.findViewById(R.id.xunzhang);

					if (((String) rtnExtra.get("week")).equals("0")) {
						ll_bingtu = (LinearLayout) view4
								.findViewById(R.id.bingtu_t);
						ll_xunzhang = (LinearLayout) view4
								.findViewById(R.id.xunzhang);
						map.put("title", titleList.get(3).get("title"));
						map4parent
								.put("title", titleList.get(3).get("title_p"));
					} else if (((String) rtnExtra.get("week")).equals("-1")) {
						ll_bingtu = (LinearLayout) view3
								.findViewById(R.id.bingtu_t);
						ll_xunzhang = (LinearLayout) view3
								.findViewById(R.id.xunzhang);
						map.put("title", titleList.get(2).get("title"));
						map4parent
								.put("title", titleList.get(2).get("title_p"));
					} else if (((String) rtnExtra.get("week")).equals("-2")) {
						ll_bingtu = (LinearLayout) view2
								.findViewById(R.id.bingtu_t);
						ll_xunzhang = (LinearLayout) view2
								.findViewById(R.id.xunzhang);
						map.put("title", titleList.get(1).get("title"));
						map4parent
								.put("title", titleList.get(1).get("title_p"));
					} else if (((String) rtnExtra.get("week")).equals("-3")) {
						ll_bingtu = (LinearLayout) view1
								.findViewById(R.id.bingtu_t);
						ll_xunzhang = (LinearLayout) view1
								.findViewById(R.id.xunzhang);
						map.put("title", titleList.get(0).get("title"));
						map4parent
								.put("title", titleList.get(0).get("title_p"));
					}

					// 绘制饼图
					AnnularView alv = new AnnularView(this, map);
					// 屏幕宽度(像素)
					int x = FenBianLvUtil.getPingmuSize(this).widthPixels;
					alv.setPadding(0, 0, 0, 0);

					AnnularView4Parent avl4parent = new AnnularView4Parent(
							this, map4parent);

					ll_bingtu.removeAllViews();

					// Both charts are square, with each side equal to the screen width in pixels.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							x, x);
					lp.setMargins(0, 0, 0, 0);
					// A chart is added only when its total is positive. With no teacher and no
					// parent reviews, the chart area stays empty after removeAllViews.
					if (totle > 0) {
						ll_bingtu.addView(alv, lp);
					}
					if (totle_p > 0) {
						ll_bingtu.addView(avl4parent, lp);
					}

					LayoutInflater lf = LayoutInflater.from(this);

					ll_xunzhang.removeAllViews();
					boolean havadate = false;
					// 动态生成 每天的 点评勋章
					DisplayMetrics metric = FenBianLvUtil.getPingmuSize(this);
					
					int width = metric.widthPixels;
					// Walks the days from Saturday back to Sunday, so later days appear first.
					// Days with no entries add nothing.
					for (int i = zqmap.size() - 1; i >= 0; i--) {
						ArrayList<Map> m = zqmap.get(i);
						if (m.size() > 0) {
							havadate = true;
							RelativeLayout inflate = (RelativeLayout) lf
									.inflate(R.layout.dianping_parent_item,
											null);
							// 显示 星期几
							TextView xq = (TextView) inflate
									.findViewById(R.id.tv_xingqi);
							xq.setText(aqmapt.get(i));

							// 要填入的数据表格 里面全是勋章图片
							int h = 0;
							// Each pass adds one table row of three cells. For example, 4 badges
							// give two rows, and the second row holds 1 badge plus 2 invisible
							// placeholders.
							for (int k = m.size(); h < k;) {
								// 每行最多放三个勋章

								TableLayout gv = (TableLayout) inflate
										.findViewById(R.id.gv_xunzhang);

								gv.setStretchAllColumns(true);
								TableRow tr = new TableRow(this);
								TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
										TableRow.LayoutParams.FILL_PARENT,
										TableRow.LayoutParams.WRAP_CONTENT);
								layoutParams.gravity = Gravity.CENTER;
								gv.addView(tr, layoutParams); // 把新行添加到表格当中
								// Placeholders fill out the last row because setStretchAllColumns
								// spreads the width over the cells actually present. Without them,
								// a short row's badges would stretch wider than those in full
								// rows.
								int p = 3;
								for (int cell = 0; cell < p; cell++) {
									if (h < k) {
										LinearLayout ll_xz = (LinearLayout) lf
												.inflate(R.layout.xunzhang,
														null);
										ImageView iv = (ImageView) ll_xz
												.findViewById(R.id.xunzhangimg);
										// Badge images are one fifth of the screen width tall,
										// whatever the cell width.
										TableRow.LayoutParams tlp = new TableRow.LayoutParams(
												TableRow.LayoutParams.FILL_PARENT,
												width / 5);

										iv.setLayoutParams(tlp);
										// 动态 生成的 徽章说明
										TextView tv = (TextView) ll_xz
												.findViewById(R.id.xunzhangtitle);
										tv.setText(m.get(h).get("badgeTitle")
												.toString());
										tr.addView(ll_xz);// 把徽章 添加到表格中

										// Uses the raw entries, not merged ones, so the same badge
										// title can appear more than once in a day's grid.
										final String imageId = m.get(h).get(
												"imageId").toString();
										String url = EduRestClient
												.getURLFromFileID(imageId);

										ImageLoader imageLoader = ImageLoader
												.getInstance(this);
										// Colons are stripped so the id can be used as a cache
										// file name, giving the cache path plus the id plus
										// ".jpg".
										String tempfilename = imageId.replace(
												":", "");
										String filepath = Constants
												.getCachePath(this)
												+ tempfilename + ".jpg";
										imageLoader
												.displayImage(
														url,
														iv,
														false,
														0,
														filepath,
														new ImageLoader.OnImageLoadListener() {
															@Override
															public void onError(
																	Integer id) {
															}

															@Override
															public void onImageLoad(
																	View imageView,
																	Integer id,
																	String fpath,
																	Bitmap bm) {
																// Falls back to the default badge drawable when no
																// bitmap is delivered.
																if (imageView != null) {
																	ImageView h = (ImageView) imageView;
																	if (bm != null)
																		h
																				.setImageBitmap(bm);
																	else
																		h
																				.setImageResource(R.drawable.xunzhang);
																}
															}
														});

										// 当有多个 徽章的时候 显示他的数量
										if ((Double) (m.get(h).get("count")) > 1) {
											// Appears only for counts above 1. The Double prints
											// as, for example, "3.0", and the regex strips the
											// trailing ".0" so the badge reads "3".
											BadgeView badge = new BadgeView(
													this, iv); // 传入的view为目标
											// view,即你要添加提示的view；
											badge
													.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
											// 设置显示的位置，
											badge
													.setText(String.valueOf(
															m.get(h)
																	.get("count"))
															.replaceAll(
																	"\\.\\d*$",
																	""));
											badge.show();
										}

										h++;
									} else {
										// Invisible rather than gone, so the placeholder keeps its
										// column in the stretched row.
										LinearLayout ll_xz = (LinearLayout) lf
												.inflate(R.layout.xunzhang,
														null);
										ImageView iv = (ImageView) ll_xz
												.findViewById(R.id.xunzhangimg);
										iv
												.setImageResource(R.drawable.xunzhang);
										iv.setVisibility(View.INVISIBLE);
										tr.addView(ll_xz);
									}

								}

							}
							ll_xunzhang.addView(inflate);
						}
					}

					// Shown when no entry fell into any of the seven day buckets.
					if (havadate == false) {
						TextView tvinfo = new TextView(this);
						tvinfo.setGravity(Gravity.CENTER);
						tvinfo.setTextSize(15);
						tvinfo.setTextColor(this.getResources().getColor(R.color.grey));
						tvinfo.setText("本周没有点评勋章");
						ll_xunzhang.addView(tvinfo);
					}
				}
			}
		}

	}

	/**
	 * Merges entries that share a "badgeTitle" into the first entry with that title by adding the
	 * Double counts, and keeps first-seen order. For example, [A:1, B:2, A:3] becomes [A:4, B:2].
	 * The list is copied, but the maps are not, so the first map of each title is changed in
	 * place.
	 */
	public List listAddXunZhang(List list) {
		List toList = new ArrayList();
		List fromList = new ArrayList(list);

		for (int i = 0, j = fromList.size(); i < j; i++) {
			Object o = fromList.get(i);

			boolean ishave = false;
			for (int h = 0, k = toList.size(); h < k; h++) {
				// Titles in toList are already unique, so at most one entry matches; the loop
				// still scans the whole list.
				if (((Map) toList.get(h)).get("badgeTitle").equals(
						((Map) o).get("badgeTitle"))) {
					((Map) toList.get(h)).put("count",
							(Double) (((Map) toList.get(h)).get("count"))
									+ (Double) (((Map) o).get("count")));
					ishave = true;
				}
			}
			if (!ishave) {
				toList.add(o);
			}
		}

		return toList;

	}

}
