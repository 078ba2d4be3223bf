package jp.co.weltalin.android.yjtop.common;

import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * Colours a button drawn as a text icon: its text and its compound drawables take the colour.
 */
public final class TextViewHelper {

    private TextViewHelper() {
    }

    public static void setIconResource(TextView view, int colorRes) {
        int color = ContextCompat.getColor(view.getContext(), colorRes);
        view.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(color));
    }
}
