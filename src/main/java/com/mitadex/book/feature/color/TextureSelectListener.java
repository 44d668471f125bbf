/*
 * Callback fired with the texture a user picks; TextureAdapter passes null for its default entry.
 */
package com.mitadex.book.feature.color;

import com.mitadex.book.model.DownloadItem;

public interface TextureSelectListener {

    void onTextureSelected(DownloadItem item);
}
