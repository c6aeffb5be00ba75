package com.inet.report.plugins.json.repository.shared;

import com.inet.annotations.JsonData;

/**
 * An enum containing all possible repository commands.
 */
@JsonData
public enum RepositoryMethods {
    /**
     * Every repository command, in one enum. Anything that uses ordinal() depends on this order,
     * so append new values at the end.
     */
    Root, Folders, Folder, Files, File, CreateFolder, CreateFile, Rename, Delete, Exists, Thumbnail, Keywords, SetKeywords, Search, ServerVersion, AvailableFonts, Save, Load
}
