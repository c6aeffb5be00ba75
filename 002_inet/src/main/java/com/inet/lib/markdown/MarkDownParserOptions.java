package com.inet.lib.markdown;

/**
 * Options for MarkDownParser.
 * 
 */
public class MarkDownParserOptions
{

    /**
     * Null when no extension is set; parser and formatter then use only built-in handling.
     */
    private MarkDownExtension extension;

    /**
     * Off by default; must be set before parsing since the parser reads it then.
     */
    private boolean emptyLine;

    /**
     * On by default, unlike the other options.
     */
    private boolean scanForHyperlinks = true;

    /**
     * Set the markdown extension.
     * 
     * @param extension the extension
     */
    public void setExtension( MarkDownExtension extension )
    {
        this.extension = extension;
    }

    /**
     * Get the markdown extension.
     * 
     * @return the extension, maybe <code>null</code>
     */
    public MarkDownExtension getExtension()
    {
        return extension;
    }

    /**
     * Enable the empty line handling.
     * 
     * @param enable if true enable line handing
     */
    public void setEmptyLine( boolean enable )
    {
        this.emptyLine = enable;
    }

    /**
     * Check if the empty line handling is active.
     * 
     * @return <code>true</code> if the empty line handling is active.
     */
    public boolean isEmptyLine()
    {
        return emptyLine;
    }

    /**
     * Scan for hyperlinks.
     * 
     * @param enable if true enable scan for hyperlinks
     */
    public void setScanForHyperlinks( boolean enable )
    {
        this.scanForHyperlinks = enable;
    }

    /**
     * Check if hyperlinks are scanned.
     * 
     * @return <code>true</code> if hyperlinks are scanned.
     */
    public boolean isScanForHyperlinks()
    {
        return scanForHyperlinks;
    }

}
