/*
 * Robolectric tests of the bottom navigation views. The first test checks that a label's line
 * height comes from its text appearance. It also checks that a theme overlay given in attributes
 * switches that line height off until a text appearance is applied again. The second part wires a
 * BottomNavView to its menu and presenter, measures it at an exact width and height, and reads
 * back the per-item widths it records. The helpers label and measured keep the label lookup and
 * the wiring order in one place.
 */
package app.navigation;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import app.text.LineHeightTextView;

import com.google.android.material.navigation.NavigationBarMenu;
import com.google.android.material.navigation.NavigationBarPresenter;
import com.google.android.material.navigation.NavigationBarView;

import dev.master.superudp.vpn.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Wraps the application in AppTheme so the theme attributes used by the item layouts resolve
     * against it.
     */
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    static TextView label(BottomNavItemView item) {
        return item.findViewById(R.id.navigation_bar_item_small_label_view);
    }

    @Test
    public void lineHeightFromTextAppearanceUnlessTheThemeTurnsItOff() {
        // Converts 20dp to pixels, rounding half up. At density 1.0, 20 + 0.5 truncates to 20; at
        // 1.5, 30.5 truncates to 30.
        int lineHeight = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        // the item layout's label has a text appearance with a 20dp line height
        assertEquals(lineHeight, label(new BottomNavItemView(context)).getLineHeight());

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.NavLabel")
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.NoLineHeight")
                .build();
        LineHeightTextView text = new LineHeightTextView(context, attrs);
        // The overlay is applied by wrapping the view's context, so that context is an appcompat
        // ContextThemeWrapper carrying the overlay's style id.
        assertEquals(R.style.ThemeOverlay_NoLineHeight, ((androidx.appcompat.view.ContextThemeWrapper) text.getContext()).getThemeResId());
        assertNotEquals(lineHeight, text.getLineHeight());
        // Applying the text appearance explicitly brings back the 20dp line height, even though
        // the overlay turned it off at construction.
        text.setTextAppearance(context, R.style.TextAppearance_NavLabel);
        assertEquals(lineHeight, text.getLineHeight());
    }

    /**
     * Builds a BottomNavView with the given number of items and measures it at exactly width by 56
     * pixels. The presenter must be attached to both view and menu before initForMenu, and items
     * must exist before updateMenuView creates their views.
     */
    static BottomNavView measured(int items, int width) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        BottomNavView nav = new BottomNavView(context);
        // as NavigationBarView wires its menu, presenter and menu view
        NavigationBarMenu menu = new NavigationBarMenu(context, BottomNavView.class, 5);
        NavigationBarPresenter presenter = new NavigationBarPresenter();
        presenter.setMenuView(nav);
        nav.setPresenter(presenter);
        nav.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_AUTO);
        menu.addMenuPresenter(presenter);
        presenter.initForMenu(context, menu);
        // Updates stay suspended while items are added, so the menu view is built once by
        // updateMenuView(true) rather than after every add.
        presenter.setUpdateSuspended(true);
        for (int i = 0; i < items; i++) {
            menu.add("Item " + i);
        }
        presenter.setUpdateSuspended(false);
        presenter.updateMenuView(true);
        nav.setItemHorizontalTranslationEnabled(true);
        nav.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(56, MeasureSpec.EXACTLY));
        return nav;
    }

    @Test
    public void threeItemsShareTheWidth() {
        BottomNavView nav = measured(3, 320);
        // Splitting 320 three ways gives 106 with remainder 2. The remainder goes one pixel each
        // to the first two items, giving 107, 107, 106.
        assertEquals(Arrays.asList(107, 107, 106), nav.itemWidths);
        assertEquals(320, nav.getMeasuredWidth());
        assertEquals("Item 1", label((BottomNavItemView) nav.getChildAt(1)).getText().toString());
    }

    @Test
    public void fiveItemsShiftWithTheSelectedOne() {
        BottomNavView nav = measured(5, 400);
        // The selected item gets the wider slot. The first item is selected by default, and 96 + 4
        // * 76 = 400.
        assertEquals(Arrays.asList(96, 76, 76, 76, 76), nav.itemWidths);
        nav.getChildAt(2).performClick();
        nav.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(56, MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(76, 76, 96, 76, 76), nav.itemWidths);
        nav.layout(0, 0, 400, 56);
        // After layout, the third item's left edge is the sum of the widths before it, 76 + 76 =
        // 152. Its right edge is 152 + 96 = 248.
        assertEquals(152, nav.getChildAt(2).getLeft());
        assertEquals(248, nav.getChildAt(2).getRight());
    }
}
