/*
 * Wraps a RenderData so callers can use designer-only features without their own type checks. Some
 * calls always pass straight through to the wrapped object. getEngineStatus, addFinishListener,
 * attachEngine and clear act only when the object is a DesignerRenderData. Otherwise they return
 * null or do nothing.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerRenderData;
import com.inet.report.Engine;
import com.inet.report.EngineStatus;
import com.inet.report.event.EngineFinishListener;
import com.inet.viewer.RenderData;

import java.util.Properties;

/** Wrapper for RenderData that can work with DesignerRenderData and normal RenderData */
public class RenderDataAdapter {

    private final RenderData renderData;

    /**
     * Constructor
     * 
     * @param renderData the render data
     */
    public RenderDataAdapter( RenderData renderData ) {
        // The wrapped instance is fixed here and never checked for null. With null, the
        // pass-through calls throw NullPointerException, while the instanceof branches treat it as
        // a plain RenderData.
        this.renderData = renderData;
    }

    public Properties getProperties() {
        return renderData.getProperties();
    }

    public EngineStatus getEngineStatus() {
        // Any other RenderData has no engine status, so callers must be ready for null.
        if( renderData instanceof DesignerRenderData ) {
            return ((DesignerRenderData)renderData).getStatus();
        }
        return null;
    }

    public void setReportProperty( String name, String value ) {
        renderData.setReportProperty( name, value );
    }

    public void setPromptOnRefresh( boolean promptOnRefresh ) {
        renderData.setPromptOnRefresh( promptOnRefresh );
    }

    public void addFinishListener( EngineFinishListener listener ) {
        // A listener given to a plain RenderData is dropped, so it is never notified.
        if( renderData instanceof DesignerRenderData ) {
            ((DesignerRenderData)renderData).addFinishListener( listener );
        }
    }

    public RenderData getRenderData() {
        return renderData;
    }

    /**
     * @param engine sets the engine to use
     */
    public void attachEngine( Engine engine ) {
        if( renderData instanceof DesignerRenderData ) {
            ((DesignerRenderData)renderData).setEngine( engine );
        }
    }

    /**
     * Clears the wrapped render data if it is a {@link DesignerRenderData}.
     */
    public void clear() {
        if( renderData instanceof DesignerRenderData ) {
            ((DesignerRenderData)renderData).clear();
        }
    }

}
