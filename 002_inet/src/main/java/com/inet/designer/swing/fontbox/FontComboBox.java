package com.inet.designer.swing.fontbox;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerListener;
import com.inet.designer.editor.ReportEditor;
import com.inet.lib.swing.widgets.TristateComboBox;
import com.inet.font.AbstractFontProvider;
import com.inet.font.FontFamily;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.ComboBoxModel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combobox with fonts.<br>
 * <br>
 * Listens on DesignerFrame and changes the data of the fontcombobox if a change was detected.
 */
@SuppressWarnings("serial")
public class FontComboBox extends TristateComboBox
        implements DesignerListener, PropertyChangeListener, ChangeListener {

    /**
     * Static, so only the first load in the whole designer waits.
     */
    private static boolean fontsWarmedUp;

    FontComboBox( FontComboModel model, FontFamilyRenderer fontRenderer, ReportEditor editor ) {
        super();
        setModel( model );
        setRenderer( fontRenderer );

        // any item change resets the tristate
        addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent event ) {
                // Any item event, including deselection, clears the tristate.
                setTristate( false );
            }
        } );
    }

    FontComboBox( FontFamilyRenderer fontRenderer, ReportEditor editor ) {
        this( new FontComboModel( new ArrayList<FontFamily>(), null ), fontRenderer, editor );
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        if( "reportTabPanelChanged".equals( evt.getPropertyName() ) ) {
            refreshFromEditor();
        }
    }

    /**
     * Refresh the <code>FontComboBox</code> from the active editor
     */
    private void refreshFromEditor() {
        // Assumes DesignerFrame.instance is set; stateChanged checks this but this method does
        // not.
        ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();

        if( activeEditor != null ) {
            Engine engine = activeEditor.getEngine();

            FontBoxFactory fontBoxFactory = FontBoxFactory.getInstance();
            FontBoxFactory.FontSource fontSource = fontBoxFactory.getFontSource( engine );
            // Re-registers this box with the now-active editor under the font source of its
            // engine.
            activeEditor.addFontListener( this, fontSource );

            FontFamilyRenderer fontRenderer = fontBoxFactory.createRenderer( activeEditor.getFontProvider( fontSource ) );
            setRenderer( fontRenderer );

            loadFonts( activeEditor.getFontProvider( fontSource ), fontBoxFactory );
        }
    }

    /**
     * Tries to remove all listeners created by this font combo box (the clean up operation).
     */
    public void cleanUp() {
        final ActiveViews model = DesignerFrame.instance.getModel();
        if( model != null ) {
            model.removeChangeListener( (PropertyChangeListener)this );
        }

        DesignerFrame.removeDesignerListener( this );

        // Only the currently active editor is unregistered; an editor that registered earlier
        // stays registered.
        final ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
        if( editor != null ) {
            // remove the editor's lookup for this fontcombobox
            editor.removeFontListener( this, FontBoxFactory.getInstance().getFontSource( editor.getEngine() ) );
        }
    }

    /**
     * Loads the fonts in background as there could be a delay
     *
     * @param fontProvider
     * @param fontBoxFactory
     */
    void loadFonts( AbstractFontProvider fontProvider, FontBoxFactory fontBoxFactory ) {
        // nothing to show if font provider is missing, so bail early.
        if( fontProvider == null ) {
            return;
        }

        final SwingWorker<Object, Object> modelFactory = new SwingWorker<Object, Object>() {

            @Override
            protected Object doInBackground() throws Exception {
                return loadModel();
            }

            protected FontComboModel loadModel() throws Exception {
                if( !fontsWarmedUp ) {
                    // Only the first model load waits 2000 ms on the worker thread; the flag is
                    // not synchronized, so two early loads may both wait.
                    Thread.sleep( 2000 ); // delay only the first load
                    fontsWarmedUp = true;
                }

                return fontBoxFactory.createModel( fontProvider );
            }

            @Override
            protected void done() {
                try {
                    // keep the selection of the previous model
                    FontComboModel loadedModel = (FontComboModel) get();
                    ComboBoxModel<?> oldModel = getModel();
                    if( oldModel != null && oldModel instanceof FontComboModel ) {
                        Object oldSelection = oldModel.getSelectedItem();
                        if( oldSelection instanceof FontFamily ) {
                            // The old selection is matched by canonical name; a name not in the
                            // new list leaves nothing selected.
                            loadedModel.selectFont( ((FontFamily)oldSelection).getName() );
                        } else {
                            loadedModel.selectFont( null );
                        }
                    }
                    // The tristate state carries over to the new model.
                    loadedModel.setTristate( isTristate() );
                    setModel( loadedModel );
                } catch( InterruptedException e ) {
                    DesignerLog.logError( e );
                } catch( ExecutionException e ) {
                    DesignerLog.logError( e );
                }
            }
        };

        modelFactory.execute();
    }

    /**
     * Reloads the local fonts for the active editor.
     */
    @Override
    public void stateChanged( ChangeEvent e ) {
        if( DesignerFrame.instance == null )
            return;

        ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();

        if( editor != null ) {
            // Always reloads with the local provider, whatever source the editor uses.
            loadFonts( editor.getFontProvider( FontBoxFactory.FontSource.Local ), FontBoxFactory.getInstance() );
        }
    }

    /**
     * Method for retrieving the name of the font.
     *
     * @param localeOnSameJVM fetch locale name instead of canonical name which is locale independent.
     * @return String as the localized name, or canonical if locale name is not requested.
     */
    public String getFontName( boolean localeOnSameJVM ) {
        ComboBoxModel<?> combo = getModel();
        Object selectedItem = combo.getSelectedItem();
        if( selectedItem == null ) {
            // Falls back to the editor's typed text when nothing is selected.
            return (String)getEditor().getItem();
        } else if( selectedItem instanceof String && ((String)selectedItem).equalsIgnoreCase( "TRISTATE" ) ) {
            return "TRISTATE";
        } else if( selectedItem instanceof FontFamily ) {
            FontFamily fontFamily = (FontFamily)selectedItem;
            if( localeOnSameJVM ) {
                return fontFamily.getLocalizedName();
            }
            return fontFamily.getName();
        } else {
            // Any other value gives an empty name.
            return "";
        }
    }

    /**
     * @return the name of the font as named locally on the same JVM.
     */
    public String getLocalizedFontName() {
        return getFontName( true );
    }

    /**
     * @return the name of the font using the canonical name.
     */
    public String getCanonicalFontName() {
        return getFontName( false );
    }

    /**
     * Try to set the font. If the font is not contained in the model, a new font family with that name is selected.
     * <p>
     * If the selected font name is <code>null</code> here the selection is cleared.
     *
     * @param fontName the name of the font to be shown.
     */
    public void setFontName( String fontName ) {
        final FontComboModel fontModel = (FontComboModel) getModel();
        if( fontModel.containsFont( fontName ) ) {
            fontModel.selectFont( fontName );
        } else {
            if( fontName == null ) {
                // Selecting null fires a change only when something was selected before.
                fontModel.setSelectedItem( null ); // clear the selected font
            } else {
                // Unknown names are still shown as a new family; the model's own setSelectedItem
                // would ignore a plain String.
                fontModel.setSelectedItem( new FontFamily( fontName, fontName ) );
            }
        }
    }

    /**
     * @see com.inet.designer.DesignerListener#closeDesigner()
     */
    @Override
    public void closeDesigner() {}

    @Override
    public void openReport( URL url ) {}

    /**
     * Refreshes the fonts from the active editor after a report was saved.
     *
     * @see com.inet.designer.DesignerListener#saveReport(java.net.URL)
     */
    @Override
    public void saveReport( URL url ) {
        refreshFromEditor();
    }

}
