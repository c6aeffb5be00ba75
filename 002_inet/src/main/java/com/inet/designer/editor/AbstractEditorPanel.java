package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.fieldbrowser.FieldBrowserPanel;
import com.inet.designer.fieldbrowser.TreeStateSnapshot;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.fontbox.DesignerFontProvider;
import com.inet.designer.swing.fontbox.FontBoxFactory;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.font.AbstractFontProvider;
import com.inet.font.FontProvider;
import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Abstract implementation of an editor component.
 */
public abstract class AbstractEditorPanel extends JPanel implements ReportEditor, Externalizable {

    private Engine engine;

    private TreeStateSnapshot fieldBrowser = null;

    private FieldBrowserPanel browserHolder;

    private Undoable overlay;

    /**
     * One provider per font source; filled by initFontProviders and emptied by dispose.
     */
    private Map<FontBoxFactory.FontSource, AbstractFontProvider> fontProviders = new HashMap<FontBoxFactory.FontSource, AbstractFontProvider>();

    private transient ObjectArray objectArray = null;

    /**
     * Weak keys let a reference drop out once nothing else holds it; the synchronized wrapper
     * makes single map calls atomic. Only the key set matters; every value is the same
     * placeholder.
     */
    private Map<EngineSource<?>, Object> weakRefs = Collections.synchronizedMap( new WeakHashMap<EngineSource<?>, Object>() );

    private String emptyValue = new String( "" );

    private URL reportUrl = null;

    /**
     * create panel.
     * 
     * @param engine The initial engine.
     * @param browserHolder The field browser.
     */
    public AbstractEditorPanel( Engine engine, FieldBrowserPanel browserHolder ) {
        this.engine = engine;
        this.browserHolder = browserHolder;
        try {
            // If the engine throws, reportUrl stays null until setReportUrl sets it.
            this.reportUrl = getEngine().getReportFile();
        } catch( ReportException e ) {
            // ignore
        }
        initFontProviders();
    }

    /**
     * Editors own component.
     * 
     * @return {@link JComponent} The UI of the editor.
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Get the field browser.
     * 
     * @return {@link FieldBrowserPanel} Browser.
     */
    public FieldBrowserPanel getBrowserHolder() {
        return browserHolder;
    }

    /**
     * Undo rendering component.
     * 
     * @return {@link DocumentUndoManager} Undo holder.
     */
    protected abstract DocumentUndoManager getDelegate();

    /**
     * Add undo listener
     * 
     * @param listener The listener.
     */
    @Override
    public void addUndoListener( EngineChangeListener listener ) {
        getDelegate().addListener( listener );
    }

    /**
     * Remove listener.
     * 
     * @param listener Listener
     */
    @Override
    public void removeUndoListener( EngineChangeListener listener ) {
        getDelegate().removeListener( listener );
    }

    /**
     * Create a weak reference to the given engine element.
     * 
     * @param <E> Type of this element.
     * @param value The value to reference.
     * @return Reference.
     */
    @Override
    public <E> EngineSource<E> createReference( E value ) {
        // A null value yields null and registers nothing. Every returned reference is kept weakly
        // and is written by writeExternal while it is still reachable.
        if( value != null ) {
            EngineSource<E> ref = new EngineSource<E>( value );
            weakRefs.put( ref, emptyValue );
            return ref;
        }
        return null;
    }

    /**
     * Removes the reference from the list of keepers.
     * 
     * @param ref Reference.
     */
    @Override
    public void removeReference( EngineSource<?> ref ) {
        // The reference leaves the registered set, so writeExternal no longer writes it.
        weakRefs.remove( ref );
    }

    void relocateReport() {
        try {
            // On failure neither the location nor the displayed title changes.
            getEngine().relocateFile( reportUrl );
            setFileName( DesignerUtils.getReportDisplayTitle( getEngine() ) );
        } catch( ReportException ex ) {
            // ignore; be robust
        }
    }

    /**
     * Getter.
     * 
     * @return The current engine.
     */
    @Override
    public Engine getEngine() {
        return engine;
    }

    /**
     * Getter.
     * 
     * @return The current engine.
     */
    @Override
    public Engine getSelectedEngine() {
        return engine;
    }

    @Override
    public void setReportUrl( URL url ) {
        this.reportUrl = url;
    }

