/*
 * Drives the coloring screen's palette sheet through its views in native graphics mode. It picks a
 * built-in colour group and checks the bottom palette and the seek bar, and that the choice is
 * still there when another page opens. It makes, edits and deletes a custom palette in the picker
 * dialog, and cancels a delete confirmation. Each UI step is followed by TestSupport.settle()
 * before dialogs are looked up by tag, and the repository is checked alongside the sheet's rows.
 * tearDown resets shared state so repository contents do not carry between tests.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.book.TestSupport;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.filler.ColorActivity;
import com.mitadex.filler.ColorSeekBar;
import com.mitadex.filler.ColorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.mitadex.filler.ColorActivityTest.dialog;
import static com.mitadex.filler.ColorActivityTest.start;
import static org.junit.Assert.*;

/**
 * The palette sheet of the coloring screen: colour groups for the bottom palette, and custom
 * palettes made, edited and deleted in the picker dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorWheelBottomSheetFragmentTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Opens the sheet from the palette icon. After settling, the dialog shown under the sheet
     * fragment's tag is returned.
     */
    private static Dialog openSheet(ColorActivity a) throws Exception {
        a.findViewById(R.id.iv_color_palette).performClick();
        TestSupport.settle();
        return dialog(a, ColorWheelBottomSheetFragment.TAG);
    }

    /**
     * Rows are read as laid-out children, so position means the index among the views the
     * RecyclerView currently holds.
     */
    private static View row(Dialog sheet, int position) {
        return ((RecyclerView) sheet.findViewById(R.id.colors_recycler_view)).getChildAt(position);
    }

    /** A finger on the view, delivered through its window at its place on the screen. */
    private static void tapOnScreen(View target) {
        // The touch goes to the root view at the target's centre in screen coordinates, so it is
        // routed as a real tap would be, not handed to the target's click handler directly.
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The bottom palette: one ColorView child per colour of the chosen group.
     */
    private static ViewGroup palette(ColorActivity a) {
        return a.findViewById(R.id.colors_panel);
    }

    @Test
    public void choosingAColourGroupFillsTheBottomPaletteWithIt() throws Exception {
        ColorActivity a = start("pumpkin_01").get();
        Dialog sheet = openSheet(a);
        View animal = row(sheet, 1);
        assertEquals("Animal", ((TextView) animal.findViewById(R.id.color_group_title)).getText().toString());
        // Taps the third swatch of the Animal row's second line.
        tapOnScreen(((ViewGroup) animal.findViewById(R.id.line_two_container)).getChildAt(2));
        TestSupport.settle();

        // Choosing a colour closes the sheet.
        assertNull(dialog(a, ColorWheelBottomSheetFragment.TAG));
        ColorGroup group = ColorGroupRepository.getInstance().findGroup("animal");
        assertEquals(9, palette(a).getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(group.getParsedColor(i), ((ColorView) palette(a).getChildAt(i)).getColor());
            // The selected index follows from the tap: 4 swatches before line two plus child index
            // 2 gives 6.
            assertEquals(i == 6, palette(a).getChildAt(i).isSelected()); // 4 swatches on line one
        }
        assertEquals(0xFF2D7CB4, ((ColorSeekBar) a.findViewById(R.id.color_seek_bar)).getSelectedColor());

        // The screen opens again on the same group and colour.
        ColorActivity b = start("pumpkin_02").get();
        assertEquals(group.getParsedColor(0), ((ColorView) palette(b).getChildAt(0)).getColor());
        assertTrue(palette(b).getChildAt(6).isSelected());
    }

    @Test
    public void aCustomPaletteIsMadeEditedAndDeleted() throws Exception {
        ColorActivity a = start("pumpkin_01").get();
        Dialog sheet = openSheet(a);
        sheet.findViewById(R.id.add_custom_colors_btn).performClick();
        TestSupport.settle();
        Dialog editor = dialog(a, CustomColorPickerFragment.TAG);
        // A new palette has nothing to delete, so the delete icon is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.delete_custom_colors_iv).getVisibility());
        editor.findViewById(R.id.color_item_0).performClick(); // takes the picker's red
        View picker = editor.findViewById(R.id.color_picker);
        long t = SystemClock.uptimeMillis();
        // A down/up pair inside the picker, at a third of its width and half its height, changes
        // the picker colour. The array saved below holds green in both filled slots.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, picker.getHeight() / 2f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, picker.getWidth() / 3f, picker.getHeight() / 2f, 0));
        editor.findViewById(R.id.color_item_1).performClick();
        ((EditText) editor.findViewById(R.id.custom_colors_name_et)).setText(" Mine ");
        editor.findViewById(R.id.color_save_btn).performClick();
        TestSupport.settle();

        assertNull(dialog(a, CustomColorPickerFragment.TAG));
        // A new custom palette goes to the top of the repository's list.
        ColorGroup mine = ColorGroupRepository.getInstance().getGroups().get(0);
        assertEquals("Mine", mine.getName());
        assertArrayEquals(new String[]{"#ff00ff00", "#ff00ff00"}, mine.getColors()); // green, unset slots dropped
        assertEquals("Mine", ((TextView) row(sheet, 0).findViewById(R.id.color_group_title)).getText().toString());
        View edit = row(sheet, 0).findViewById(R.id.edit_iv);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Only custom rows offer editing; the built-in row beneath has no edit icon.
        assertEquals(View.GONE, row(sheet, 1).findViewById(R.id.edit_iv).getVisibility());

        edit.performClick();
        TestSupport.settle();
        editor = dialog(a, CustomColorPickerFragment.TAG);
        assertEquals("Mine", ((EditText) editor.findViewById(R.id.custom_colors_name_et)).getText().toString());
        // Slot 2 was never filled, so the reopened editor shows it unset.
        assertTrue(((ColorView) editor.findViewById(R.id.color_item_2)).isUnset());
        editor.findViewById(R.id.color_item_2).performClick(); // a new editor's picker is red
        editor.findViewById(R.id.color_save_btn).performClick();
        TestSupport.settle();
        // Saving an edited palette replaces it rather than adding one: 12 built-in groups plus the
        // one custom group gives 13.
        assertEquals(13, ColorGroupRepository.getInstance().getGroups().size());
        assertArrayEquals(new String[]{"#ff00ff00", "#ff00ff00", "#ffff0000"},
                ColorGroupRepository.getInstance().getGroups().get(0).getColors());

        row(sheet, 0).findViewById(R.id.edit_iv).performClick();
        TestSupport.settle();
        dialog(a, CustomColorPickerFragment.TAG).findViewById(R.id.delete_custom_colors_iv).performClick();
        TestSupport.settle();
        MaterialDialog confirm = (MaterialDialog) dialog(a, "DeleteCustomColorDialogFragment");
        // Opening the confirmation alone changes nothing.
        assertTrue(ColorGroupRepository.getInstance().getGroups().contains(mine)); // not before OK
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.settle();

        assertFalse(ColorGroupRepository.getInstance().getGroups().contains(mine));
        assertNull(dialog(a, CustomColorPickerFragment.TAG));
        // After the deletion only the 12 built-in groups remain, and Pure becomes the first row.
        assertEquals(12, ((RecyclerView) sheet.findViewById(R.id.colors_recycler_view)).getAdapter().getItemCount());
        assertEquals("Pure", ((TextView) row(sheet, 0).findViewById(R.id.color_group_title)).getText().toString());
    }

    @Test
    public void cancellingTheDeleteConfirmKeepsThePalette() throws Exception {
        // An unnamed custom palette with one set colour is stored before the screen opens, so it
        // is the first row with an edit icon.
        ColorGroup saved = ColorGroupRepository.getInstance().obtainGroup("", 9);
        saved.setColor(0, 0xFF123456);
        ColorGroupRepository.getInstance().saveGroup(saved);
        ColorActivity a = start("pumpkin_01").get();
        row(openSheet(a), 0).findViewById(R.id.edit_iv).performClick();
        TestSupport.settle();
        dialog(a, CustomColorPickerFragment.TAG).findViewById(R.id.delete_custom_colors_iv).performClick();
        TestSupport.settle();
        ((MaterialDialog) dialog(a, "DeleteCustomColorDialogFragment")).getActionButton(DialogAction.NEGATIVE).performClick();
        TestSupport.settle();
        assertNull(dialog(a, "DeleteCustomColorDialogFragment"));
        // Cancelling closes only the confirmation; the editor stays open.
        assertTrue(dialog(a, CustomColorPickerFragment.TAG).isShowing());
        // The very same stored instance is still first, so nothing was removed or rebuilt.
        assertSame(saved, ColorGroupRepository.getInstance().getGroups().get(0));
    }
}
