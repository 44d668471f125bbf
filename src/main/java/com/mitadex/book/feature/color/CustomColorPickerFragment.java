/*
 * Dialog for editing a custom palette through a name field, nine swatches and a color picker that
 * recolors whichever swatch is selected. onCreate loads the palette from ColorGroupRepository
 * using the slug argument, onCreateDialog builds the views and binds the swatches, and every edit
 * goes straight into that palette object. Save stores the palette with its trimmed name, and
 * delete removes it after a confirmation dialog. Both then notify the OnPaletteChangedListener and
 * dismiss the editor.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.book.view.colorpicker.ColorPickerView;
import com.mitadex.filler.ColorView;

import java.util.ArrayList;
import java.util.List;

public class CustomColorPickerFragment extends DialogFragment implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    public static final String TAG = CustomColorPickerFragment.class.getSimpleName();
    ColorView colorItem0;
    ColorView colorItem1;
    ColorView colorItem2;
    ColorView colorItem3;
    ColorView colorItem4;
    ColorView colorItem5;
    ColorView colorItem6;
    ColorView colorItem7;
    ColorView colorItem8;
    private String groupSlug;
    private ColorGroup palette;
    private EditText nameEditText;
    private ColorPickerView colorPicker;
    private Button saveButton;
    private ImageView deleteButton;
    private OnPaletteChangedListener callback;
    private ImageView closeButton;
    /**
     * Holds the nine swatches in tag order, so a swatch's list index equals its tag and its
     * palette slot.
     */
    List<ColorView> colorItems = new ArrayList<>();

    /**
     * Shared by all swatches; clicks on anything other than a ColorView are ignored.
     */
    View.OnClickListener colorItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof ColorView)) {
                return;
            }
            ColorView colorItem = (ColorView) v;
            selectColorItem(colorItem);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            groupSlug = getArguments().getString("custom_color_group_slug");
            // The palette fetched here receives every swatch edit, and save passes this same
            // object back to the repository.
            palette = ColorGroupRepository.getInstance().obtainGroup(groupSlug, 9);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.fragment_color_picker, null);

        nameEditText = (EditText) view.findViewById(R.id.custom_colors_name_et);
        nameEditText.setText(palette.getName());
        // Puts the cursor after the existing name.
        nameEditText.setSelection(nameEditText.getText().toString().length());
        nameEditText.clearFocus();


        closeButton = view.findViewById(R.id.close_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton = (ImageView) view.findViewById(R.id.delete_custom_colors_iv);
        // With an empty or null slug the delete button is hidden and never gets a click listener.
        if (TextUtils.isEmpty(groupSlug)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("custom_palettes_category", "delete_btn_click");
                    // Deletion itself happens in the confirmation dialog; once it is confirmed,
                    // the palette listener is told and this editor closes, while cancelling leaves
                    // the editor open.
                    DeleteCustomColorDialogFragment.showDeleteDialog(getActivity(), palette.getKey(), new DeleteCustomColorDialogFragment.DeleteListener() {
                        @Override
                        public void onConfirmed() {
                            if (callback != null) {
                                callback.onPaletteChanged();
                            }
                            dismiss();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            });
        }

        colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker);
        colorPicker.setOnColorChangedListener(this);
        saveButton = view.findViewById(R.id.color_save_btn);
        saveButton.setOnClickListener(this);

        bindColorItems(view);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // Taps outside the dialog leave it open.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void bindColorItems(View view) {
        colorItem0 = view.findViewById(R.id.color_item_0);
        colorItem1 = view.findViewById(R.id.color_item_1);
        colorItem2 = view.findViewById(R.id.color_item_2);
        colorItem3 = view.findViewById(R.id.color_item_3);
        colorItem4 = view.findViewById(R.id.color_item_4);
        colorItem5 = view.findViewById(R.id.color_item_5);
        colorItem6 = view.findViewById(R.id.color_item_6);
        colorItem7 = view.findViewById(R.id.color_item_7);
        colorItem8 = view.findViewById(R.id.color_item_8);

        // Each swatch shows its palette slot's color and is tagged with that slot number, which
        // selectColorItem later uses to write back.
        colorItem0.setColor(palette.getParsedColor(0));
        colorItem0.setTag(0);
        colorItem1.setColor(palette.getParsedColor(1));
        colorItem1.setTag(1);
        colorItem2.setColor(palette.getParsedColor(2));
        colorItem2.setTag(2);
        colorItem3.setColor(palette.getParsedColor(3));
        colorItem3.setTag(3);
        colorItem4.setColor(palette.getParsedColor(4));
        colorItem4.setTag(4);
        colorItem5.setColor(palette.getParsedColor(5));
        colorItem5.setTag(5);
        colorItem6.setColor(palette.getParsedColor(6));
        colorItem6.setTag(6);
        colorItem7.setColor(palette.getParsedColor(7));
        colorItem7.setTag(7);
        colorItem8.setColor(palette.getParsedColor(8));
        colorItem8.setTag(8);

        colorItems.add(colorItem0);
        colorItems.add(colorItem1);
        colorItems.add(colorItem2);
        colorItems.add(colorItem3);
        colorItems.add(colorItem4);
        colorItems.add(colorItem5);
        colorItems.add(colorItem6);
        colorItems.add(colorItem7);
        colorItems.add(colorItem8);

        // All swatches start deselected, and swatch 0 is selected only if it already has a color,
        // so a palette whose first slot is unset starts with no selection.
        for (ColorView colorView : colorItems) {
            colorView.setSelected(false);
            colorView.setOnClickListener(colorItemClickListener);
        }
        if (!colorItem0.isUnset()) {
            colorItem0.setSelected(true);
        }
    }

    /**
     * Keeps at most one swatch selected. Tapping an unset swatch first fills both the swatch and
     * its palette slot with the picker's current color, which gives the picker a value it can then
     * change.
     */
    private void selectColorItem(ColorView colorItem) {

        if (colorItems != null){
            for (ColorView colorView : colorItems) {
                colorView.setSelected(false);
            }
        }


        if (colorItem.isUnset()) {
            colorItem.setColor(colorPicker.getColor());
            palette.setColor((int) colorItem.getTag(), colorPicker.getColor());
        }
        colorItem.setSelected(true);
    }

    /**
     * Writes the picker color to the first selected swatch and to the palette slot at its list
     * index; with nothing selected, the color is dropped.
     */
    private void applyColorToSelected(int color) {
        if (colorItems != null){
            for (int i=0; i<colorItems.size(); i++){
                ColorView colorView = colorItems.get(i);
                if (colorView.isSelected()) {
                    colorView.setColor(color);
                    palette.setColor(i, color);
                    break;
                }
            }
        }
    }


    @Override
    public void onColorChanged(int color) {
        // Any exception thrown while applying the color is caught and discarded, so it never
        // reaches the picker's callback.
        try {
            applyColorToSelected(color);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.color_save_btn) {
            Analytics.logEvent("custom_palettes_category", "save_btn_click");
            // A blank or whitespace-only name keeps the palette's current name.
            String name = nameEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(name))
                palette.setName(name);
            // The palette is stored before the listener fires, so the owner's refresh runs after
            // the save.
            ColorGroupRepository.getInstance().saveGroup(palette);
            if (callback != null)
                callback.onPaletteChanged();
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setCallback(OnPaletteChangedListener callback) {
        this.callback = callback;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // Removes this fragment from the manager before showing it again; an exception from
            // either step is printed instead of thrown.
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a palette is saved or deleted so the owner can refresh what it shows.
     */
    public interface OnPaletteChangedListener {
        void onPaletteChanged();
    }
}
