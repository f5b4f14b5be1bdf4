/*
 * Stand-in for the unserved pull-to-refresh library (com.handmark.pulltorefresh.library), written from the app's
 * callers: a vertical LinearLayout of a top indicator, the refreshable view and a bottom indicator. Pulling down
 * where the view can scroll no higher (or up where it can scroll no lower) past the indicator's full height and
 * releasing calls onPullDownToRefresh (onPullUpToRefresh); the indicator then shows until onRefreshComplete().
 * Both directions are always on (no caller sets a mode). The layout's attributes also reach the inner view (so a
 * grid's numColumns applies), all but its id and visibility, which stay with this wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader, mFooter;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mListener;
	private LoadingLayout mPulled; // the indicator the current touch pulls, or null
	private boolean mRefreshing;
	private float mDownY;

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setPull(0);
		mFooter.setPull(0);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<ILoadingLayout> targets = new ArrayList<ILoadingLayout>();
		if (includeStart) {
			targets.add(mHeader);
		}
		if (includeEnd) {
			targets.add(mFooter);
		}
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				for (ILoadingLayout l : targets) l.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				for (ILoadingLayout l : targets) l.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				for (ILoadingLayout l : targets) l.setReleaseLabel(label);
			}

			public void setLastUpdatedLabel(CharSequence label) {
				for (ILoadingLayout l : targets) l.setLastUpdatedLabel(label);
			}
		};
	}

	/** Children given in the layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulled = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulled == null) {
			mPulled = pulledBy(ev);
		}
		return mPulled != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			if (mPulled == null) {
				mPulled = pulledBy(ev);
			}
			if (mPulled != null) {
				float dy = ev.getY() - mDownY;
				mPulled.setPull((int) (mPulled == mHeader ? dy : -dy));
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulled != null) {
			LoadingLayout pulled = mPulled;
			mPulled = null;
			if (action == MotionEvent.ACTION_UP && pulled.isReady()) {
				mRefreshing = true;
				pulled.setRefreshing();
				if (mListener != null) {
					if (pulled == mHeader) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			} else {
				pulled.setPull(0);
			}
		}
		return true;
	}

	/** The indicator a move pulls: past the touch slop, towards where the view can scroll no further. */
	private LoadingLayout pulledBy(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return null;
		}
		if (dy > 0 && !mRefreshableView.canScrollVertically(-1)) {
			return mHeader;
		}
		return dy < 0 && !mRefreshableView.canScrollVertically(1) ? mFooter : null;
	}

	/** A pull indicator: its height follows the pull; its label asks to pull, to release, or says it refreshes. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final int mFullHeight;
		private final TextView mLabel, mLastUpdated;
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mFullHeight = (int) (60 * getResources().getDisplayMetrics().density);
			mLabel = new TextView(context);
			mLastUpdated = new TextView(context);
			mLastUpdated.setVisibility(View.GONE);
			addView(mLabel);
			addView(mLastUpdated);
		}

		void setPull(int height) {
			setHeight(height);
			mLabel.setText(height > mFullHeight ? mReleaseLabel : mPullLabel);
		}

		boolean isReady() {
			return getLayoutParams().height > mFullHeight;
		}

		void setRefreshing() {
			setHeight(mFullHeight);
			mLabel.setText(mRefreshingLabel);
		}

		private void setHeight(int height) {
			getLayoutParams().height = Math.max(0, height);
			requestLayout();
		}

		public void setPullLabel(CharSequence label) {
			mPullLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			mReleaseLabel = label;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			mLastUpdated.setVisibility(View.VISIBLE);
		}
	}
}
