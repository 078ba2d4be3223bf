/*
 * Asks the user to confirm moving bookmarks to their account and shows the logged-in id in a
 * custom view. show builds the fragment with phase and source arguments and displays it under a
 * tag, unless a fragment with that tag already exists. onCreateDialog reads those arguments back,
 * so they must be set before the dialog is shown. Yes logs the click and enqueues
 * BookmarkSaveToYidService; cancel only logs.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkSaveToYidService;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.event.FavoritesEvents;

public class MigrationDialogFragment extends DialogFragment {

    @BindView(R.id.yid)
    TextView mYid;

    public MigrationDialogFragment() {
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = View.inflate(getContext(), R.layout.bookmark_saveto_yid_dialog, null);
        ButterKnife.bind(this, content);
        // getArguments is null unless arguments were set, as show does, so creating the fragment
        // any other way throws here.
        final int phase = getArguments().getInt("migration_phase");
        String from = getArguments().getString("fr");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(content);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Context context = getContext();
            // getContext is null once the fragment is detached, and then the tap neither logs nor
            // enqueues.
            if (context != null) {
                ServiceLogger2.log(FavoritesEvents.migrationYesClicked(phase, from));
                BookmarkSaveToYidService.enqueue(context, from);
            }
        });
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> ServiceLogger2.log(FavoritesEvents.migrationCancelClicked(phase, from)));
        AlertDialog dialog = builder.create();

        setCancelable(true);
        // 初期値
        mYid.setText(DomainRegistry.getInstance().getLoginService().getYid2());
        return dialog;
    }

    public static void show(FragmentManager fragmentManager, String phase3MigrationDialog, int stage, String from) {
        // If a fragment is already added under this tag, nothing happens, so repeated calls never
        // stack dialogs.
        if (fragmentManager.findFragmentByTag(phase3MigrationDialog) == null) {
            MigrationDialogFragment fragment = new MigrationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("migration_phase", stage);
            bundle.putString("fr", from);
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, phase3MigrationDialog);
        }
    }
}
