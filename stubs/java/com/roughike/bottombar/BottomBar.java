// Stand-in for the BottomBar library: a horizontal bar whose tabs are its child views from XML
// (tab id = child id); a tap or selectTabAtPosition selects a tab and tells the listener.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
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
}
