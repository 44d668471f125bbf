/*
 * Checks EncryptedAssetReader against raw asset bytes. A multi-chunk asset decrypts to its bytes
 * from the PNG signature on, so only the header before the image is dropped. A missing asset
 * yields an empty stream rather than an exception.
 */
package com.mitadex.book.utils;

import com.mitadex.book.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncryptedAssetReaderTest {

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An odd buffer size means reads do not line up with any power-of-two boundary.
        byte[] buffer = new byte[333];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void onlyTheHeaderBeforeTheImageIsDroppedFromAnAssetOfSeveralChunks() throws Exception {
        String path = "books/ghosts/ghost_01/map";
        byte[] file = read(RuntimeEnvironment.getApplication().getAssets().open(path));
        // Anything over 2048 bytes is enough for the asset to span several chunks.
        assertTrue(file.length > 2048);
        int png = 0;
        // Scans for the PNG signature, the 0x89 byte followed by "PNG", to find where the image
        // starts in the raw file.
        while (!(file[png] == (byte) 0x89 && file[png + 1] == 'P' && file[png + 2] == 'N' && file[png + 3] == 'G'))
            png++;
        assertArrayEquals(Arrays.copyOfRange(file, png, file.length), read(EncryptedAssetReader.openDecryptedAsset(path)));
    }

    @Test
    public void aMissingAssetGivesAnEmptyStream() throws Exception {
        // A path with no asset behind it reads as zero bytes.
        assertEquals(0, read(EncryptedAssetReader.openDecryptedAsset("books/ghosts/ghost_09/raw")).length);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
