package com.inet.report.plugins.json.repository.shared;

import com.inet.annotations.JsonData;

/**
 * JSON data storing all available data for a repository folder.
 */
@JsonData
public class FolderDescription {
    private String name; // folder name
    private int rights; // rights for the active user
    /**
     * The field is spelled "foldertype" but the getter is getFolderType, so the JSON property name
     * follows whichever of the two the encoder uses.
     */
    private int foldertype; // the repository type

    public FolderDescription(String name, int rights, int folderType) {
        this.name = name;
        this.rights = rights;
        this.foldertype = folderType;
    }

    // for JSON encoding
    FolderDescription() {
    }

    public String getName() {
        return name;
    }

    public int getRights() {
        return rights;
    }

    public int getFolderType() {
        return foldertype;
    }
}
