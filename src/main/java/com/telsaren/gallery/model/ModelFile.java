package com.telsaren.gallery.model;

/**
 * One entry of the file explorer: its name and absolute path.
 */
public class ModelFile {

    private String fileName;
    private String path;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
