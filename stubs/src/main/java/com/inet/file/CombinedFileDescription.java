// Stand-in for the server platform's registration of a joined file: which plugin serves it, under
// which name, in which order, with which content.
package com.inet.file;

/**
 * A joined file that a plugin serves.
 */
public class CombinedFileDescription
{
    private final String                   pluginId;

    private final int                      priority;

    private final String                   fileName;

    private final FileCombiner.CombinedFile file;

    /**
     * Creates the registration with priority 0.
     *
     * @param pluginId the plugin that serves the file
     * @param fileName the name of the file
     * @param file the content
     */
    public CombinedFileDescription( String pluginId, String fileName, FileCombiner.CombinedFile file )
    {
        this( pluginId, 0, fileName, file );
    }

    /**
     * Creates the registration.
     *
     * @param pluginId the plugin that serves the file
     * @param priority the order among the parts of the same file name
     * @param fileName the name of the file
     * @param file the content
     */
    public CombinedFileDescription( String pluginId, int priority, String fileName, FileCombiner.CombinedFile file )
    {
        this.pluginId = pluginId;
        this.priority = priority;
        this.fileName = fileName;
        this.file = file;
    }

    /**
     * Returns the plugin that serves the file.
     *
     * @return the plugin id
     */
    public String getPluginId()
    {
        return pluginId;
    }

    /**
     * Returns the order among the parts of the same file name.
     *
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Returns the name of the file.
     *
     * @return the file name
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Returns the content.
     *
     * @return the joined file
     */
    public FileCombiner.CombinedFile getFile()
    {
        return file;
    }
}
