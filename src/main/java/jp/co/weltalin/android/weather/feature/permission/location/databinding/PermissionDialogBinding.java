/*
 * Binds the location permission dialog layout. inflate or bind takes a root LinearLayout and looks
 * up its title, summary, image and body views once, and the dialog code then reads them as fields.
 */
package jp.co.weltalin.android.weather.feature.permission.location.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import jp.co.weltalin.android.weather.feature.permission.location.R;

/** View binding of layout weather_permission_dialog, written by hand. */
public final class PermissionDialogBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView title;
    @NonNull public final TextView summary;
    @NonNull public final ImageView image;
    @NonNull public final TextView body;

    private PermissionDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.permission_dialog_title);
        this.summary = rootView.findViewById(R.id.summary);
        this.image = rootView.findViewById(R.id.permission_dialog_image);
        this.body = rootView.findViewById(R.id.body);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the layout parameters that the XML gives the root are not
        // applied until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and then adding the view by hand keeps root as the layout's own
        // view rather than the parent. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.weather_permission_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionDialogBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
        return new PermissionDialogBinding((LinearLayout) rootView);
    }
}
