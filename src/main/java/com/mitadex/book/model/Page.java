/*
 * Identifies one page of a book by raw id and book slug and builds its asset paths from them. The
 * page's content is opened through EncryptedAssetReader.openDecryptedAsset using the raw path, and
 * the premium flag is kept as given.
 */
package com.mitadex.book.model;

import com.mitadex.book.utils.EncryptedAssetReader;

import java.io.InputStream;
import java.io.Serializable;

public class Page implements Serializable {
  String rawId;
  String title;
  String thumbnailUrl;
  String type;
  int width;
  int height;
  String bookSlug;
  boolean premium;

  /**
   * The filename becomes rawId. Title, thumbnailUrl, type, width and height stay null or 0 unless
   * set elsewhere in the package.
   */
  public Page(String filename, String bookSlug,boolean premium) {
    this.rawId = filename;
    this.bookSlug = bookSlug;
    this.premium = premium;
  }

  public String getRawId() {
    return rawId;
  }


  public InputStream openRawStream(){

    return EncryptedAssetReader.openDecryptedAsset(getRawPath());
  }

  public boolean isPremium(){
    return premium;
  }

  /**
   * For example, slug "witch" and rawId "p01" give books/witch/p01/raw; getMapPath differs only in
   * the last segment.
   */
  public String getRawPath() {
    return String.format("books/%s/%s/raw", bookSlug, rawId);
  }

  public String getMapPath() {
    return String.format("books/%s/%s/map", bookSlug, rawId);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[");
    buffer.append("rawId:" + rawId);
    buffer.append("title:" + title);
    buffer.append(", thumbnailUrl:" + thumbnailUrl);
    buffer.append(", type:" + type);
    buffer.append(", width:" + width);
    buffer.append(", height:" + height);
    buffer.append("]");
    return buffer.toString();
  }
}
