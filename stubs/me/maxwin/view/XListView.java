/*
 * Stand-in for the unserved XListView library (me.maxwin.view), written from the app's callers: a ListView whose
 * one header (list position 0) is pulled down to refresh and, once setPullLoadEnable(true), whose footer is pulled
 * up at the bottom to load more. Pulling either past the header's full height and releasing calls the listener.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrodex.whysoul.R;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final View mHeaderContent; // its height is the shown part of the header
	private final int mHeaderHeight;
	private final TextView mHeaderHint, mHeaderTime, mFooterHint;
	private final View mHeaderArrow, mHeaderProgress, mFooterContent, mFooterProgress;
	private IXListViewListener mListener;
	private boolean mPullLoad, mRefreshing, mLoading;
	private float mLastY = Float.NaN;
	private int mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHeight = ((ViewGroup) mHeaderContent).getChildAt(0).getLayoutParams().height;
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		setFooterPull(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || Float.isNaN(mLastY)) {
			mLastY = ev.getY(); // a row that took the down hands the list only the later moves
		}
		float dy = ev.getY() - mLastY;
		mLastY = ev.getY();
		int shown = mHeaderContent.getLayoutParams().height;
		if (action == MotionEvent.ACTION_MOVE) {
			if (getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				setHeaderHeight(shown + (int) dy);
				setSelection(0);
			} else if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || dy < 0)) {
				setFooterPull(mFooterPull - (int) dy);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastY = Float.NaN;
			boolean refresh = action == MotionEvent.ACTION_UP && !mRefreshing && shown > mHeaderHeight;
			boolean load = action == MotionEvent.ACTION_UP && mFooterPull > mHeaderHeight;
			mRefreshing |= refresh;
			mLoading |= load;
			setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			setFooterPull(0);
			if (refresh && mListener != null) {
				mListener.onRefresh();
			}
			if (load && mListener != null) {
				mListener.onLoadMore();
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: height > mHeaderHeight ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		((MarginLayoutParams) mFooterContent.getLayoutParams()).bottomMargin = mFooterPull;
		mFooterContent.requestLayout();
		mFooterHint.setText(mFooterPull > mHeaderHeight ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(mLoading ? View.INVISIBLE : View.VISIBLE);
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.INVISIBLE);
	}
}
