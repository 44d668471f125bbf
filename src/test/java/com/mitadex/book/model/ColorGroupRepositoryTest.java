package com.mitadex.book.model;

import com.mitadex.book.TestSupport;
import com.mitadex.book.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ColorGroupRepositoryTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static ColorGroupRepository restart() throws Exception {
        TestSupport.reset();
        return ColorGroupRepository.getInstance();
    }

    @Test
    public void aNewPaletteIsSavedFirstWithoutItsUnsetSlotsAndIsThereAfterARestart() throws Exception {
        ColorGroupRepository repository = ColorGroupRepository.getInstance();
        ColorGroup mine = repository.obtainGroup("", 9);
        assertEquals(9, mine.getColorCount());
        assertEquals("-1", mine.getColor(8));
        assertTrue(mine.getKey().startsWith("custom_colors_"));
        mine.setColor(2, 0xFF123456);
        mine.setColor(5, 0xFFABCDEF);
        repository.saveGroup(mine);
        assertSame(mine, repository.getGroups().get(0));
        assertArrayEquals(new String[]{"#ff123456", "#ffabcdef"}, mine.getColors());
        ColorGroup newer = new ColorGroup(new String[]{"#ff000000"}, "Newer", "custom_colors_2");
        repository.saveGroup(newer);
        assertSame(newer, repository.getGroups().get(0));

        repository = restart();
        assertEquals(newer.getKey(), repository.getGroups().get(0).getKey());
        ColorGroup loaded = repository.getGroups().get(1);
        assertEquals(mine.getKey(), loaded.getKey());
        assertArrayEquals(mine.getColors(), loaded.getColors());
        assertEquals(14, repository.getGroups().size());
        assertEquals("pure", repository.getGroups().get(2).getKey());
        assertEquals("pure", repository.getSelectedKey(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void editingAPaletteUpdatesItInPlaceAndPadsItsSlots() throws Exception {
        ColorGroupRepository repository = ColorGroupRepository.getInstance();
        ColorGroup mine = repository.obtainGroup("", 9);
        mine.setColor(0, 0xFF123456);
        repository.saveGroup(mine);

        ColorGroup edit = repository.obtainGroup(mine.getKey(), 9);
        assertSame(mine, edit);
        assertArrayEquals(new String[]{"#ff123456", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"}, edit.getColors());
        assertNull(repository.obtainGroup("custom_colors_0", 9)); // no such palette
        edit.setColor(1, 0xFF000001);
        edit.setName("Renamed");
        repository.saveGroup(edit);
        assertEquals(13, repository.getGroups().size());

        ColorGroup loaded = restart().findGroup(mine.getKey());
        assertEquals("Renamed", loaded.getName());
        assertArrayEquals(new String[]{"#ff123456", "#ff000001"}, loaded.getColors());
    }

    @Test
    public void aDeletedPaletteIsGoneFromTheListAndTheStore() throws Exception {
        ColorGroupRepository repository = ColorGroupRepository.getInstance();
        ColorGroup mine = repository.obtainGroup("", 9);
        mine.setColor(0, 0xFF123456);
        repository.saveGroup(mine);
        repository.removeCustomGroup("pure"); // built-in palettes stay
        repository.removeCustomGroup(mine.getKey());
        assertEquals(12, repository.getGroups().size());
        assertEquals("[]", PreferenceStore.getCustomColors(RuntimeEnvironment.getApplication()));
        assertEquals("pure", restart().getGroups().get(0).getKey());
        // A group that is not there falls back to the first one.
        assertEquals("pure", ColorGroupRepository.getInstance().findGroup(mine.getKey()).getKey());
        assertEquals("pure", ColorGroupRepository.getInstance().findGroup(null).getKey());
    }
}
