// Stand-in for the remote web interface's description of a module page: the module path, the HTML
// template and the scripts that the page loads.
package com.inet.remote.gui.angular;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The page of a module.
 */
public class ModuleMetaData
{
    private final String       path;

    private final URL          template;

    private final List<String> jsPaths = new ArrayList<>();

    /**
     * Creates the description.
     *
     * @param path the path of the module
     * @param template the HTML template of the page
     */
    public ModuleMetaData( String path, URL template )
    {
        this.path = path;
        this.template = template;
    }

    /**
     * Adds a script that the page loads.
     *
     * @param jsPath the path of the script, relative to the module
     */
    public void addJsPath( String jsPath )
    {
        jsPaths.add( jsPath );
    }

    /**
     * Returns the path of the module.
     *
     * @return the path
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns the HTML template.
     *
     * @return the template or null
     */
    public URL getTemplate()
    {
        return template;
    }

    /**
     * Returns the scripts of the page.
     *
     * @return the script paths
     */
    public List<String> getJsPaths()
    {
        return jsPaths;
    }
}
