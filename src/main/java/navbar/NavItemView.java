package navbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dev.master.superudp.vpn.R;

public abstract class NavItemView extends FrameLayout {

    public final ImageView icon;
    public final TextView label;

    public NavItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getItemLayoutResId(), this, true);
        int margin = getResources().getDimensionPixelSize(getItemDefaultMarginResId());
        setPadding(0, margin, 0, margin);
        icon = findViewById(R.id.icon);
        label = findViewById(R.id.label);
    }

    public abstract int getItemLayoutResId();

    public abstract int getItemDefaultMarginResId();

    public void setItem(MenuItem item) {
        icon.setImageDrawable(item.getIcon());
        label.setText(item.getTitle());
        setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
    }
}
