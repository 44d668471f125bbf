package com.mitadex.book.model;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** What the palette screens do not show: the store across a restart, the built-ins, the fallback. */
@RunWith(RobolectricTestRunner.class)
public class ColorGroupRepositoryTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void anEditedPaletteIsThereAfterARestartABuiltInOneStaysAndAMissingOneFallsBackToTheFirst() throws Exception {
        ColorGroupRepository repository = ColorGroupRepository.getInstance();
        ColorGroup mine = repository.obtainGroup("", 9);
        mine.setColor(2, 0xFF123456);
        repository.saveGroup(mine);
        mine.setName("Renamed");
        repository.saveGroup(mine);
        repository.removeCustomGroup("pure"); // built-in palettes stay
        assertEquals(13, repository.getGroups().size());

        TestSupport.reset();
        repository = ColorGroupRepository.getInstance();
        ColorGroup loaded = repository.getGroups().get(0);
        assertEquals(mine.getKey(), loaded.getKey());
        assertEquals("Renamed", loaded.getName());
        assertArrayEquals(new String[]{"#ff123456"}, loaded.getColors());
        assertEquals("pure", repository.getGroups().get(1).getKey());
        // A group that is not there, or no key, falls back to the first one.
        assertSame(loaded, repository.findGroup("custom_colors_0"));
        assertSame(loaded, repository.findGroup(null));
    }
}
