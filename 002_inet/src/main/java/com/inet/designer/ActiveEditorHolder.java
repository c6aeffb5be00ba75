package com.inet.designer;

import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldsBrowser;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Access for a host program, e.g. an IDE, that shows the report editors of the Designer in its own windows: the host
 * installs its {@link DesignerContext} and tells which editor is active.
 */
public final class ActiveEditorHolder {

    /** the context of the host program, null if the Designer is not hosted */
    private static DesignerContext context;

    /** the listeners of the host program, see {@link #registerListener(PropertyChangeListener)} */
    private static final List<PropertyChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** true once the listeners hear the changes of the Designer's window */
    private static boolean forwarding;

    private ActiveEditorHolder() {
    }

    /**
     * Installs the context of the host program.
     *
     * @param designerContext the context
     */
    public static void install( DesignerContext designerContext ) {
        context = designerContext;
    }

    /**
     * Makes the editor the active editor of the Designer.
     *
     * @param editor the editor or null if no editor is active
     */
    public static void setActiveEditor( ReportEditor editor ) {
        forward();
        DesignerFrame.instance.getModel().setActiveEditor( editor );
    }

    /**
     * Returns the active editor of the Designer.
     *
     * @return the editor or null
     */
    public static ReportEditor getActiveEditor() {
        return DesignerFrame.instance.getModel().getActiveEditor();
    }

    /**
     * Registers a listener of the host program that hears when the active editor or its selected report changes
     * (properties "reportEditorChanged" and "reportTabPanelChanged").
     *
     * @param listener the listener
     */
    public static void registerListener( PropertyChangeListener listener ) {
        LISTENERS.add( listener );
        forward();
    }

    /**
     * Lets the registered listeners hear the changes of the Designer's window once it exists; a host may register its
     * listeners before it starts the Designer.
     */
    private static synchronized void forward() {
        if( !forwarding && DesignerFrame.instance != null ) {
            forwarding = true;
            DesignerFrame.instance.getModel().addChangeListener( (PropertyChangeListener)evt -> {
                for( PropertyChangeListener listener : LISTENERS ) {
                    listener.propertyChange( evt );
                }
            } );
        }
    }

    /**
     * Registers a fields browser of the host program: from now on it shows the fields of the active editor.
     *
     * @param fieldsBrowser the fields browser
     */
    public static void registerFieldsBrowser( final FieldsBrowser fieldsBrowser ) {
        registerListener( evt -> {
            if( "reportEditorChanged".equals( evt.getPropertyName() ) ) {
                fieldsBrowser.setEngineEditor( getActiveEditor() );
            }
        } );
    }
}
