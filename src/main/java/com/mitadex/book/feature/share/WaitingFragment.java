/*
 * A progress dialog that touching outside does not close, with its starting text chosen by the
 * waiting_type argument. ShareFragment later changes the text through getProgressDialog or
 * setMessage and dismisses it.
 */
package com.mitadex.book.feature.share;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.book.halloween.R;

public class WaitingFragment extends DialogFragment {

    public static final String TAG = WaitingFragment.class.getSimpleName();

    /**
     * Defaults to 1, the preparing text, when no arguments are given.
     */
    private int waitingType = 1;
    private MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            waitingType = getArguments().getInt("waiting_type", 1);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // progress(true, 0) makes an indeterminate spinner, so no progress value needs updating.
        // Types other than 1 and 2 get no text.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .progress(true, 0);
        if (waitingType == 1)
        {
            builder.content(R.string.share_preparing);
        }
        else if (waitingType == 2)
        {
            builder.content(R.string.saving);
        }

        // Kept so callers can change the text. It is null until the dialog has been created, so
        // getProgressDialog can return null.
        progressDialog = builder.build();
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }



    public MaterialDialog getProgressDialog() {
        return progressDialog;
    }

    public void setMessage(String content)
    {
        progressDialog.setContent(content);
    }
}
