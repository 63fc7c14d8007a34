// Stand-in for the BottomBar library: a horizontal bar whose tabs are its child views from XML
// (tab id = child id); a tap or selectTabAtPosition selects a tab and tells the listener; like the
// "shy" bar, a fling down in its CoordinatorLayout slides it off the bottom edge and a fling up brings it back.
package com.roughike.bottombar;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout implements CoordinatorLayout.AttachedBehavior {
    private OnTabSelectListener listener;
    private int current;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            LayoutParams lp = (LayoutParams) tab.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            tab.setOnClickListener(v -> selectTabAtPosition(indexOfChild(v)));
        }
        showSelection();
    }

    /** Tells the listener at once about the current tab, if there is one. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (getChildCount() > 0) listener.onTabSelected(getChildAt(current).getId());
    }

    /** Selecting the current tab again changes nothing. */
    public void selectTabAtPosition(int position) {
        if (position == current) return;
        current = position;
        showSelection();
        if (listener != null) listener.onTabSelected(getChildAt(position).getId());
    }

    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == current);
            getChildAt(i).setAlpha(i == current ? 1f : 0.6f);
        }
    }

    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new CoordinatorLayout.Behavior<BottomBar>() {
            @Override
            public boolean onNestedFling(CoordinatorLayout parent, BottomBar bar, View target, float velocityX, float velocityY, boolean consumed) {
                bar.setTranslationY(velocityY > 0 ? bar.getHeight() : 0);
                return true;
            }
        };
    }
}
