package app.navigation;

import android.content.Context;

import dev.master.superudp.vpn.R;

import navbar.NavItemView;

public class BottomNavItemView extends NavItemView {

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
