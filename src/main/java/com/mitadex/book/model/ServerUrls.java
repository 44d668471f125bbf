/*
 * Server base address and the zip folder URL built from it.
 */
package com.mitadex.book.model;

public class ServerUrls {
    private static final String TAG = "ServerUrls";

    public static String BASE_URL = "http://books.example";
    /**
     * Computed once when the class loads, so later changes to BASE_URL do not reach it.
     */
    public static String ZIP_URL = BASE_URL + "/zips/";
}
