package net.prinevan.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out as pages side by side and shows one at a time. A page is changed by
 * snapNext/snapPrevious or by a horizontal swipe; after a swipe the PageCallback gets the page.
 */
public class PageViewGroup extends ViewGroup {

	public interface PageCallback {
		void callback(int curPage);
	}

	/**
	 * A swipe faster than this (px per second) goes to the neighbouring page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker = null;
	private PageCallback mCallback = null;
	private int mCurPage = 0;
	private float mDownX;
	private float mLastX;

	public PageViewGroup(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallBackListener(PageCallback callback) {
		mCallback = callback;
	}

	public void snapNext() {
		snapToPage(mCurPage + 1);
	}

	public void snapPrevious() {
		snapToPage(mCurPage - 1);
	}

	private void snapToPage(int page) {
		// Clamped to the pages that exist: with 3 pages, snapNext on page 2 stays on 2. With no
		// children it gives 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// Duration in ms equals the distance in px, so 720 px takes 720 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		mCurPage = page;
		// Keeps two step loops from running at once.
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	/**
	 * Moves the pages one animation frame further until the snap is done.
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Returns false once the snap is done, which ends the loop.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly this view's size, which snapToPage and the page arithmetic
			// rely on.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i starts at x = i * width, so page n is shown at scrollX n * width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// The old offset belongs to the old width, so the current page is shown again without
			// animation.
			mScroller.forceFinished(true);
			scrollTo(mCurPage * width, 0);
		}
	}

	/**
	 * Takes the touch from the icons once it moves sideways further than the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// getAction() is not masked, so a second finger's events fall to default and are ignored.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch during a snap takes over, so the user can catch the moving pages.
			return !mScroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			// Only sideways distance from the down point counts.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pages follow the finger with no bounds while dragging; the snap on release
			// clamps them.
			scrollBy((int) (mLastX - x), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give px per second, the unit of SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int page;
			// Positive velocity means the finger moved right, toward the previous page.
			if (velocity > SNAP_VELOCITY) {
				page = mCurPage - 1;
			} else if (velocity < -SNAP_VELOCITY) {
				page = mCurPage + 1;
			} else {
				// Nearest page: width 720 and scrollX 400 give (400 + 360) / 720 = 1. max(1, ...)
				// avoids dividing by zero before layout.
				page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Called on every release or cancel, even when the page did not change, with the
			// clamped page.
			if (mCallback != null) {
				mCallback.callback(mCurPage);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
