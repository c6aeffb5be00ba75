package com.inet.designer.editor;

import com.inet.designer.DesignerRenderData;
import com.inet.report.Engine;
import com.inet.report.EngineStatus;
import com.inet.report.event.EngineFinishListener;
import com.inet.viewer.RenderData;

import java.util.Properties;

/**
 * Adapter for a {@link com.inet.viewer.RenderData} which also calls the methods of
 * {@link com.inet.designer.DesignerRenderData} if the wrapped data is of that type.
 */
public class RenderDataAdapter {

    private final RenderData data;

    public RenderDataAdapter( RenderData data ) {
        this.data = data;
    }

    /**
     * @return See {@link com.inet.viewer.RenderData#getProperties()}
     */
    public Properties getProperties() {
        return data.getProperties();
    }

    /**
     * @return See {@link com.inet.designer.DesignerRenderData#getEngineStatus()}
     */
    public EngineStatus getEngineStatus() {
        // Only a DesignerRenderData has an engine status; for any other RenderData this returns
        // null.
        if( data instanceof DesignerRenderData ) {
            return ( (DesignerRenderData)data ).getEngineStatus();
        }
        return null;
    }

    /**
     * {@link com.inet.viewer.RenderData#setReportProperty(String, String)}
     */
    public void setReportProperty( String key, String value ) {
        data.setReportProperty( key, value );
    }

    /**
     * {@link com.inet.viewer.RenderData#setPromptOnRefresh(boolean)}
     */
    public void setPromptOnRefresh( boolean prompt ) {
        data.setPromptOnRefresh( prompt );
    }

    /**
     * @param listener
     * @see com.inet.designer.DesignerRenderData#registerFinishListener(com.inet.report.event.EngineFinishListener)
     */
    public void addFinishListener( EngineFinishListener listener ) {
        // For a plain RenderData the listener is silently ignored and will never be called.
        if( data instanceof DesignerRenderData ) {
            ( (DesignerRenderData)data ).registerFinishListener( listener );
        }
    }

    /**
     * @return the RenderData
     */
    public RenderData getRenderData() {
        return data;
    }

    /**
     * @param engine
     * @see com.inet.designer.DesignerRenderData#setEngine(com.inet.report.Engine)
     */
    public void attachEngine( Engine engine ) {
        // The engine is ignored unless the wrapped data is a DesignerRenderData.
        if( data instanceof DesignerRenderData ) {
            ( (DesignerRenderData)data ).setEngine( engine );
        }
    }
    
    /**
     * Clears the wrapped data if it is a {@link DesignerRenderData}.
     */
    public void clear() {
        if( data instanceof DesignerRenderData ) {
            ( (DesignerRenderData)data ).clear();
        }
    }
}
