// The app maker's own library module (com.zy.mylibrary), not published: written from its callers in the app.
package com.zy.mylibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * One list row: the adapter's row view, and its swipe menu laid out just past the right edge.
 * Opening the menu slides both left by the menu's width. The menu may start lower than the row
 * (a top offset), so that it covers only the lower part of a row that begins with a title.
 */
class SwipeMenuLayout extends ViewGroup {

    interface OnItemClick {
        void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private static final long ANIM_MS = 200;

    private View mContentView;
    private final LinearLayout mMenuView;
    private SwipeMenu mMenu;
    private final OnItemClick mOnItemClick;
    private int mPosition;
    private int mOffset;
    private int mMenuTopOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(Context context, View contentView, OnItemClick onItemClick) {
        super(context);
        mOnItemClick = onItemClick;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(contentView);
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A row view without layout params spans the row, as it would in a plain ListView.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        if (mContentView == contentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        ViewParent parent = contentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(contentView);
        }
        mContentView = contentView;
        addView(contentView, 0);
        contentView.setTranslationX(-mOffset);
    }

    boolean hasMenu() {
        return mMenu != null;
    }

    /**
     * Builds the menu's buttons, once.
     */
    void setMenu(SwipeMenu menu) {
        mMenu = menu;
        mMenuView.removeAllViews();
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(items.get(i), i));
        }
    }

    private View createItemView(SwipeMenuItem item, int index) {
        Context context = getContext();
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        if (item.getBackground() != 0) {
            itemView.setBackground(ContextCompat.getDrawable(context, item.getBackground()));
        }
        if (item.getIcon() != 0) {
            ImageView icon = new ImageView(context);
            Drawable drawable = ContextCompat.getDrawable(context, item.getIcon());
            icon.setImageDrawable(drawable);
            itemView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            title.setTextColor(item.getTitleColor());
            title.setGravity(Gravity.CENTER);
            itemView.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        itemView.setOnClickListener(v -> mOnItemClick.onItemClick(this, mMenu, index));
        return itemView;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    void setMenuTopOffset(int offset) {
        if (mMenuTopOffset != offset) {
            mMenuTopOffset = offset;
            requestLayout();
        }
    }

    int getMenuWidth() {
        int width = 0;
        if (mMenu != null) {
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
        }
        return width;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Whether x (in the list's coordinates) falls on the part of the menu that shows.
     */
    boolean isInMenu(float x) {
        return mOffset > 0 && x - getLeft() >= getWidth() - mOffset;
    }

    /**
     * Slides the row so that offset pixels of the menu show, 0 to the menu's width.
     */
    void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
        if (mContentView != null) {
            mContentView.setTranslationX(-mOffset);
        }
        mMenuView.setTranslationX(-mOffset);
    }

    void smoothOpen() {
        animateTo(getMenuWidth());
    }

    void smoothClose() {
        animateTo(0);
    }

    /** Closes at once, for a row view being reused. */
    void close() {
        stopAnimation();
        setOffset(0);
    }

    void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateTo(int target) {
        stopAnimation();
        if (target == mOffset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIM_MS);
        mAnimator.addUpdateListener(animation -> setOffset((Integer) animation.getAnimatedValue()));
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mContentView != null) {
            LayoutParams lp = mContentView.getLayoutParams();
            int lpWidth = lp != null ? lp.width : LayoutParams.MATCH_PARENT;
            int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lpWidth),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            height = mContentView.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = mContentView.getMeasuredWidth();
            }
        }
        int menuHeight = Math.max(0, height - mMenuTopOffset);
        mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContentView != null) {
            mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        }
        mMenuView.layout(width, mMenuTopOffset, width + mMenuView.getMeasuredWidth(), height);
    }
}
