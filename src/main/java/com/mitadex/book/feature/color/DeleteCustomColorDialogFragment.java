/*
 * Confirmation dialog that deletes one custom palette from ColorGroupRepository. showDeleteDialog
 * creates it with the palette slug in its arguments, attaches the DeleteListener and shows it
 * under a fixed tag, and onCreate reads the slug back. The OK button removes the group before
 * calling onConfirmed, while Cancel only calls onCancelled. Each button dismisses the dialog
 * itself.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroupRepository;

public class DeleteCustomColorDialogFragment extends DialogFragment {
    private static final String TAG = DeleteCustomColorDialogFragment.class.getSimpleName();

    private String groupSlug;
    /**
     * Held only on this instance and set through setListener; it is not part of the arguments
     * bundle.
     */
    private DeleteListener listener;

    public DeleteCustomColorDialogFragment() {
    }

    public static DeleteCustomColorDialogFragment newInstance(String groupSlug) {
        DeleteCustomColorDialogFragment fragment = new DeleteCustomColorDialogFragment();

        Bundle args = new Bundle();
        // Stored under the key that onCreate reads with getString; the value put here is a String,
        // so it comes back as one.
        args.putSerializable("custom_color_group_slug", groupSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            groupSlug = getArguments().getString("custom_color_group_slug");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.my_work_delete_content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d(TAG, "onClick: ok");
                        // The repository entry is removed before the listener runs, so onConfirmed
                        // sees the palette already gone.
                        ColorGroupRepository.getInstance().removeCustomGroup(groupSlug);
                        if (listener != null){
                            listener.onConfirmed();
                        }
                        dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d(TAG, "onClick: cancel");
                        if (listener != null){
                            listener.onCancelled();
                        }
                        dismiss();
                    }
                })
                .cancelable(true)
                .build();
        // Applies the DialogWindowAnim style to the window's enter and exit animations.
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public static void showDeleteDialog(FragmentActivity activity, String groupSlug, DeleteListener deleteListener){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // If a dialog with this tag is already in the manager, a second request does nothing
        // instead of stacking another dialog.
        if (fragmentManager.findFragmentByTag(TAG) != null)
            return;
        DeleteCustomColorDialogFragment deleteDialogFragment = DeleteCustomColorDialogFragment.newInstance(groupSlug);
        // fade transition
        FragmentTransaction transaction = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        deleteDialogFragment.setListener(deleteListener);
        // Showing with the prepared transaction applies the fade transition and commits the dialog
        // under TAG, which the check above looks for.
        deleteDialogFragment.show(transaction, TAG);
    }

    /**
     * One method runs per button press: onConfirmed after OK and the deletion, onCancelled after
     * Cancel.
     */
    public interface DeleteListener{
        void onConfirmed();
        void onCancelled();
    }


}
