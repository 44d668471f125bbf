/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.mitadex.filler;

public interface Refreshable {
    void refresh();
}
