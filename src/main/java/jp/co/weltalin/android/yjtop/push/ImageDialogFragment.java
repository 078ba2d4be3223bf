/*
 * Builds the push dialog variant that shows an optional image above the message text. newInstance
 * packs the notification ID and the message bundle into the arguments; the base class decodes them
 * and then calls createDialog.
 */
package jp.co.weltalin.android.yjtop.push;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper;

public class ImageDialogFragment extends PushDialogFragment {

    public static PushDialogFragment newInstance(int notificationId, @NonNull PushMessage pushMessage) {
        Bundle args = new Bundle();
        // These two keys must match what PushDialogFragment.onCreateDialog reads back, or the
        // message is reported as missing.
        args.putInt("notificationId", notificationId);
        args.putBundle("pushMessageBundle", new PushMessageToBundleMapper().map(pushMessage));

        PushDialogFragment fragment = new ImageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Dialog createDialog(int notificationId, @NonNull PushMessage pushMessage) {

        View view = View.inflate(getActivity(), R.layout.dialog_image_push, null);

        // With a null or empty URL no load starts. Picasso loads into the view asynchronously, so
        // the dialog can appear before its image does.
        if (!TextUtils.isEmpty(pushMessage.imageUrl)) {
            Picasso.get().load(pushMessage.imageUrl).into((ImageView) view.findViewById(R.id.dialog_push_image));
        }
        ((TextView) view.findViewById(R.id.dialog_push_text)).setText(pushMessage.message);

        // The positive listener needs the notification ID to report the tap to the activity. The
        // negative one takes only the message, since it only records a click.
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(getString(R.string.app_name))
                .setView(view)
                .setPositiveButton(R.string.push_dialog_positive, createPositiveListener(notificationId, pushMessage))
                .setNegativeButton(R.string.push_dialog_negative, createNegativeListener(pushMessage))
                .create();
    }
}
