/*
 * Holds the bitmaps and fill task list for one page. FillerDataLoader fills map, raw, output and
 * tasks on load, and writes output, tasks and work on save. Output and tasks stay null when their
 * files are missing or unreadable. Work is never read back from disk, so it is null after a load
 * until setWork is called.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FillerData {
    private Bitmap raw;
    /**
     * Decoded at sample size 2 by the loader, while raw is decoded at full size.
     */
    private Bitmap map;
    private Bitmap output;
    private ArrayList<FillTask> tasks;

    private String key;
    private Bitmap work;

    public FillerData(String key) {
        this.key = key;
    }

    public Bitmap getRaw() {
        return raw;
    }

    public void setRaw(Bitmap raw) {
        this.raw = raw;
    }

    public Bitmap getMap() {
        return map;
    }

    public void setMap(Bitmap map) {
        this.map = map;
    }

    public Bitmap getWork() {
        return work;
    }

    public void setWork(Bitmap bitmap) {
        this.work = bitmap;
    }

    public Bitmap getOutput() {
        return output;
    }

    public void setOutput(Bitmap output) {
        this.output = output;
    }

    public ArrayList<FillTask> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<FillTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public String toString() {
        // Prints every field except key.
        return new StringBuffer()
                .append("FillerData(\n")
                .append("raw: " + raw + "\n")
                .append("map: " + map + "\n")
                .append("output: " + output + "\n")
                .append("work: " + work + "\n")
                .append("tasks: " + tasks + "\n")
                .append(")\n")
                .toString();
    }
}
