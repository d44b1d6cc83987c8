// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left under the finger to show a menu of buttons, made for each row by
 * the SwipeMenuCreator. Let go past half the menu (or flung left) the menu stays open, otherwise
 * it closes. A touch anywhere else closes an open menu, and so does a tap on the open row itself
 * outside the menu. Pressing a button calls OnMenuItemClickListener with the row's position in
 * the list, the row's menu and the button's index; it answers true to keep the menu open.
 * <p>
 * Rows without a menu: the positions given to setExcludeIds, and in a countdown-days list
 * (setTypeDrs(true)) row 0, the pinned entry at the top.
 */
public class SwipeMenuListView extends ListView {

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    public SwipeMenuAdapter mSwipeMenuAdapter;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mTypeDrs = false;
    private int[] mExcludeIds;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_NONE;
    /** Row under the finger at ACTION_DOWN. */
    private SwipeMenuLayout mDownRow;
    /** That row, if it may swipe. */
    private SwipeMenuLayout mTouchView;
    private int mStartOffset;
    /** Row whose menu is open (or opening). */
    private SwipeMenuLayout mOpenView;
    /** The gesture only closed a menu; the rest of it is eaten. */
    private boolean mSwallowGesture = false;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenView = null;
        mSwipeMenuAdapter = adapter == null ? null : new SwipeMenuAdapter(adapter, this);
        super.setAdapter(mSwipeMenuAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * A countdown-days list: its first row (the pinned entry) has no menu.
     */
    public void setTypeDrs(boolean typeDrs) {
        mTypeDrs = typeDrs;
    }

    /**
     * List positions whose rows have no menu; null for none.
     */
    public void setExcludeIds(int[] excludeIds) {
        mExcludeIds = excludeIds;
    }

    private boolean canSwipe(int position) {
        if (mMenuCreator == null || position == INVALID_POSITION) {
            return false;
        }
        if (mTypeDrs && position == 0) {
            return false;
        }
        if (mExcludeIds != null) {
            for (int id : mExcludeIds) {
                if (id == position) {
                    return false;
                }
            }
        }
        return true;
    }

    void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        }
        if (!keepOpen) {
            layout.smoothClose();
            if (mOpenView == layout) {
                mOpenView = null;
            }
        }
    }

    private SwipeMenuLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /** Ends the gesture for the list and its rows (no click, no long press, no scroll). */
    private void cancelForChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchState = TOUCH_NONE;
            mSwallowGesture = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);

            int position = pointToPosition((int) mDownX, (int) mDownY);
            mDownRow = rowAt(position);
            if (mOpenView != null && !mOpenView.isOpen()) {
                mOpenView = null;
            }
            if (mOpenView != null && mDownRow != mOpenView) {
                mOpenView.smoothClose();
                mOpenView = null;
                mSwallowGesture = true;
                return true;
            }
            mTouchView = mDownRow != null && canSwipe(position) ? mDownRow : null;
            if (mTouchView != null) {
                mTouchView.stopAnimation();
                mStartOffset = mTouchView.getOffset();
            }
            return super.dispatchTouchEvent(ev);
        }

        if (mSwallowGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwallowGesture = false;
            }
            return true;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_NONE) {
                    if (mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mTouchState = TOUCH_SWIPE;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        cancelForChildren(ev);
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_SCROLL;
                    }
                }
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchView.setOffset(Math.round(mStartOffset - dx));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mTouchState == TOUCH_SWIPE) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settleSwipe(mVelocityTracker.getXVelocity());
                    endGesture();
                    return true;
                }
                if (mTouchState == TOUCH_NONE && mOpenView != null && mDownRow == mOpenView
                        && !mOpenView.isInMenu(ev.getX())) {
                    // A tap on the open row outside its menu closes the menu instead of clicking.
                    cancelForChildren(ev);
                    mOpenView.smoothClose();
                    mOpenView = null;
                    endGesture();
                    return true;
                }
                boolean handled = super.dispatchTouchEvent(ev);
                endGesture();
                return handled;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mTouchState == TOUCH_SWIPE) {
                    settleSwipe(0);
                    endGesture();
                    return true;
                }
                boolean handled = super.dispatchTouchEvent(ev);
                endGesture();
                return handled;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void settleSwipe(float velocityX) {
        boolean open;
        if (velocityX < -mMinFlingVelocity) {
            open = true;
        } else if (velocityX > mMinFlingVelocity) {
            open = false;
        } else {
            open = mTouchView.getOffset() > mTouchView.getMenuWidth() / 2;
        }
        if (open) {
            mTouchView.smoothOpen();
            mOpenView = mTouchView;
        } else {
            mTouchView.smoothClose();
            if (mOpenView == mTouchView) {
                mOpenView = null;
            }
        }
    }

    private void endGesture() {
        mTouchState = TOUCH_NONE;
        mTouchView = null;
        mDownRow = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the list
         * @param index    the button's index in the menu, in the order the creator added them
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
