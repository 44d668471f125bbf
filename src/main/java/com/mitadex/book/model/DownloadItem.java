/*
 * Describes one downloadable item: id, name, source and thumbnail URLs, a local path and a
 * downloaded flag. Only id, thumbnailUrl and the flag are read or set through methods.
 */
package com.mitadex.book.model;

public class DownloadItem {
    String id;
    String name;
    String thumbnailUrl;
    String url;
    String localPath;
    boolean downloaded;

    public DownloadItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setDownloaded(boolean downloaded){
        this.downloaded = downloaded;
    }

    /**
     * Omits the downloaded flag, and only some fields get a comma, e.g. [id:7name:nullurl:null,
     * thumbnailUrl:null, localPath:null].
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append("id:" + id);
        buffer.append("name:" + name);
        buffer.append("url:" + url);
        buffer.append(", thumbnailUrl:" + thumbnailUrl);
        buffer.append(", localPath:" + localPath);
        buffer.append("]");
        return buffer.toString();

    }

}
