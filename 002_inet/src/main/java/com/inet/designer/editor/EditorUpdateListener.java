package com.inet.designer.editor;

/**
 * An {@link EngineChangeListener} for listeners that handle every change of the report the same way. Each callback
 * leads to {@link #onUpdate()}, which calls {@link #engineChanged()}, which calls {@link #reportChanged()}; a
 * subclass overrides the one it needs.
 */
public abstract class EditorUpdateListener implements EngineChangeListener
{

    /**
     * All three callbacks end in onUpdate, so a subclass that overrides one of them without
     * calling super no longer treats that kind of change as an update.
     */
    @Override
    public void onStart()
    {
        onUpdate();
    }

    @Override
    public void onModified()
    {
        onUpdate();
    }

    @Override
    public void onEnd()
    {
        onUpdate();
    }

    /**
     * Called after every change of the report.
     */
    public void onUpdate()
    {
        // Overriding onUpdate without calling super skips engineChanged and reportChanged
        // entirely.
        engineChanged();
    }

    /**
     * Called after every change of the report, if {@link #onUpdate()} is not overridden.
     */
    public void engineChanged()
    {
        reportChanged();
    }

    /**
     * Called after every change of the report, if neither {@link #onUpdate()} nor {@link #engineChanged()} is
     * overridden.
     */
    public void reportChanged()
    {
        // nothing by default
    }
}
