/*
 * Shows a loading dialog during a download and reports its lifecycle to Analytics: an event when
 * shown, an event when the user taps cancel, and how many whole seconds it stayed up when
 * dismissed. Touching outside does not close it. The custom show adds the fragment through a
 * transaction and stamps the start time that onDismiss later subtracts.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;

public class DownloadingDialogFragment extends DialogFragment {
    public static final String TAG = "DownloadingDialogFragment";
    private long showStartTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = View.inflate(getActivity(), R.layout.fragment_loading, null);
        builder.setView(root);
        // builder.show() already displays the dialog, and the same instance is returned for the
        // fragment to own.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        root.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the host activity's back handling rather than dismissing
                // here, so what cancel does depends on that activity.
                getActivity().onBackPressed();
                Analytics.logEvent("download_category", "cancel_download_dialog");
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Elapsed time is truncated to whole seconds, e.g. 4500 ms after show logs "4".
        Analytics.logEventWithLabel("download_category", "download_dialog_showing_time", String.valueOf((int) ((System
                .currentTimeMillis() - showStartTime) / 1000)));
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Analytics.logEvent("download_category", "show_download_dialog");
        try {
            // Guards against adding the same fragment twice; the show event above is logged even
            // when this is skipped.
            if (!isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // commitAllowingStateLoss lets the add go through after the activity state is
                // saved; any exception from the transaction is printed and swallowed.
                ft.commitAllowingStateLoss();
                showStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
