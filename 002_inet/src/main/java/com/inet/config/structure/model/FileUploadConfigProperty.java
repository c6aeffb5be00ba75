package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * File upload with drag-n-drop support.
 */
@JsonData
public class FileUploadConfigProperty extends ConfigProperty
{

    private String fileNamePattern;

    /**
     * @param sortid position in category
     * @param name internal name
     * @param currentDataUrl url of the current file content as file upload default, may be <code>null</code>
     * @param label visible text
     * @param buttonLabel button text, may be <code>null</code>
     * @param tooltip text shown near the label
     * @param fileNamePattern regex pattern to validate the input of the file name
     */
    public FileUploadConfigProperty( int sortid,
                                     @Nonnull String name,
                                     String currentDataUrl,
                                     String label,
                                     String buttonLabel,
                                     String tooltip,
                                     String fileNamePattern )
    {
        // A null data URL becomes an empty string so the value is never null, and the button label
        // travels in the placeholder slot.
        super( sortid, name, FILEUPLOAD, label, currentDataUrl == null ? "" : currentDataUrl, tooltip, buttonLabel );
        // Stored as given; it is not compiled or checked here.
        this.fileNamePattern = fileNamePattern;
    }
}
