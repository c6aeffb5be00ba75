/*
 * Stand-in for the report engine's event that an engine has finished rendering.
 */
package com.inet.report.event;

import java.util.EventObject;

import com.inet.report.Engine;

/**
 * Tells that an engine has finished; the engine is the source of the event.
 */
public class EngineFinishEvent extends EventObject
{
    /**
     * Creates the event.
     * @param engine the engine that has finished
     */
    public EngineFinishEvent( Engine engine )
    {
        super( engine );
    }

    /**
     * Returns the engine that has finished.
     * @return the engine
     */
    public Engine getEngine()
    {
        return (Engine)getSource();
    }
}
