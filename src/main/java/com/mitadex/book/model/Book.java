/*
 * Holds a book's title, slug and its ordered pages, and derives the bundled cover image's URL from
 * the slug. Both Book and Page are Serializable, so a serialized Book carries its page list with
 * it.
 */
package com.mitadex.book.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book implements Serializable {

  public static final String TAG = "Book";

  String title;
  String slug;

  ArrayList<Page> pages = new ArrayList<>();

  public Book(String title, String slug) {
    this.title = title;
    this.slug = slug;

    pages.clear();
  }

  public String getTitle() {
    return title;
  }


  /**
   * Clears and refills the book's own list instead of keeping the caller's, so later changes to
   * the argument do not reach the book; a null argument throws NullPointerException in addAll.
   */
  public void setPages(List<Page> pages) {
    if (this.pages != null){
      this.pages.clear();
    }
    this.pages.addAll(pages);
  }
  public List<Page> getPages() {
    return pages;
  }

  public String getCoverUrl(){
    return String.format("file:///android_asset/covers/img_cover_%s.png",slug);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[");
    buffer.append("title:" + title);
    buffer.append("slug:" + slug);
    buffer.append("]");
    return buffer.toString();
  }
}
