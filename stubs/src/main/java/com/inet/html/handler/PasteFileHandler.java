/*
 * Stand-in for the HTML library's handler of pasted files: receives the files that are pasted or dropped into an
 * editor.
 */
package com.inet.html.handler;

import java.io.File;

import javax.swing.text.Document;

/**
 * Handles a file that is pasted or dropped into a document.
 */
public interface PasteFileHandler
{
    /**
     * Handles a file.
     * @param file the file
     * @param destination the document it is pasted into
     * @return true if the file was handled; else the editor pastes it itself
     */
    public boolean handlePaste( File file, Document destination );
}
