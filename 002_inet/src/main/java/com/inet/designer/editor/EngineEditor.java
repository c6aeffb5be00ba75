package com.inet.designer.editor;

import com.inet.report.Engine;

/**
 * An editor of a report engine.
 */
public interface EngineEditor {

    /**
     * Get the current active engine object.
     * 
     * @return The {@link Engine}
     */
    public Engine getEngine();
}