    /**
     * Restore the current report to the last recorded state.
     */
    @Override
    public void restore() {
        getDelegate().restore();
    }

    /**
     * Create selection by array.
     * 
     * @param objects Objects.
     * @return Selection of objects.
     */
    @Override
    public EditorSelection createSelection( Object[] objects ) {
        objectArray = new ObjectArray( objects );
        return objectArray;
    }

    /**
     * Setter.
     * 
     * @param fileName Editors display name.
     */
    @Override
    public void setFileName( String fileName ) {
        setName( fileName );
        // The frame title follows only when a frame is present.
        if( getFrame() != null ) {
            getFrame().setTitle( getName() );
        }
    }

    /**
     * Resets the display name to the name of the report.
     */
    @Override
    public void updateTitles() {
        try {
            setFileName( getReportName() );
        } catch( ReportException e ) {
            // ignore; be robust
        }
    }

    /**
     * Get the underlying report name.
     * 
     * @return Name of the reporting file.
     * @throws ReportException In case of connection issues or other.
     */
    protected String getReportName() throws ReportException {
        return DesignerUtils.getReportDisplayTitle( engine );
    }

    /**
     * Getter. Returns an empty name while an overlay is set.
     * 
     * @return Undo name.
     */
    @Override
    public String getUndoName() {
        // While an overlay is active, the undo and redo names read as empty.
        if( overlay != null ) {
            return "";
        }
        return getDelegate().getUndoName();
    }

    /**
     * Getter. Returns an empty name while an overlay is set.
     * 
     * @return Redo name.
     */
    @Override
    public String getRedoName() {
        if( overlay != null ) {
            return "";
        }
        return getDelegate().getRedoName();
    }

    /**
     * Check if the file is modified.
     * 
     * @return True if changes are made
     */
    @Override
    public boolean isModified() {
        boolean overlayModified = false;
        if( overlay != null ) {
            overlayModified = overlay.hasChanges();
        }
        // Modified when either the delegate or the overlay has unsaved changes; the delegate is
        // always asked.
        return getDelegate().hasChanges() || overlayModified;
    }

    /**
     * Unsaved modifications are removed from history
     */
    @Override
    public void clearHistory() {
        if( overlay != null ) {
            overlay.clearHistory();
        }
        getDelegate().clearHistory();
    }

    /**
     * Getter.
     * 
     * @return {@link Undoable} Undo and redo possibilities.
     */
    @Override
    public Undoable getUndoRedo() {
        // The overlay takes precedence over the delegate for undo and redo.
        if( overlay != null ) {
            return overlay;
        }
        return getDelegate();
    }

    /**
     * Setter.
     * 
     * @param overlay Undoable.
     */
    public void setOverlay( Undoable overlay ) {
        this.overlay = overlay;
    }

    /**
     * Records the current state of the report as a change for undo, named with the message.
     * 
     * @param message Name of the change.
     * @param modified Modified flag.
     */
    @Override
    public void addUndoStep( String message, boolean modified ) {
        try {
            // Throwable is caught, so any failure is only logged and the caller continues.
            getDelegate().push( message, modified );
        } catch( Throwable e ) {
            DesignerMessages.logException( Messages.getMessage( "Error.markFailed" ), e );
        }
    }

    /**
     * Restores the state of the editor.
     * 
     * @param aInput External input.
     * 
     * @throws IOException By reading.
     * @throws ClassNotFoundException In case of parsing references or objects not initialized fully.
     */
    @Override
    public void readExternal( ObjectInput aInput ) throws IOException, ClassNotFoundException {
        // Reads in the order writeExternal writes: engine, selection, count, then id and value
        // pairs.
        engine = ( Engine )aInput.readObject();
        ObjectArray oa = ( ObjectArray )aInput.readObject();
        // Items are copied into the existing selection only when both exist; otherwise the
        // selection is dropped.
        if( oa != null && objectArray != null ) {
            objectArray.setItems( oa.getValues() );
        } else {
            objectArray = null;
        }
        int size = aInput.readInt();
        for( int i1 = 0; i1 < size; i1++ ) {
            int id = aInput.readInt();
            @SuppressWarnings( "unchecked" )
            EngineSource<Object> findByIndex = (EngineSource<Object>)findByIndex( id );
            // The value is read even when no reference has that id, so the stream stays aligned
            // for the next pair.
            Object v = aInput.readObject();
            if( findByIndex != null && v != null ) {
                findByIndex.setValue( v );
            }
        }
    }

