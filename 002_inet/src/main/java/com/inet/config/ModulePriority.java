package com.inet.config;

import java.util.List;

/**
 * The order of the modules of the remote GUI.
 */
public class ModulePriority
{
    private List<String> priorityModules;

    /**
     * @param priorityModules the paths of the modules that are shown first, in this order
     */
    public void setPriorityModules( List<String> priorityModules )
    {
        // Stored as given, without a copy.
        this.priorityModules = priorityModules;
    }
}
