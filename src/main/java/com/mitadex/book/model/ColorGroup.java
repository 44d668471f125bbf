/*
 * A named, keyed palette that stores its colors as hex strings and marks an unset slot with "-1".
 * Gson maps the fields to the short JSON names a, b and c. Reading past the end of the array
 * yields "-1" rather than throwing, and removeUnsetColors drops the unset slots before the group
 * is stored.
 */
package com.mitadex.book.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorGroup {

  /**
   * group data: array of colors
   */
  @SerializedName("a")
  private String[] colors;
  /**
   * group name
   */
  @SerializedName("b")
  private String name;

  /**
   * group key
   */
  @SerializedName("c")
  private String key;

  public ColorGroup(String[] colors, String name, String key) {
    this.colors = colors;
    this.name = name;
    this.key = key;
  }

  public String getColor(int position) {
    return position < this.colors.length ? this.colors[position] : "-1";
  }

  public int getParsedColor(int position) {

    // Unset slots map to the int -1. Color.parseColor throws IllegalArgumentException on any other
    // string it cannot parse.
    return "-1".equals(getColor(position)) ? -1 : Color.parseColor(getColor(position));
  }

  public void setColor(int position, int color) {
    // Writes the int as #-prefixed lowercase hex: opaque red 0xFFFF0000 becomes #ffff0000, which
    // getParsedColor reads back as AARRGGBB.
    this.colors[position] = "#" + Integer.toHexString(color);
  }

  /**
   * If every slot is "-1", the array is left unchanged, so this never empties a group. A null
   * entry throws NullPointerException on equals.
   */
  public void removeUnsetColors() {
    List<String> colors = new ArrayList<>();
    for (String color : this.colors) {
      if (!color.equals("-1")) {
        colors.add(color);
      }
    }
    if (colors.size() > 0) {
      this.colors = colors.toArray(new String[colors.size()]);
    }
  }

  public List<String> getColorList() {
    List<String> colors = new ArrayList<>();
    Collections.addAll(colors, this.colors);
    return colors;
  }

  public String[] getColors() {
    return this.colors;
  }

  public void setColors(String[] colors) {
    this.colors = colors;
  }

  /**
   * Replaces the name and takes the other group's color array by reference. The key is kept, so
   * this object stays matched to its saved entry.
   */
  public void copyFrom(ColorGroup group) {
    this.colors = group.getColors();
    this.name = group.getName();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getKey() {
    return key;
  }

  public int getColorCount() {
    return colors == null || colors.length == 0 ? 0 : colors.length;
  }
}
