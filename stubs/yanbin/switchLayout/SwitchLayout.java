// Replacement for the outside yanbin.switchLayout pager library: a horizontal pager over its XML children,
// one full-size page each; a swipe or snapToScreen moves one page and reports the page it settles on.
package yanbin.switchLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwitchLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private OnViewChangeListener listener;
	private int curScreen;
	private float lastX;
	private float downX;
	private boolean dragging;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(curScreen * width, 0);
	}

	/** Scrolls to page index; an index past the last page is reported as it is, so the caller may leave. */
	public void snapToScreen(int index) {
		curScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(curScreen * getWidth(), 0);
		if (listener != null) {
			listener.onViewChange(index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
