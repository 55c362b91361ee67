/*
 * Supplies the bottom-navigation item view that the Material navigation base class uses, giving it
 * the bottom-navigation item layout and its matching default margin dimension.
 */
package app.navigation;

import android.content.Context;

import dev.master.superudp.vpn.R;

import com.google.android.material.navigation.NavigationBarItemView;

public class BottomNavItemView extends NavigationBarItemView {

    public BottomNavItemView(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }
}
