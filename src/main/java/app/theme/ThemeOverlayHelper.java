/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, so views built
 * with the returned context resolve attributes against that overlay. Any theme attribute set on
 * the view is then layered on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import dev.master.superudp.vpn.R;

public class ThemeOverlayHelper {
    public static final int[] THEME_ATTRS ={
        android.R.attr.theme,
        R.attr.theme
    };
    public static final int[] MATERIAL_THEME_OVERLAY = {
            R.attr.materialThemeOverlay
    };
    /**
     * Returns the input unchanged when no overlay is set, or when it is already a
     * ContextThemeWrapper for that same overlay; the second case keeps repeated calls from
     * stacking wrappers.
     */
    public static Context createOverlayContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context overlayContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY, defStyleAttr, defStyleRes);
        int materialThemeOverlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        
        boolean isOverlaid = (context instanceof ContextThemeWrapper) 
            && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;
        if (materialThemeOverlayId != 0 && !isOverlaid) 
        {
            overlayContext = new ContextThemeWrapper(context, materialThemeOverlayId);
            typedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
            int resolvedResId = typedArray.getResourceId(0, 0);
            int fallbackResId = typedArray.getResourceId(1, 0);
            typedArray.recycle();
            // Index 0 (android:theme) wins over index 1 (the app's own theme attribute); 0 from
            // both means no extra style is applied.
            int styleResIdFinal = resolvedResId != 0 ? resolvedResId : fallbackResId;
            if (styleResIdFinal != 0) {
                    // force set to true lets the view's theme values replace those already
                    // supplied by the overlay.
                    overlayContext.getTheme().applyStyle(styleResIdFinal, true);
            }
        }
        return overlayContext;
    }
}
