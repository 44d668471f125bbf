/*
 * Shows the list of color palettes in a full-screen bottom sheet and routes the user's choices
 * back to the hosting ColorActivity. onCreateDialog inflates the sheet, wires the adapter and the
 * back and add buttons, and captures the sheet's BottomSheetBehavior; onStart then expands the
 * sheet, so that behavior must exist before onStart runs. Picking a color hides the sheet and
 * updates the activity's color panel. Editing or adding a palette opens the custom picker, whose
 * callback refreshes the list.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.filler.ColorActivity;

public class ColorWheelBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = ColorWheelBottomSheetFragment.class.getSimpleName();
    private View sheetView;
    private RecyclerView colorsRecyclerView;

    private BottomSheetBehavior bottomSheetBehavior;
    private ColorWheelRecyclerAdapter adapter;
    private ColorActivity colorActivity;
    private ImageView addCustomColorsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast lets the inflated sheet replace the dialog's content below.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sheetView = View.inflate(getContext(), R.layout.bottom_sheet_colors, null);
        colorsRecyclerView = (RecyclerView) sheetView.findViewById(R.id.colors_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        colorsRecyclerView.setLayoutManager(linearLayoutManager);
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        dialog.setContentView(sheetView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // colorActivity stays null under any other activity, and the item click and back handlers
        // then skip their work.
        if (getActivity() instanceof ColorActivity)
            colorActivity = (ColorActivity) getActivity();
        // The behavior comes from the sheet's parent, which exists only after setContentView has
        // placed the sheet inside the dialog.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        // With no peek height and collapsing skipped, the sheet is either fully expanded or
        // hidden.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setSkipCollapsed(true);

        adapter = new ColorWheelRecyclerAdapter(getContext(), new ColorItemListener() {
            @Override
            public void onItemClick(ColorGroup colorGroup, int clickColorViewIndex) {
                // The sheet is hidden first, then the activity gets the chosen group and the index
                // of the touched swatch within it.
                if (colorActivity != null && !colorActivity.isFinishing()) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    colorActivity.updateColorPanel(colorGroup, clickColorViewIndex);
                }
            }

            @Override
            public void onEditClick(ColorGroup colorGroup) {
                // The group's key opens the picker on that existing palette; after a save or
                // delete the adapter rebinds, so the list shows the change.
                colorActivity.showCustomColorPicker(colorGroup.getKey(), new CustomColorPickerFragment.OnPaletteChangedListener() {
                    @Override
                    public void onPaletteChanged() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        colorsRecyclerView.setAdapter(adapter);

        sheetView.setVisibility(View.VISIBLE);
        sheetView.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding waits ripple_duration_middle milliseconds, so the button's press feedback
                // plays before the sheet slides away.
                colorsRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (colorActivity != null && !colorActivity.isFinishing()) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
            }
        });

        addCustomColorsButton = (ImageView) sheetView.findViewById(R.id.add_custom_colors_btn);
        addCustomColorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("custom_palettes_category", "add_btn_click");
                // An empty key is passed here, where the edit path passes an existing group's key;
                // the same refresh callback updates the list afterwards.
                colorActivity.showCustomColorPicker("", new CustomColorPickerFragment.OnPaletteChangedListener() {
                    @Override
                    public void onPaletteChanged() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a panel-shown event each time the fragment is marked visible to the user.
        if (isVisibleToUser) {
            Analytics.logEvent("color_dialog_category", "color_panel_show");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expands on every start, because with a peek height of 0 a collapsed sheet would show
        // nothing.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
