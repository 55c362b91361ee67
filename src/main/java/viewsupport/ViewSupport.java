package viewsupport;

import android.view.View;

public class ViewSupport {

    public static class LayoutDirectionHelper {

        public static int getLayoutDirection(View view) {
            return view.getLayoutDirection();
        }
    }
}
