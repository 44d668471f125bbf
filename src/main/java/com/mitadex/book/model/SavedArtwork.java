/*
 * Records a saved coloring: the source page's raw id, the output file path, the size and a
 * timestamp. It implements raw Comparable so that sorting orders artworks by that timestamp.
 */
package com.mitadex.book.model;

public class SavedArtwork implements Comparable{

    String rawId;
    String name;
    String outputPath;
    int width;
    int height;

    long timestamp;

    public String getRawId() {
        return rawId;
    }
    public void setRawId(String rawId) {
        this.rawId = rawId;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append("name:" + name);
        buffer.append("rawId:" + rawId);
        buffer.append("output:" + outputPath);
        buffer.append("width:" + width);
        buffer.append("height:" + height);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Compares the other timestamp against this one, reversing the natural order: this at 100 and
     * the other at 200 gives 1, so this sorts after the later one. A non-SavedArtwork argument,
     * null included, compares as equal (0) instead of throwing.
     */
    @Override
    public int compareTo(Object o) {
        int ret = 0;
        if (o instanceof SavedArtwork){
            SavedArtwork savedArtwork = (SavedArtwork) o;
            // newest first
            ret = Long.compare(savedArtwork.timestamp, this.timestamp);
        }else{
            ret = 0;
        }
        return ret;
    }
}
