/*
 * Shows the children of one group in a list that can be filtered by name or pinyin initials,
 * sorted by surname pinyin or by one of three counters, and multi-selected. Data arrives
 * asynchronously: onCreate requests the locally stored list, onResume requests the server list,
 * and onExcutedCommand swaps in the returned list, sorts it, binds or refreshes MyAdapter and
 * rebuilds the surname index strip. Two shared lists drive the screen, childrenlist with all
 * children and childrenlist_search with the filter hits, and the row click, selection and row
 * rendering use the hits whenever that list is non-empty. Tapping a row with nothing selected, or
 * the shuoyu button with a selection, opens HealthStatusActivity, and onActivityResult bumps the
 * matching counter and clears the selection.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.DataModel.ChildrenModel;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.service.ChildrenDetailService;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.ClearEditText;
import com.cysaro.view.UINavigationView;
import com.cysaro.view.XScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 宝贝列表界面信息显示
 * 
 */
public class ChildrenDetailActivity extends BaseListActivity {
	/**
	 * Reassigned, not refilled, on each fetch result, which is why the remote branch keeps the old
	 * reference to copy selection from it.
	 */
	private List<ChildrenModel> childrenlist = new ArrayList<ChildrenModel>();
	/**
	 * Rebuilt on each search text change from entries of childrenlist, added as the same objects,
	 * so setting issel on a hit also changes it in the full list.
	 */
	private List<ChildrenModel> childrenlist_search = new ArrayList<ChildrenModel>();
	private ClearEditText tv_search;
	private LinearLayout tv_xingdaohang;
	/**
	 * Panel shown by displayShouyuWin while at least one child in the visible list is selected.
	 */
	private View ll_shuoyuwin;
	private View ll_paixu_quxiao;
	private View ll_paixu_queding;
	private View shuoyu;
	/**
	 * Sort chooser panel; its children whose tag is one character are the options, with the chosen
	 * one painted gray and the rest white.
	 */
	private LinearLayout paixuwin;
	/**
	 * Its text is its state: "取消选择" while everything visible is selected, "全选" otherwise.
	 */
	private TextView quxiao;
	/**
	 * up and down are arrows for the surname strip, shown only when the strip is taller than its
	 * scroll view.
	 */
	private View up;
	private View down;
	private XScrollView xscroll_xingdaohang;
	private ListView list;
	/**
	 * Created anew each time displayShouyuWin posts a delayed scroll.
	 */
	private static Handler handler;
	private String groupId = null;
	private String username = null;
	MyAdapter listItemAdapter = null;
	/**
	 * pxtype is the applied sort code; pxtype_temp is the code picked in the sort panel, applied
	 * only when the confirm view is tapped.
	 */
	private String pxtype = "X";// X R Y G 姓氏 健康 批评 表扬
	private String pxtype_temp = "X";
	/**
	 * Right navigation button; its text names the applied sort and a tap opens the sort panel.
	 */
	TextView rightt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childrenlist);
		tv_search = (ClearEditText) ViewUtil.$(this, R.id.tv_search);
		tv_xingdaohang = (LinearLayout) ViewUtil.$(this, R.id.tv_xingdaohang);
		ll_shuoyuwin = ViewUtil.$(this, R.id.ll_shuoyuwin);
		ll_paixu_quxiao = ViewUtil.$(this, R.id.ll_paixu_quxiao);
		ll_paixu_queding = ViewUtil.$(this, R.id.ll_paixu_queding);
		shuoyu = ViewUtil.$(this, R.id.shuoyu);
		paixuwin = (LinearLayout) ViewUtil.$(this, R.id.paixuwin);
		quxiao = (TextView) ViewUtil.$(this, R.id.quxiao);
		up = ViewUtil.$(this, R.id.tv_up);
		down = ViewUtil.$(this, R.id.tv_down);

		// The starting intent must carry groupName and groupId extras; groupId and username are
		// later the only parameters of both fetch commands.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("groupName");
		groupId = bundle.getString("groupId");
		list = getListView();
		list.requestFocus();
		// A row tap navigates only when nothing is selected in the visible list; while a selection
		// exists the tap does nothing here and selection goes through each row's sel view instead.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean issel = false;
				// Checks the hits when any exist, else the full list, the same choice getView
				// makes, so position indexes the entry that was rendered.
				if (childrenlist_search.size() > 0) {
					for (int i = 0, j = childrenlist_search.size(); i < j; i++) {
						if (childrenlist_search.get(i).getIssel().equals("1")) {
							issel = true;
							break;
						}
					}
				} else {
					for (int i = 0, j = childrenlist.size(); i < j; i++) {
						if (childrenlist.get(i).getIssel().equals("1")) {
							issel = true;
							break;
						}
					}
				}
				// 没有被选中跳转
				if (!issel) {
					ChildrenModel gm;
					if (childrenlist_search.size() > 0) {
						gm = childrenlist_search.get(position);
					} else {
						gm = childrenlist.get(position);
					}
					String childId = gm.getChildId();
					Intent i = new Intent(ChildrenDetailActivity.this, HealthStatusActivity.class);
					i.putExtra("ChildId", childId);
					// The result comes back to onActivityResult under this request code.
					startActivityForResult(i, ChildrenDetailService.DIANPINGXUESHENG);
				}
			}
		});
		username = ConstantsDAO.getCurrentUser(this);
		UINavigationView uiview = (UINavigationView) ViewUtil.$(this, R.id.uinavigationView);
		uiview.setTitle(title);
		uiview.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.rightt = uiview.getBtn_right();
		this.rightt.setTextColor(getResources().getColor(R.color.bla));
		this.rightt.setText("姓氏排序");
		this.rightt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paixuwin.setVisibility(View.VISIBLE);
			}
		});

		// 取消排序
		ll_paixu_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards the pending choice: pxtype_temp goes back to the applied code,
				// every option view is whitened and the one tagged with pxtype is grayed again.
				pxtype_temp = pxtype;
				for (int i = 0, j = paixuwin.getChildCount(); i < j; i++) {
					View view = paixuwin.getChildAt(i);
					if (view.getTag() != null && view.getTag().toString().length() == 1) {
						view.setBackgroundColor(getResources().getColor(R.color.white));
					}
					if (view.getTag() != null && view.getTag().equals(pxtype)) {
						view.setBackgroundColor(getResources().getColor(R.color.gray));
					}
				}
				paixuwin.setVisibility(View.GONE);
			}
		});

		ll_paixu_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sorting runs only when the pending code differs, e.g. picking "R" while "X"
				// applies sorts both lists by red count descending and relabels rightt.
				if (pxtype_temp.equals(pxtype)) {
					paixuwin.setVisibility(View.GONE);
				} else {
					pxtype = pxtype_temp;
					paixuList();
					if (listItemAdapter != null)
						listItemAdapter.notifyDataSetChanged();
					paixuwin.setVisibility(View.GONE);
				}
			}

		});

		tv_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke rebuilds the hits from scratch: the trimmed, lowercased input is
				// matched as a substring of the lowercased name or of the lowercased
				// PinyinUtil.getFirstSpell of the name. Hits keep childrenlist's order, so the
				// current sort carries over, and empty input leaves no hits, so the rows come from
				// the full list again.
				childrenlist_search.clear();
				String userInput = String.valueOf(s);
				if (userInput.length() > 0) {
					for (int i = 0, j = childrenlist.size(); i < j; i++) {
						String m = childrenlist.get(i).getChildName();
						if (m.toLowerCase().contains(userInput.trim().toLowerCase())
								|| PinyinUtil.getFirstSpell(m).toLowerCase()
										.contains(userInput.trim().toLowerCase())) {
							childrenlist_search.add(childrenlist.get(i));
						}
					}
				}
				if (listItemAdapter != null)
					listItemAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the visible list: with label "取消选择" every entry is deselected, the panel
				// hidden and the label reset to "全选"; otherwise every entry is selected and the
				// label becomes "取消选择".
				TextView tv = (TextView) v;
				List<ChildrenModel> templist;
				if (childrenlist_search.size() > 0) {
					templist = childrenlist_search;
				} else {
					templist = childrenlist;
				}
				if (tv.getText().toString().equals("取消选择")) {
					for (int i = 0, j = templist.size(); i < j; i++) {
						templist.get(i).setIssel("0");
					}
					ll_shuoyuwin.setVisibility(View.GONE);
					tv.setText("全选");
					if (listItemAdapter != null)
						listItemAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0, j = templist.size(); i < j; i++) {
						templist.get(i).setIssel("1");
					}
					tv.setText("取消选择");
					if (listItemAdapter != null)
						listItemAdapter.notifyDataSetChanged();
				}

			}
		});

		shuoyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the ids of selected entries as ",a,b", e.g. ids 7 and 9 give ",7,9", and
				// replaceFirst strips the leading comma to "7,9"; onActivityResult splits the
				// returned id string on the same comma.
				String selstr = "";
				if (childrenlist_search.size() > 0) {
					for (int i = 0; i < childrenlist_search.size(); i++) {
						if (childrenlist_search.get(i).getIssel().equals("1")) {
							selstr += "," + childrenlist_search.get(i).getChildId();
						}
					}
				} else {
					for (int i = 0; i < childrenlist.size(); i++) {
						if (childrenlist.get(i).getIssel().equals("1")) {
							selstr += "," + childrenlist.get(i).getChildId();
						}
					}
				}
				Intent i = new Intent(ChildrenDetailActivity.this, HealthStatusActivity.class);
				i.putExtra("ChildId", selstr.replaceFirst("^,", ""));
				startActivityForResult(i, ChildrenDetailService.DIANPINGXUESHENG);
			}
		});

		xscroll_xingdaohang = (XScrollView) ViewUtil.$(this, R.id.xscroll_xingdaohang);
		xscroll_xingdaohang.setUpview(up);
		xscroll_xingdaohang.setDownview(down);

		// Both this local request and the server request sent from onResume are answered in
		// onExcutedCommand, and whichever result is handled later replaces childrenlist.
		local_refresh();
	}

	// 显示说预按钮窗口
	private void displayShouyuWin(int p) {
		// Counts selected entries in the visible list; any selection shows the panel, and quxiao's
		// label is kept in step, "取消选择" when every entry is selected and "全选" when only some are.
		boolean issel = false;
		int selcont = 0;
		List<ChildrenModel> templist;
		if (childrenlist_search.size() > 0) {
			templist = childrenlist_search;
		} else {
			templist = childrenlist;
		}
		for (int i = 0, j = templist.size(); i < j; i++) {
			if (templist.get(i).getIssel().equals("1")) {
				issel = true;
				selcont += 1;
			}
		}
		if (issel) {
			ll_shuoyuwin.setVisibility(View.VISIBLE);
			if (selcont == templist.size()) {
				if (quxiao.getText().toString().equals("全选"))
					quxiao.setText("取消选择");
			} else {
				if (quxiao.getText().toString().equals("取消选择"))
					quxiao.setText("全选");
			}
		} else
			ll_shuoyuwin.setVisibility(View.GONE);

		// Fires when the list is scrolled to within two rows of its end and the tapped position is
		// one of the last two; with 10 rows, a last visible position of 8 or more and p = 8 (> 7)
		// post a scroll two rows down after 50 ms.
		if (list.getLastVisiblePosition() >= list.getAdapter().getCount() - 2
				&& p > list.getAdapter().getCount() - 3) {
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					list.setSelection(list.getFirstVisiblePosition() + 2);
				}
			}, 50);
		}
	}

	// 单独处理排序
	private void paixuList() {
		// Both lists are sorted with the same comparator so the hits keep the full list's order,
		// and rightt's label is set to the sort's name. "X" compares full pinyin spellings
		// ascending; "G", "R" and "Y" sort by green, red or yellow count descending through rhs
		// minus lhs, e.g. counts 3 and 5 give 5 - 3 = 2, so the 5 comes first. Any other code
		// leaves both lists and the label as they were.
		if (pxtype.equals("X")) {
			Collections.sort(childrenlist, new Comparator<ChildrenModel>() {// 按汉语拼音进行排序
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							String lhsname = PinyinUtil.getFullSpell(lhs.getChildName());
							String rhsname = PinyinUtil.getFullSpell(rhs.getChildName());
							return lhsname.compareTo(rhsname);
						}
					});
			Collections.sort(childrenlist_search, new Comparator<ChildrenModel>() {// 按汉语拼音进行排序
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							String lhsname = PinyinUtil.getFullSpell(lhs.getChildName());
							String rhsname = PinyinUtil.getFullSpell(rhs.getChildName());
							return lhsname.compareTo(rhsname);
						}
					});
			this.rightt.setText("姓氏排序");
		} else if (pxtype.equals("G")) {
			Collections.sort(childrenlist, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lgn = lhs.getGreencount();
							int rgn = rhs.getGreencount();
							return rgn - lgn;
						}
					});
			Collections.sort(childrenlist_search, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lgn = lhs.getGreencount();
							int rgn = rhs.getGreencount();
							return rgn - lgn;
						}
					});
			this.rightt.setText("表扬排序");
		} else if (pxtype.equals("R")) {
			Collections.sort(childrenlist, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lrn = lhs.getRedcount();
							int rrn = rhs.getRedcount();
							return rrn - lrn;
						}
					});
			Collections.sort(childrenlist_search, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lrn = lhs.getRedcount();
							int rrn = rhs.getRedcount();
							return rrn - lrn;
						}
					});
			this.rightt.setText("健康排序");
		} else if (pxtype.equals("Y")) {
			Collections.sort(childrenlist, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lyn = lhs.getYellowcount();
							int ryn = rhs.getYellowcount();
							return ryn - lyn;
						}
					});
			Collections.sort(childrenlist_search, new Comparator<ChildrenModel>() {
						public int compare(ChildrenModel lhs, ChildrenModel rhs) {
							int lyn = lhs.getYellowcount();
							int ryn = rhs.getYellowcount();
							return ryn - lyn;
						}
					});
			this.rightt.setText("批评排序");
		}
	}

	/**
	 * Takes the tapped option view and maps its tag to the pending code: a null tag gives "X", an
	 * unknown tag keeps the applied code. All one-character-tagged options are whitened and v is
	 * grayed; pxtype itself stays unchanged until the confirm view is tapped.
	 */
	public void clickPXType(View v) {
		pxtype_temp = pxtype;
		if (v.getTag() == null) {
			pxtype_temp = "X";
		} else if (v.getTag().equals("X")) {
			pxtype_temp = "X";
		} else if (v.getTag().equals("R")) {
			pxtype_temp = "R";
		} else if (v.getTag().equals("Y")) {
			pxtype_temp = "Y";
		} else if (v.getTag().equals("G")) {
			pxtype_temp = "G";
		}
		for (int i = 0, j = paixuwin.getChildCount(); i < j; i++) {
			View view = paixuwin.getChildAt(i);
			if (view.getTag() != null && view.getTag().toString().length() == 1) {
				view.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
		v.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	// 设置姓名首字母显示，便于查找
	private void disXingChaxun() {
		// Walks childrenlist in its current order and adds one TextView per distinct first
		// character of a name, found by a linear scan of listtemp, so letters appear in sort
		// order; each name must be non-empty for substring(0, 1).
		List<String> listtemp = new ArrayList<String>();
		tv_xingdaohang.removeAllViews();

		for (int i = 0, j = childrenlist.size(); i < j; i++) {
			String name = childrenlist.get(i).getChildName();
			boolean have = false;
			for (int k = 0, h = listtemp.size(); k < h; k++) {
				if (listtemp.get(k).equals(name.substring(0, 1))) {
					have = true;
				}
			}
			if (!have) {
				listtemp.add(name.substring(0, 1));
				final TextView child = new TextView(this);
				child.setTextSize(14);
				child.setPadding(0, FenBianLvUtil.dip2px(this, 10), 0, FenBianLvUtil.dip2px(this, 3));
				child.setFocusable(true);
				child.setClickable(true);
				child.setText(name.substring(0, 1));
				tv_xingdaohang.addView(child);
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A letter tap forces surname sort, then selects the first row whose name
						// starts with that character, searching the hits if any; with no match x
						// stays 0, the top row.
						pxtype = "X";
						paixuList();
						if (listItemAdapter != null)
							listItemAdapter.notifyDataSetChanged();
						TextView tv = (TextView) v;
						int x = 0;
						if (childrenlist_search.size() > 0) {
							for (int m = 0, n = childrenlist_search.size(); m < n; m++) {
								if (childrenlist_search.get(m).getChildName().substring(0, 1).equals(tv.getText())) {
									x = m;
									break;
								}
							}
						} else {
							for (int m = 0, n = childrenlist.size(); m < n; m++) {
								if (childrenlist.get(m).getChildName().substring(0, 1).equals(tv.getText())) {
									x = m;
									break;
								}
							}
						}
						list.setSelection(x);
					}
				});
			}
		}
		// Runs once after the rebuilt strip is laid out, since the listener removes itself: if the
		// strip is taller than its scroll view the down arrow shows and the up arrow only when
		// already scrolled, otherwise both arrows are hidden.
		ViewTreeObserver viewTreeObserver = tv_xingdaohang.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tv_xingdaohang.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (xscroll_xingdaohang.getHeight() < tv_xingdaohang.getHeight()) {
					if (xscroll_xingdaohang.getScrollY() > 0)
						up.setVisibility(View.VISIBLE);
					else
						up.setVisibility(View.INVISIBLE);
					down.setVisibility(View.VISIBLE);
				} else {
					up.setVisibility(View.INVISIBLE);
					down.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including back from HealthStatusActivity, so the
		// server list is fetched each time.
		super.onResume();
		refresh();
	}

	private void refresh() {
		// The progress dialog opened here is closed at the top of onExcutedCommand.
		if (Constants.IS_DEBUG_MODE)
			showToast("DEBUG:开始请求服务器");
		showProgressDialog("请稍候", "正在加载...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupid", groupId);
		params.put("username", username);
		doAsyncCommnad("CMD_FETCH_REMOTE_CHILDREN_DATA", params);
	}

	private void local_refresh() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupid", groupId);
		params.put("username", username);
		doAsyncCommnad("CMD_FETCH_LOCAL_CHILDREN_DATA", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// The dialog is closed for either command, also when the local fetch never opened one.
		closeProgressDialog();
		if (commandId.equals("CMD_FETCH_REMOTE_CHILDREN_DATA")) {
			if (Constants.IS_DEBUG_MODE)
				showToast("DEBUG:服务器返回结束");
			// A remote result without "succeed" or with false leaves the current list, adapter and
			// strip as they were.
			if (rtnExtra.containsKey("succeed") && (Boolean) rtnExtra.get("succeed")) {
				// Keeps selection across a server refresh by matching childId, and the search hits
				// move to the new entries. Children that are only in the new data keep the issel
				// the server sent.
				List<ChildrenModel> childrenlistR = childrenlist;
				childrenlist = (List<ChildrenModel>) rtnExtra.get("data");
				// The bound is zero when either list is null, so no lookup runs on a null list;
				// each old entry is matched to at most one new entry because of the break.
				for (int i = 0, j = childrenlistR == null || childrenlist == null ? 0 : childrenlistR.size(); i < j; i++) {
					for (int k = 0, h = childrenlist.size(); k < h; k++) {
						if (childrenlistR.get(i).getChildId().equals(childrenlist.get(k).getChildId())) {
							childrenlist.get(k).setIssel(childrenlistR.get(i).getIssel());
							int hit = childrenlist_search.indexOf(childrenlistR.get(i));
							if (hit >= 0)
								childrenlist_search.set(hit, childrenlist.get(k));
							break;
						}
					}
				}
				if (childrenlist != null) {
					paixuList();
					// The adapter is built once for the first non-null data and only notified
					// afterwards; it reads the activity's list fields directly, so reassigning
					// childrenlist needs no new adapter.
					if (getListAdapter() == null) {
						listItemAdapter = new MyAdapter(this);
						setListAdapter(listItemAdapter);
					} else {
						listItemAdapter.notifyDataSetChanged();
					}
					disXingChaxun();
				} else {
					setEmptyText("暂无数据");
				}
			}
		} else if (commandId.equals("CMD_FETCH_LOCAL_CHILDREN_DATA")) {
			// The local result has no succeed flag; null data shows the "暂无数据" empty text.
			childrenlist = (List<ChildrenModel>) rtnExtra.get("data");
			if (childrenlist != null) {
				paixuList();
				if (getListAdapter() == null) {
					listItemAdapter = new MyAdapter(this);
					setListAdapter(listItemAdapter);
				} else {
					listItemAdapter.notifyDataSetChanged();
				}
				disXingChaxun();
			} else {
				setEmptyText("暂无数据");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int i, j;
		// Each id in the comma-joined childId gets one added to the red, yellow or green count
		// named by healthflag, on childrenlist entries that the hits share. The lists are not
		// re-sorted, so the new counts show in place until a sort runs again; afterwards every
		// selection is cleared and the panel hidden.
		if (requestCode == ChildrenDetailService.DIANPINGXUESHENG && resultCode == RESULT_OK && data != null) {
			String healthflag = data.getExtras().getString("healthflag");
			String childId = data.getExtras().getString("childId");
			if (childrenlist != null) {
				String[] childidarr = childId.split(",");
				for (int k = 0; k < childidarr.length; k++) {
					String cstr = childidarr[k];
					for (i = 0, j = childrenlist.size(); i < j; i++) {
						if (childrenlist.get(i).getChildId().equals(cstr)) {
							if ("R".equals(healthflag)) {
								childrenlist.get(i).setRedcount(childrenlist.get(i).getRedcount() + 1);
							} else if ("Y".equals(healthflag)) {
								childrenlist.get(i).setYellowcount(childrenlist.get(i).getYellowcount() + 1);
							} else if ("G".equals(healthflag)) {
								childrenlist.get(i).setGreencount(childrenlist.get(i).getGreencount() + 1);
							}
						}
					}
				}
				for (i = 0, j = childrenlist_search.size(); i < j; i++) {
					childrenlist_search.get(i).setIssel("0");
				}
				for (i = 0, j = childrenlist.size(); i < j; i++) {
					childrenlist.get(i).setIssel("0");
				}
				ll_shuoyuwin.setVisibility(View.GONE);
				if (listItemAdapter != null)
					listItemAdapter.notifyDataSetChanged();
			}
		}
		// Cancelling only clears every selection and hides the panel; counts are untouched.
		if (requestCode == ChildrenDetailService.DIANPINGXUESHENG && resultCode == RESULT_CANCELED) {
			for (i = 0, j = childrenlist_search.size(); i < j; i++) {
				childrenlist_search.get(i).setIssel("0");
			}
			for (i = 0, j = childrenlist.size(); i < j; i++) {
				childrenlist.get(i).setIssel("0");
			}
			ll_shuoyuwin.setVisibility(View.GONE);
			if (listItemAdapter != null)
				listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds no data of its own; each call reads childrenlist, childrenlist_search and the search
	 * box from the activity.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
			mImageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// With text in the search box the count is the number of hits, zero when nothing
			// matches; otherwise it is the full list's size.
			if (tv_search.getText().length() > 0)
				return childrenlist_search.size();
			return childrenlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Uses the same non-empty-hits rule as getView and the row click handler.
			return childrenlist_search.size() > 0 ? childrenlist_search.get(arg0) : childrenlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildrenModel gm;
			if (childrenlist_search.size() > 0) {
				gm = childrenlist_search.get(position);
			} else {
				gm = childrenlist.get(position);
			}
			// New rows inflate and cache their child views in a holder stored as the row's tag;
			// recycled rows take the holder back from the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.children_list_item, null);
				holder.sel = ViewUtil.$(convertView, R.id.v_sel);
				holder.img = (ImageView) ViewUtil.$(convertView, R.id.img);
				holder.username = (TextView) ViewUtil.$(convertView, R.id.title);
				holder.evaluate1 = (TextView) ViewUtil.$(convertView, R.id.txt1);
				holder.evaluate2 = (TextView) ViewUtil.$(convertView, R.id.txt2);
				holder.evaluate3 = (TextView) ViewUtil.$(convertView, R.id.txt3);
				holder.evaluate1.setTypeface(Typeface.DEFAULT_BOLD);// 设置字体
				holder.evaluate2.setTypeface(Typeface.DEFAULT_BOLD);
				holder.evaluate3.setTypeface(Typeface.DEFAULT_BOLD);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String childname = gm.getChildName();
			holder.username.setText(childname);
			holder.evaluate1.setText(gm.getRedcount() + "");
			holder.evaluate2.setText(gm.getYellowcount() + "");
			holder.evaluate3.setText(gm.getGreencount() + "");
			// The sel view's color mirrors issel, "1" painting it with the selection color.
			if (gm.getIssel().equals("1"))
				holder.sel.setBackgroundColor(getResources().getColor(R.color.dianpingsel));
			else
				holder.sel.setBackgroundColor(getResources().getColor(R.color.white));

			// The row first shows the nohead placeholder; with a logo id the loader is given a
			// cache file named after the child id plus ".jpg", and its callback sets the bitmap or
			// falls back to nohead when the bitmap is null.
			holder.img.setBackgroundResource(R.drawable.nohead);
			holder.img.setVisibility(View.VISIBLE);
			String logoimg = gm.getLogoImgId();
			if (!StringUtil.isBlank(logoimg)) {
				String tempfilename = gm.getChildId();
				String filepath = Constants.getCachePath(ChildrenDetailActivity.this) + tempfilename + ".jpg";
				mImageLoader.displayImage(logoimg, holder.img, false, position, filepath,
						new ImageLoader.OnImageLoadListener() {
							public void onImageLoad(View view, Integer t, String path, Bitmap bitmap) {
								if (view != null) {
									ImageView h = (ImageView) view;
									if (bitmap != null)
										h.setImageBitmap(bitmap);
									else
										h.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nohead));
								}
							}

							public void onError(Integer t) {
							}
						});
			} else {
				holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nohead));
			}
			// The listener is replaced on every bind so a recycled row acts on its current
			// position. A tap flips issel between "0" and "1" and recolors only this view, without
			// notifying the adapter, then displayShouyuWin updates the panel and quxiao's label.
			holder.sel.setOnClickListener(null);
			final int p_t = position;
			holder.sel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChildrenModel temp;
					if (childrenlist_search.size() > 0) {
						temp = childrenlist_search.get(position);
					} else {
						temp = childrenlist.get(position);
					}
					if (temp.getIssel().equals("1")) {
						temp.setIssel("0");
						v.setBackgroundColor(getResources().getColor(R.color.white));
						displayShouyuWin(p_t);
					} else {
						temp.setIssel("1");
						v.setBackgroundColor(getResources().getColor(R.color.dianpingsel));
						displayShouyuWin(p_t);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Row views looked up once per inflated row and reused through the row's tag.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView username;
		public TextView evaluate1;
		public TextView evaluate2;
		public TextView evaluate3;
		public View sel;
	}
}
