/*
 * Measures and lays out a horizontal row of bottom-navigation items in two passes. onMeasure first
 * picks a width for every child and stores it in itemWidths, at the same index as the child. It
 * then measures each visible child to exactly that width, and the row's own width is the sum of
 * those widths. onLayout places the visible children side by side in child order, reading from the
 * right edge when the layout direction is right-to-left. The item-width limits come from dimension
 * resources and are read once, in the constructor.
 */
package app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import dev.master.superudp.vpn.R;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

public class BottomNavView extends NavigationBarMenuView {
    /**
     * One entry per child, including GONE children, which get 0. Entries are rebuilt on each
     * measure pass, so an index here always matches getChildAt.
     */
    public final List<Integer> itemWidths = new ArrayList<>();
    /**
     * Turns on the shifting layout, where the selected item gets a wider cell. It has effect only
     * when isShifting also reports true for the current label mode and item count.
     */
    public boolean itemHorizontalTranslationEnabled;
    /**
     * Pixel limits read from resources. The max/min pair caps inactive cells in the shifting
     * layout. The active pair bounds the selected cell, and activeItemMaxWidth also caps every
     * cell in the even layout.
     */
    public final int maxItemWidth;
    public final int minItemWidth;
    public final int activeItemMaxWidth;
    public final int activeItemMinWidth;


    public BottomNavView(Context context) {
        super(context);
        // The row wraps its content and asks a FrameLayout parent to center it. When the caps
        // leave the cells narrower than the available width, the row sits in the middle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        Resources res = getResources();
        maxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        minItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        activeItemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        activeItemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }

    public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
        this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
    }

    @Override
    protected NavigationBarItemView createNavigationBarItemView(Context context) {
        return new BottomNavItemView(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MenuBuilder menu = getMenu();
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int visibleCount = menu.getVisibleItems().size();
        int totalCount = getChildCount();
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth;
        int cellHeight = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);

        itemWidths.clear();
        // Clearing first keeps itemWidths aligned with the children even when the child count
        // changed since the last measure.
        boolean shift = isShifting(getLabelVisibilityMode(), visibleCount);

        if (shift && itemHorizontalTranslationEnabled) {
            // The selected item gets its own width; the rest share what is left.
            View selected = getChildAt(getSelectedItemPosition());
            cellWidth = activeItemMinWidth;
            // If the selected child is GONE, it is not measured and every visible item counts as
            // inactive.
            int nonActiveItems = visibleCount;
            if (selected.getVisibility() != View.GONE) {
                selected.measure(MeasureSpec.makeMeasureSpec(activeItemMaxWidth, MeasureSpec.AT_MOST), cellHeight);
                cellWidth = Math.max(cellWidth, selected.getMeasuredWidth());
                nonActiveItems = visibleCount - 1;
            }

            // Example: 360 px available, 4 visible items, selected child measures 100,
            // activeItemMinWidth 96, activeItemMaxWidth 168, minItemWidth 56. activeWidth =
            // min(360-3*56=192, min(100,168)) = 100. The subtraction keeps room for every inactive
            // item at its minimum width.
            int activeWidth = Math.min(availableWidth - minItemWidth * nonActiveItems, Math.min(cellWidth, activeItemMaxWidth));
            cellWidth = availableWidth - activeWidth;
            // Continuing the example with maxItemWidth 96: 260 px remain, 260/3 = 86, and the cap
            // keeps it at 86. The divisor is forced to 1 when there are no inactive items, which
            // avoids division by zero.
            int inactiveWidth = Math.min(cellWidth / (nonActiveItems == 0 ? 1 : nonActiveItems), maxItemWidth);
            // The remainder left by integer division, here 260-258 = 2 px. It is handed out one
            // pixel at a time to the first visible children in child order, so the selected item
            // may receive one too.
            int extra = cellWidth - nonActiveItems * inactiveWidth;


            for (int childPosition = 0; childPosition < totalCount; childPosition++) {
                int childWidth = 0;
                if (getChildAt(childPosition).getVisibility() != View.GONE) {
                    childWidth = childPosition == getSelectedItemPosition() ? activeWidth : inactiveWidth;
                    if (extra > 0) {
                        extra--;
                        ++childWidth;
                    }
                }

                itemWidths.add(childWidth);
            }
        } else {

            // Even layout. For example, 362 px over 4 items gives 90 each, with 2 px left over.
            // The first two visible children become 91 px wide. Capping at activeItemMaxWidth can
            // make the sum less than the available width.
            cellWidth = Math.min(availableWidth / (visibleCount == 0 ? 1 : visibleCount), activeItemMaxWidth);
            int extra = availableWidth - visibleCount * cellWidth;

            int i;
            int itemWidth;
            for (i = 0; i < totalCount; ++i) {
                itemWidth = 0;

                if (getChildAt(i).getVisibility() != View.GONE) {
                    itemWidth = cellWidth;
                    if (extra > 0) {
                        --extra;
                        itemWidth = cellWidth + 1;
                    }
                }

                itemWidths.add(itemWidth);
            }
        }

        // cellWidth is reused here as an accumulator for the row's total measured width.
        cellWidth = 0;

        for (int i = 0; i < totalCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(itemWidths.get(i), MeasureSpec.EXACTLY), cellHeight);
                // The measured width is written back into the child's layout params so they agree
                // with the width chosen here.
                child.getLayoutParams().width = child.getMeasuredWidth();
                cellWidth += child.getMeasuredWidth();
            }
        }

        // The width is the sum of the children, not the width offered by the parent. The height is
        // the size given in the height spec.
        setMeasuredDimension(cellWidth, heightSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int used = 0;

        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                // In right-to-left layouts the same running offset is measured from the right
                // edge, so the first child ends up rightmost.
                if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    v.layout(width - used - v.getMeasuredWidth(), 0, width - used, height);
                } else {
                    v.layout(used, 0, v.getMeasuredWidth() + used, height);
                }

                used += v.getMeasuredWidth();
            }
        }
    }
}
