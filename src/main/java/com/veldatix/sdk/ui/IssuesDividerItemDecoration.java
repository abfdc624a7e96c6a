/*
 * Adds a fixed gap after every RecyclerView item: below it for a vertical list, to its right for a
 * horizontal one.
 */
package com.veldatix.sdk.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IssuesDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These match LinearLayoutManager's VERTICAL (1) and HORIZONTAL (0); setOrientation rejects
     * any other value.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;

    private int padding;
    private int orientation;

    public IssuesDividerItemDecoration(int orientation, int padding) {
        setOrientation(orientation);
        setPadding(padding);
    }

    /**
     * Zero is allowed and gives no gap; a negative value throws.
     */
    public void setPadding(int padding) {
        if (padding < 0)
            throw new IllegalArgumentException("padding < 0");
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setOrientation(int orientation) {
        if (orientation != VERTICAL && orientation != HORIZONTAL)
            throw new IllegalArgumentException("orientation error");
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, VERTICAL with padding 8 gives offsets (0, 0, 0, 8). Every item gets the
        // gap, including the last.
        if (orientation == VERTICAL)
            outRect.set(0, 0, 0, getPadding());
        else
            outRect.set(0, 0, getPadding(), 0);
    }
}
