package com.mitadex.book.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitadex.book.halloween.R;

/**
 * A menu button with its items, the child views given in XML, stacked above it. The items are
 * hidden while the menu is closed; the measured size always includes them.
 */
public class FloatingActionMenu extends ViewGroup {

    private FloatingActionButton menuButton;
    private boolean opened = false;
    private boolean menuEnabled = true;
    private int itemSpacing;
    private OnMenuToggleListener toggleListener;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        itemSpacing = (int) (8 * getResources().getDisplayMetrics().density);
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(R.drawable.ic_fill_pure_color);
        addView(menuButton, new LayoutParams(buttonSize, buttonSize));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children are the items; they start hidden, as the menu starts closed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            if (height > 0) height += itemSpacing;
            height += child.getMeasuredHeight();
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l + getPaddingLeft() - getPaddingRight()) / 2;
        // The menu button sits at the bottom and the items go upwards from it, the last XML child
        // nearest to it.
        int bottom = b - t - getPaddingBottom();
        bottom = layoutChild(menuButton, centerX, bottom);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == menuButton || child.getVisibility() == GONE) continue;
            bottom = layoutChild(child, centerX, bottom - itemSpacing);
        }
    }

    /**
     * Places the child centred on centerX with its bottom at bottom, and returns its top.
     */
    private int layoutChild(View child, int centerX, int bottom) {
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = centerX - width / 2;
        child.layout(left, bottom - height, left + width, bottom);
        return bottom - height;
    }

    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Opens a closed menu and closes an open one. A disabled menu does not open.
     */
    public void toggle() {
        if (opened) {
            close(true);
        } else if (menuEnabled) {
            open();
        }
    }

    private void open() {
        opened = true;
        showItems(true);
        if (toggleListener != null) {
            toggleListener.onMenuToggle(true);
        }
    }

    /**
     * The items show and hide at once, whatever animate is.
     */
    public void close(boolean animate) {
        if (!opened) return;
        opened = false;
        showItems(false);
        if (toggleListener != null) {
            toggleListener.onMenuToggle(false);
        }
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(show ? VISIBLE : INVISIBLE);
            }
        }
    }

    /**
     * A disabled menu closes and does not open, and its button is dimmed. The button still gets
     * clicks, so its click listener keeps working.
     */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        menuButton.setAlpha(enabled ? 1.0f : 0.3f);
        if (!enabled) {
            close(true);
        }
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
    }

    public interface OnMenuToggleListener {
        void onMenuToggle(boolean opened);
    }
}
