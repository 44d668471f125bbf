/*
 * Reads an asset from the app's asset folder into memory and hands it back as a stream, dropping a
 * fixed-size header from the front. The header length is the length of the package hash string
 * from AppEx. Any exception during reading is printed and swallowed. The method still returns a
 * stream over whatever bytes were collected, so callers get a possibly empty stream, never null.
 */
package com.mitadex.book.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.mitadex.book.AppEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class EncryptedAssetReader {
	private static final String TAG = "EncryptedAssetReader";

	public static InputStream openDecryptedAsset(String relativeRawPath) {
		// the first chunk starts with a header as long as the licence string, which is skipped
		String licence  = AppEx.getInstance().getPackageHash();
		InputStream in = null;
		AssetManager mgr = AppEx.getInstance().getApplicationContext().getAssets();

		int readLen = 0;
		int i = 0;

		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		try {
			in = mgr.open(relativeRawPath);
			while ((readLen = in.read(buffer)) != -1) {
				if (i == 0) {
					// Only the first buffer read is trimmed: it skips licence.length() bytes and
					// keeps the rest. For example, with a 32-character hash and a first read of
					// 1024 bytes, bytes 32 to 1023 are kept. Later reads are copied whole.
					bytesOut.write(buffer, licence.length(), readLen - licence.length());
				} else {
					bytesOut.write(buffer, 0, readLen);
				}
				i++;
			}
			in.close();
			bytesOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        Log.d(TAG, "decrypted: size:" + bytesOut.size());

		return new ByteArrayInputStream(bytesOut.toByteArray());
	}

}
