package navbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;

public abstract class NavMenuView extends ViewGroup {

    public final MenuBuilder menu;
    public int labelVisibilityMode = -1;
    public int selectedItemPosition;

    public NavMenuView(Context context) {
        super(context);
        menu = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                buildMenuView();
            }
        };
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    public int getLabelVisibilityMode() {
        return labelVisibilityMode;
    }

    /** Auto mode (-1) shifts with more than three items; mode 0 (selected) always shifts. */
    public boolean isShifting(int labelVisibilityMode, int childCount) {
        return labelVisibilityMode == -1 ? childCount > 3 : labelVisibilityMode == 0;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public abstract NavItemView newItemView(Context context);

    public void buildMenuView() {
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            NavItemView itemView = newItemView(getContext());
            itemView.setItem(menu.getItem(i));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItemPosition = indexOfChild(view);
                    requestLayout();
                }
            });
            addView(itemView);
        }
    }
}
