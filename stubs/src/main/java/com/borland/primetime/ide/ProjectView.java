// Stand-in for the JBuilder OpenTools API's project view of the IDE window: keeps the active project.
package com.borland.primetime.ide;

import com.borland.primetime.node.Project;

/**
 * The project view of a browser.
 */
public class ProjectView
{
    private Project activeProject;

    /**
     * Returns the active project.
     *
     * @return the project or null if none is open
     */
    public Project getActiveProject()
    {
        return activeProject;
    }

    /**
     * Sets the active project.
     *
     * @param project the project or null
     */
    public void setActiveProject( Project project )
    {
        this.activeProject = project;
    }
}
