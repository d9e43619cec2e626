/*
 * Lists class groups fetched with "CMD_FETCH_REMOTE_DATA", requested on create and again on every
 * resume. Each reply replaces mData. The adapter reads mData directly rather than holding its own
 * copy, so a notify after the replacement is enough to show the new list. Tapping a row opens
 * ChildrenDetailActivity with that group's decoded name and raw id.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.response.model.ClassGroupResponse;
import com.cysaro.util.Base64;
import com.cysaro.util.CustomProgressDialog;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluateStudentActivity extends BaseListActivity {

	/**
	 * Shared by the adapter and the click listener and replaced wholesale by each reply, so row
	 * positions always index the list currently shown.
	 */
	private List<ClassGroupResponse> mData = new ArrayList<ClassGroupResponse>();

	private ListView list;
	MyAdapter listItemAdapter = null;
	private CustomProgressDialog progressDialog = null;

	private void refresh() {
		// The toast appears only in debug builds; the request itself always goes out, with empty
		// parameters.
		if (Constants.IS_DEBUG_MODE) {
			showToast("DEBUG:开始请求服务器");
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		this.doAsyncCommnad("CMD_FETCH_REMOTE_DATA", params);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		UINavigationView navi = (UINavigationView) ViewUtil.$(this, R.id.uinavigationView);
		navi.getBtn_left().setVisibility(View.INVISIBLE);
		navi.setTitle(getResources().getText(R.string.evaluate).toString());
		navi.getBtn_right().setVisibility(View.GONE);
		list = this.getListView();
		// position indexes the same mData that the adapter renders, so a tapped row maps to its
		// group.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassGroupResponse gm = mData.get(position);
				String groupId = gm.getI();
				// The name is decoded with Base64.decodeToDefaultString before it is passed on,
				// while the id from getI is passed as it is.
				String groupName = Base64.decodeToDefaultString(gm.getR());
				Intent i = new Intent(EvaluateStudentActivity.this, ChildrenDetailActivity.class);
				i.putExtra("groupName", groupName);
				i.putExtra("groupId", groupId);
				startActivity(i);
			}
		});
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refresh();
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if (commandId.equals("CMD_FETCH_REMOTE_DATA")) {
			if (Constants.IS_DEBUG_MODE) {
				this.showToast("DEBUG:服务器返回结束");
			}
			// A null list and an empty list both set the empty text; a null list also makes
			// getCount return 0.
			mData = (List<ClassGroupResponse>) rtnExtra.get("data");
			if (mData == null) {
				setEmptyText("暂无数据");
			} else if (mData != null && mData.size() == 0) {
				setEmptyText("暂无数据");
			}
			// The first reply creates and sets the adapter; later replies only notify, because
			// getCount and getView read the current mData field.
			if (listItemAdapter == null) {
				listItemAdapter = new MyAdapter(this);
				setListAdapter(listItemAdapter);
			} else {
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		public int getCount() {
			// A null list yields an empty list view.
			return mData != null ? mData.size() : 0;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mData != null) {
				final ClassGroupResponse gm = mData.get(position);
				// A fresh holder is created on every call but replaced by the row's tag when the
				// view is recycled.
				ViewHolder holder = new ViewHolder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.picwithtitle, null);
					holder.img = (ImageView) ViewUtil.$(convertView, R.id.ItemImage);
					holder.title = (TextView) ViewUtil.$(convertView, R.id.ItemText);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Every row gets a bold title and the same fixed background image, so the rows
				// differ only by their decoded group name.
				holder.title.setTypeface(Typeface.DEFAULT_BOLD);
				holder.img.setBackgroundResource(R.drawable.u30_original);
				holder.title.setText(Base64.decodeToDefaultString(gm.getR()));
			}
			return convertView;
		}
	}
}
