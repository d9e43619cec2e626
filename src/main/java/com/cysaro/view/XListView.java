/*
 * Turns vertical drags into header or footer padding. onTouchEvent tracks the last raw Y, divides
 * each move by 1.8, and grows the header at the top or the footer at the bottom. On release it
 * decides whether to start a refresh or a load, then animates the padding back through the
 * Scroller, and computeScroll applies it each frame. Header and footer each move through normal,
 * ready and loading states that set the arrow, progress and hint. The host answers onRefresh and
 * onLoadMore and calls stopRefresh or stopLoadMore to leave loading.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.cysaro.R;

/**
 * 下拉刷新、上拉加载更多的ListView. The header is list position 0, so data rows start at 1; the
 * footer is added with the first adapter. Header and footer are not selectable, so item clicks
 * never land on them.
 */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离(px)松开即加载
	private static final int SCROLL_DURATION = 400;
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private Scroller scroller;
	private boolean scrollHeader; // 回弹的是头部还是底部
	private Animation arrowUp;
	/**
	 * -1 means no gesture is being tracked; the next event seeds it.
	 */
	private float lastY = -1;

	// 头部: 内容整体高 headerFull, 通过负的上内边距只露出底部 headerVisible 高
	private LinearLayout headerView;
	private View headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	/**
	 * headerFull is the measured content height. headerVisible is the shown height, which exceeds
	 * headerFull when overpulled.
	 */
	private int headerVisible, headerFull;
	/**
	 * pullRefreshing stays true from the releasing touch until stopRefresh.
	 */
	private boolean enablePullRefresh = true, pullRefreshing;

	// 底部: 上拉时用下内边距把它顶高
	private LinearLayout footerView;
	private View footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad, pullLoading, footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Turns the arrow 180 degrees about its centre. fillAfter keeps it pointing up until the
		// animation is cleared.
		arrowUp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		arrowUp.setFillAfter(true);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = new LinearLayout(context);
		headerContent = inflater.inflate(R.layout.xlistview_header, headerView, false);
		headerView.addView(headerContent);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		setHeaderState(STATE_NORMAL);
		// Starts collapsed: the top padding is minus the full content height.
		setHeaderHeight(0);
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.addView(inflater.inflate(R.layout.xlistview_footer, footerView, false));
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer also loads more, under the same enabled and not-already-loading
		// checks.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Pull-to-load starts off, with the footer content hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 保证在最后
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// GONE hides only the footer content. The footer row stays in the list.
		footerView.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			// Enabling clears any loading state, so a load still running counts as finished.
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void stopRefresh() {
		// Without a refresh in progress this does nothing, so repeated calls have no effect.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**上次刷新时间**/
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events can arrive without a preceding ACTION_DOWN, so the first one seeds lastY.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The damping halves drags roughly: a 90 px finger move changes the padding by 50 px.
			float deltaY = (ev.getRawY() - lastY) / OFFSET_RADIO;
			lastY = ev.getRawY();
			// The header grows only when the first row is at the top and it is already open or
			// being pulled down. Pushing up while open shrinks it, floored at 0.
			if (enablePullRefresh && getFirstVisiblePosition() == 0 && (headerVisible > 0 || deltaY > 0)) {
				setHeaderHeight(headerVisible + (int) deltaY);
				if (!pullRefreshing) {
					// It becomes ready once the visible height passes the full content height.
					// During a refresh, the loading state is left as it is.
					setHeaderState(headerVisible > headerFull ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned to its top while the header is pulled.
				setSelection(0); // 下拉时列表停在顶部
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
				// Moving up gives a negative deltaY, which raises the padding, never below 0.
				// Padding 30 with deltaY -25 gives 55, past the 50 px threshold, so the hint turns
				// ready.
				int bottom = Math.max(0, footerView.getPaddingBottom() - (int) deltaY);
				footerView.setPadding(0, 0, 0, bottom);
				if (!pullLoading) {
					setFooterState(bottom > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so the next gesture starts from its own first event.
			lastY = -1;
			if (headerVisible > 0) {
				// 拉过整个头部再松开: 刷新
				if (!pullRefreshing && headerVisible > headerFull) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// Runs whether or not a refresh started: it settles at headerFull while
				// refreshing, otherwise at 0.
				resetHeaderHeight();
			} else if (footerView.getPaddingBottom() > 0) {
				if (footerView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				scrollHeader = false;
				// Animates the footer padding from its current value to 0. scrollHeader false
				// routes computeScroll to the footer.
				scroller.startScroll(0, footerView.getPaddingBottom(), 0, -footerView.getPaddingBottom(), SCROLL_DURATION);
				invalidate();
			}
			break;
		}
		// Every event still reaches ListView, so the list scrolls as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs. postInvalidate requests the next frame until it
		// ends.
		if (scroller.computeScrollOffset()) {
			if (scrollHeader) {
				setHeaderHeight(scroller.getCurrY());
			} else {
				footerView.setPadding(0, 0, 0, scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setHeaderHeight(headerVisible); // 宽度变了, 头部内容高度重新量
	}

	private void setHeaderHeight(int height) {
		// Before layout the width is 0, so the content is measured unconstrained. After layout it
		// is measured at the exact list width, so wrapped text gets its real height.
		int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
		headerContent.measure(widthSpec, MeasureSpec.UNSPECIFIED);
		headerFull = headerContent.getMeasuredHeight();
		headerVisible = Math.max(height, 0);
		// Negative top padding hides all but the bottom headerVisible px: full 60 and visible 20
		// give -40. Past full height the padding turns positive, adding space above the content.
		headerView.setPadding(0, headerVisible - headerFull, 0, 0);
	}

	// 松手后回弹: 刷新中停在整个头部的高度, 否则收起
	private void resetHeaderHeight() {
		// Nothing is done when collapsed, or when refreshing with the header at or below full
		// height, where it stays.
		if (headerVisible == 0 || (pullRefreshing && headerVisible <= headerFull)) {
			return;
		}
		int target = pullRefreshing ? headerFull : 0;
		scrollHeader = true;
		scroller.startScroll(0, headerVisible, 0, target - headerVisible, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		// 箭头朝上: 松开即刷新
		if (state == STATE_READY) {
			// Starts the rotation only once, so moves while ready do not restart it.
			if (headerArrow.getAnimation() == null) {
				headerArrow.startAnimation(arrowUp);
			}
		} else {
			headerArrow.clearAnimation();
		}
		headerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		headerHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		// Loading has no text of its own: the hint is hidden and the progress shown.
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Blocks a second load while one runs, and any load while pulling is disabled.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			setFooterState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}
}
