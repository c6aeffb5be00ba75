package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * A property with a file browser that selects a file.
 */
@JsonData
public class FileConfigProperty extends ConfigProperty
{
    private final String   startDirectory;

    /**
     * Patterns such as "*.log". The array is kept by reference, so later changes by the caller
     * show through.
     */
    private final String[] fileFilters;

    /**
     * @param sortid sort number
     * @param name internal name of the property
     * @param label visible text
     * @param value the current file
     * @param tooltip tooltip text
     * @param placeholder hint text inside the empty input
     * @param startDirectory the directory that the file browser shows first
     * @param fileFilters the patterns of the selectable files, for example "*.log"
     */
    public FileConfigProperty( int sortid, @Nonnull String name, String label, String value, String tooltip, String placeholder,
                               String startDirectory, String[] fileFilters )
    {
        // The type is always FILE, so callers cannot choose it.
        super( sortid, name, FILE, label, value, tooltip, placeholder );
        this.startDirectory = startDirectory;
        this.fileFilters = fileFilters;
    }
}
