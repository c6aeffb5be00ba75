package com.inet.report.plugins.json.repository.shared;

import com.inet.annotations.JsonData;

/**
 * JSON data storing all available data for a repository file.
 */
@JsonData
public class FileDescription {
    private String name; // the file name
    private long size; // file size in bytes
    /**
     * Copied through unchanged from the constructor, so the unit and time base are whatever the
     * caller passes.
     */
    private long lastModified; // last modification date
    private int rights; // rights for the active user

    /**
     * Plain value holder: nothing is checked, so a null name or a negative size is stored as
     * given.
     */
    public FileDescription(String name, long size, long lastModified, int rights) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.rights = rights;
    }

    // for JSON encoding
    FileDescription() {
    }

    // get methods for JSON encoding

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getRights() {
        return rights;
    }
}
