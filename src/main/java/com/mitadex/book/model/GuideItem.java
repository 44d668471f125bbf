package com.mitadex.book.model;

/**
 * One help-screen card: a title, a description and the asset path of its GIF.
 */
public class GuideItem {
    public String title;
    public String description;
    public String gifPath;

    public GuideItem(String title, String description, String gifPath) {
        this.title = title;
        this.description = description;
        this.gifPath = gifPath;
    }
}
