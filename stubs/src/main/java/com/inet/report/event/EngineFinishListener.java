/*
 * Stand-in for the report engine's listener that is told when an engine has finished rendering.
 */
package com.inet.report.event;

import java.util.EventListener;

/**
 * Listener that is told when an engine has finished.
 */
public interface EngineFinishListener extends EventListener
{
    /**
     * The engine has finished rendering.
     * @param event the event with the engine
     */
    void engineFinish( EngineFinishEvent event );
}