    /**
     * Stores the state of the editor.
     * 
     * @param out Target stream.
     * 
     * @throws IOException By writing.
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        out.writeObject( getEngine() );
        out.writeObject( objectArray );

        EngineSource<?>[] ref = new EngineSource<?>[0];
        // toArray on the synchronized key set copies under the map's lock, so the loop works on a
        // fixed array while weak entries may vanish.
        ref = weakRefs.keySet().toArray( ref );
        out.writeInt( ref.length );
        for( int i = 0; i < ref.length; i++ ) {
            out.writeInt( ref[i].getId() );
            out.writeObject( ref[i].getValue() );
        }
    }

    /**
     * Linear search returning the first reference with the id, or null.
     */
    private EngineSource<?> findByIndex( int id ) {
        for( EngineSource<?> ref : weakRefs.keySet() ) {
            if( ref.getId() == id ) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Destroy this editor.
     */
    @Override
    public void dispose() {
        this.engine = null;
        this.fontProviders.clear();
        getDelegate().dispose();
    }

    /**
     * Returns the visible flags of the field browser for this editor: all field groups.
     * 
     * @return Visible flags.
     */
    @Override
    public int getVisibleFlags() {
        return 127;
    }

    /**
     * Returns the stored state of the field browser.
     * 
     * @return current state of the field browser.
     */
    @Override
    public TreeStateSnapshot getFieldBrowser() {
        return fieldBrowser;
    }

    /**
     * Stores the state of the field browser.
     * 
     * @param browser Current state.
     */
    @Override
    public void setFieldBrowser( TreeStateSnapshot browser ) {
        fieldBrowser = browser;
    }

    /**
     * Load the final font providers.
     */
    public void initFontProviders() {
        // Local uses the shared instance, Remote a provider built on the application data model.
        // These are the only two keys, so the font methods need one of them as source.
        fontProviders.put( FontBoxFactory.FontSource.Local, FontProvider.getInstance() );
        fontProviders.put( FontBoxFactory.FontSource.Remote, new DesignerFontProvider( DesignerApp.dataModel ) );
    }

    /**
     * Remote and local font providers.
     * 
     * @param customSource Custom font source.
     * 
     * @return Provider.
     */
    @Override
    public AbstractFontProvider getFontProvider( final FontBoxFactory.FontSource customSource ) {
        return fontProviders.get( customSource );
    }

    /**
     * Registers the listener at the provider of the given source only. Before that the listener is removed from all
     * providers.
     * 
     * @param listener State listener for this font.
     * @param source Selected source.
     */
    @Override
    public void addFontListener( FontComboBox listener, FontBoxFactory.FontSource source ) {
        FontBoxFactory.FontSource key = source;
        // Removing from every provider first leaves the listener attached to exactly one provider,
        // the one for the given source.
        for( AbstractFontProvider p : fontProviders.values() ) {
            p.removeChangeListener( listener );
        }
        fontProviders.get( key ).addChangeListener( listener );
    }

    /**
     * Removes the listener from the provider of the given source.
     * 
     * @param listener State listener for this font.
     * @param source Selected source.
     */
    @Override
    public void removeFontListener( FontComboBox listener, FontBoxFactory.FontSource source ) {
        FontBoxFactory.FontSource key = source;
        fontProviders.get( key ).removeChangeListener( listener );
    }

    /**
     * Storing the engine attached and passing it to the field registry.
     * 
     * @param engine Must not be null
     */
    public void attachEngine( Engine engine ) {
        try {
            // A sub-engine is replaced by its parent; if that check throws, the previous engine is
            // kept.
            this.engine = engine.isSubEngine() ? engine.getParent() : engine;
        } catch( ReportException e ) {
            DesignerLog.logDebug( e );
        }
        FieldVerifierRegistry registry = getFieldRegistry();
        if( registry != null ) {
            // The registry receives the engine as passed, which may be the sub-engine. setReport
            // is called even when there is no registry.
            registry.setEngine( engine );
        }
        browserHolder.setReport( registry );
    }
}
