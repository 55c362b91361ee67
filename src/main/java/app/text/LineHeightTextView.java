/*
 * Applies a line height taken from a text appearance to a text view, as long as the
 * textAppearanceLineHeightEnabled theme flag is not false. At construction the view first looks
 * for a line height set on the view itself. It falls back to the line height in its
 * android:textAppearance only when the view sets none. setTextAppearance re-applies the line
 * height whenever a new appearance is set later. resolveFirstDimension reads the value in both
 * places, and it also follows a value that points to a theme attribute.
 */
package app.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;

import dev.master.superudp.vpn.R;

import app.theme.ThemeOverlayHelper;

public class LineHeightTextView extends AppCompatTextView {

    /**
     * Returns the first attribute index, in the order given, that yields a pixel size of 0 or
     * more, or -1 when none does. For example, if android:lineHeight is unset, it falls through to
     * the app lineHeight attribute.
     */
    public static int resolveFirstDimension(
            Context context, TypedArray appearance, int... attributeIndexes) {
        int dimension = -1;
        for (int i = 0; i < attributeIndexes.length && dimension < 0; i++) {
            int index = attributeIndexes[i];
            TypedValue value = new TypedValue();
            // A value that refers to a theme attribute cannot be read as a dimension directly. It
            // is resolved through the context's theme, and the temporary TypedArray is recycled.
            if (appearance.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray a =
                        context.getTheme().obtainStyledAttributes(new int[] {value.data});
                dimension = a.getDimensionPixelSize(/* index= */ 0, -1);
                a.recycle();
            } else {
                dimension = appearance.getDimensionPixelSize(index, -1);
            }
        }
        return dimension;
    }

    public LineHeightTextView(Context context, AttributeSet attrs) {
        super(
                ThemeOverlayHelper.createOverlayContext(
                        context, attrs, android.R.attr.textViewStyle, 0),
                attrs,
                android.R.attr.textViewStyle);
        Context localContext = getContext();
        // The flag defaults to true, so the lookup runs unless the theme turns it off.
        if (MaterialAttributes.resolveBoolean(
                localContext, R.attr.textAppearanceLineHeightEnabled, /* defaultValue= */ true)) {
            Resources.Theme theme = localContext.getTheme();

            boolean hasLineHeight = false;

            // Checks whether a line height is set directly on the view.
            TypedArray a =
                    theme.obtainStyledAttributes(
                            attrs, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
            // A line height on the view itself, under either attribute, wins over the one in the
            // text appearance.
            int lineHeight = resolveFirstDimension(localContext, a,
                    R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
            a.recycle();
            hasLineHeight = lineHeight != -1;


            if (!hasLineHeight) {
                // The first TypedArray was already recycled, so the attributes are obtained again
                // to read the appearance resource id.
                a =
                        theme.obtainStyledAttributes(
                                attrs, R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
                int textAppearanceId = a.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
                a.recycle();
                if (textAppearanceId != -1) {
                    applyLineHeight(theme, textAppearanceId);
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (MaterialAttributes.resolveBoolean(
                context, R.attr.textAppearanceLineHeightEnabled, /* defaultValue= */ true)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    /**
     * Reads the appearance's line height, framework attribute first. A negative result, meaning
     * neither attribute is set, leaves the current line height unchanged. A value of 0 is still
     * applied.
     */
    public final void applyLineHeight(Resources.Theme theme, int textAppearanceId) {
        TypedArray a =
                theme.obtainStyledAttributes(textAppearanceId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveFirstDimension(getContext(), a,
                R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        a.recycle();

        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
