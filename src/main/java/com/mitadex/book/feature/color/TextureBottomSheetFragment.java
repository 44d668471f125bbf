/*
 * Bottom sheet that lists the textures from TextureManager in a two-column grid and reports picks
 * to its hosting ColorActivity, which serves as both the adapter's activity and its
 * TextureSelectListener. The sheet has no collapsed state: onStart expands it, and both the close
 * button and hide() move it to hidden. onCreateDialog builds everything, so the behavior it stores
 * must exist before onStart or hide use it.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.DownloadItem;
import com.mitadex.book.utils.TextureManager;
import com.mitadex.filler.ColorActivity;

import java.util.ArrayList;
import java.util.List;

public class TextureBottomSheetFragment extends BottomSheetDialogFragment {


    public static final String TAG = "TextureBottomSheetFragment";
    private RecyclerView recyclerView;
    private TextureAdapter adapter;
    private List<DownloadItem> textures = new ArrayList<>();
    private View contentView;
    private BottomSheetBehavior behavior;
    private ColorActivity activity;
    private BottomSheetDialog dialog;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentView = View.inflate(getContext(), R.layout.bottom_sheet_textures, null);
        recyclerView = contentView.findViewById(R.id.textures_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Content must be set before BottomSheetBehavior.from below, because the behavior is
        // looked up on the container the dialog wraps this view in.
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // If the host is not a ColorActivity, activity stays null and the TextureAdapter
        // constructor below dereferences it, so this sheet must be hosted by ColorActivity.
        if (getActivity() instanceof ColorActivity) {
            activity = (ColorActivity) getActivity();
        }

        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        // Peek height 0 together with skipCollapsed leaves only the expanded and hidden states
        // reachable.
        behavior.setPeekHeight(0);
        behavior.setSkipCollapsed(true);


        adapter = new TextureAdapter(activity,
                TextureManager.getInstance()
                        .getTextureList(), activity);

        recyclerView.setAdapter(adapter);

        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding waits for the ripple duration and is skipped if the activity is gone or
                // finishing.
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
            }
        });

        return dialog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible is logged.
        if (isVisibleToUser)
            Analytics.logEvent("texture_dialog_show", "texture_panel_show");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    public void hide() {
        if (activity != null && !activity.isFinishing()) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Expands on every start, so the sheet comes back fully open after returning from the
        // background.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
