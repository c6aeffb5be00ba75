package com.inet.designer;

import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EditorWindow;
import com.inet.designer.editor.ZoomModel;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.ReportException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ActiveEditorManager keeps track of the currently active editor.
 */
public class ActiveEditorManager extends ZoomModel
{

  /**
   * The editors that are shown in the designer
   */
  private static List<DesignerEditor> editors = Collections.synchronizedList( new ArrayList<DesignerEditor>() );

  /**
   * The active editor
   */
  private static DesignerEditor activeEditor;

  /**
   * The object the active editor gets its info from
   */
  private ZoomModel activeSource = null;

  /**
   * PropertyChangeListener notified by {@link #firePropertyChange(String)}
   */
  private ArrayList<PropertyChangeListener> propertyListeners = new ArrayList<PropertyChangeListener>();

  /**
   * changeListeners notified by {@link #fireZoomChanged()}
   */
  private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

  /**
   * PropertyChangeListener forwarder. Calls all PropertyChangeListeners registered in {@link #propertyListeners}
   */
  private PropertyChangeListener propertyForwarder = new PropertyChangeListener()
  {

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
      for( int l = 0; l < propertyListeners.size(); l++ )
      {
        PropertyChangeListener listener = propertyListeners.get( l );
        listener.propertyChange( evt );
      }
    }
  };

  /**
   * ChangeListener forwarder. Calls all ChangeListeners registered in {@link #changeListeners}
   */
  private ChangeListener changeForwarder = new ChangeListener()
  {

    @Override
    public void stateChanged( ChangeEvent evt )
    {
      for( int l = 0; l < changeListeners.size(); l++ )
      {
        ChangeListener listener = changeListeners.get( l );
        listener.stateChanged( evt );
      }
    }
  };

  /**
   * Called to forward the ChangeEvent of the active ReportTabPanel. Indicates that a new selected engine appeared.
   */
  private ChangeListener tabPanelListener = new ChangeListener()
  {

    @Override
    public void stateChanged( ChangeEvent e )
    {
      updateActiveSource();
      firePropertyChange( "reportTabPanelChanged" );
    }
  };

  /**
   * Updates the active source from the active design editor. It is null if there is no active design editor.
   */
  private void updateActiveSource()
  {
    // Listeners are detached from the old source before switching, so events of an inactive editor
    // are not forwarded.
    if( activeSource != null )
    {
      activeSource.removePropertyChangeListener( propertyForwarder );
      activeSource.removeChangeListener( changeForwarder );
    }
    final EditorWindow activeEditor = getActiveDesignEditor( false );
    if( activeEditor != null )
    {
      // Focus is requested later on the event thread, after the current activation has finished.
      SwingUtilities.invokeLater( new Runnable()
      {

        @Override
        public void run()
        {
          // request the focus for the editor panel
          activeEditor.getEditorPanel().requestFocusInWindow();
        }
      } );
      activeSource = activeEditor.getZoomModel();
      if( activeSource != null )
      {
        activeSource.addPropertyChangeListener( propertyForwarder );
        activeSource.addChangeListener( changeForwarder );
      }
    }
    else
    {
      activeSource = null;
    }
    // Listeners are told of a zoom change on every source switch, since the new source may differ.
    fireZoomChanged();
  }

  @Override
  public void setZoom( double value )
  {
    if( activeSource != null )
    {
      activeSource.setZoom( value );
    }
  }

  public void zoomIn()
  {
    setZoom( getLargerZoom() );
  }

  public void zoomOut()
  {
    setZoom( getSmallerZoom() );
  }

  @Override
  public double getZoom()
  {
    if( activeSource != null )
    {
      return activeSource.getZoom();
    }
    else
    {
      // -1 means there is no active design editor to take a zoom from.
      return -1;
    }
  }

  @Override
  public boolean isFitWidth()
  {
    // The fit methods need an active source and throw NullPointerException without one.
    return activeSource.isFitWidth();
  }

  @Override
  public void setFitWidth( boolean value )
  {
    activeSource.setFitWidth( value );
  }

  @Override
  public boolean isFitPage()
  {
    return activeSource.isFitPage();
  }

  @Override
  public void setFitPage( boolean value )
  {
    activeSource.setFitPage( value );
  }

  public static void addEditor( DesignerEditor editor )
  {
    // Null and duplicate editors are ignored.
    if( editor != null && !editors.contains( editor ) )
    {
      editors.add( editor );

    }
  }

  public static List<DesignerEditor> getEditors()
  {
    return Collections.unmodifiableList( editors );
  }

  /**
   * Return the editor which is located at the given order number
   * 
   * @param i the order number
   * @return the editor at this location
   */
  public static DesignerEditor getEditor( int i )
  {
    // Throws IndexOutOfBoundsException for an index outside 0 to getEditorCount() - 1.
    return editors.get( i );
  }

  public static int getEditorCount()
  {
    return editors.size();
  }

  public static void removeEditor( DesignerEditor editor )
  {
    if( editor == null )
    {
      return;
    }
    // The active editor is cleared first, so its listeners are detached before it is destroyed.
    if( editor == activeEditor )
    {
      Designer.instance.getEditorManager().setActiveEditor( null );
    }
    editors.remove( editor );
    editor.destroy();
  }

  /**
   * Returns the currently active design editor.
   * 
   * @param show true if an error message should be shown when no editor is active
   * @return The currently selected editor
   */
  public static EditorWindow getActiveDesignEditor( boolean show )
  {
    EditorComponent editor = getActiveReportEditor( show );
    if( editor == null )
    {
      return null;
    }

    if( editor.getEditorWindow() == null )
    {
      if( show )
      {
        DesignerMessages.logError( LanguageMessages.getMessage( "DesignerUtils.Please_select_a_Design_Tab_for_editing" ) );
      }
      return null;
    }

    return editor.getEditorWindow();
  }

  /**
   * Returns the currently active report editor and shows an error message if there is no active report editor.
   * 
   * @param show true if an error message should be shown on failure
   */
  public static EditorComponent getActiveReportEditor( boolean show )
  {
    EditorComponent report = findActiveReportEditor();
    if( report == null && show )
    {
      DesignerMessages.logError( LanguageMessages.getMessage( "DesignerUtils.Please_select_a_Report_for_editing" ) );
    }

    return report;
  }

  /**
   * Searches for the active report editor.
   * 
   * @return the active editor component or null
   */
  private static EditorComponent findActiveReportEditor()
  {
    EditorComponent editorComponent = null;

    if( activeEditor instanceof EditorComponent )
    {
      editorComponent = (EditorComponent)activeEditor;
    }
    return editorComponent;
  }

  public com.inet.designer.editor.EditorComponent getReportEditor()
  {
    return findActiveReportEditor();
  }

  public DesignerEditor getActiveEditor()
  {
    return activeEditor;
  }

  public void setActiveEditor( DesignerEditor editor )
  {
    DesignerEditor oldActive = getActiveEditor();
    // Setting the same editor again does nothing and fires no events.
    if( oldActive != editor )
    {
      if( oldActive != null && oldActive instanceof EditorComponent )
      {
        ( (EditorComponent)oldActive ).removeTabChangeListener( tabPanelListener );
      }
      // The tab listener moves from the old to the new editor so only the active editor's tab
      // changes are forwarded.
      activeEditor = editor;
      if( editor != null && editor instanceof EditorComponent )
      {
        ( (EditorComponent)editor ).addTabChangeListener( tabPanelListener );
      }
      updateActiveSource();
      firePropertyChange( "reportEditorChanged" );
      firePropertyChange( "reportTabPanelChanged" );
    }
  }

  /**
   * Checks if the engine of the active design editor has database fields.
   * 
   * @return true if report_preview has some databasefields, false otherwise. If there is no active design editor or
   *         the fields could not be read false is returned.
   */
  static public boolean hasDatabaseFields()
  {
    EditorWindow editorWindow = getActiveDesignEditor( false );
    boolean show = editorWindow != null;

    try
    {
      if( show && editorWindow.getEngine().getFields().getDatabaseFieldsCount() > 0 )
      {
        return true;
      }
    }
    catch( ReportException re )
    {
      return false;
    }
    catch( Exception e )
    {
      DesignerMessages.showError( e );
    }
    return false;
  }

  @Override
  public void addPropertyChangeListener( PropertyChangeListener listener )
  {
    propertyListeners.add( listener );
  }

  @Override
  public void removePropertyChangeListener( PropertyChangeListener listener )
  {
    propertyListeners.remove( listener );
  }

  /**
   * Notifies all PropertyChangeListeners that the property with the specified name has changed.
   * 
   * @param name the property name
   */
  private void firePropertyChange( String name )
  {
    // Old and new values are null; listeners only learn which property changed.
    PropertyChangeEvent evt = new PropertyChangeEvent( this, name, null, null );
    for( int l = 0; l < propertyListeners.size(); l++ )
    {
      PropertyChangeListener listener = propertyListeners.get( l );
      listener.propertyChange( evt );
    }
  }

  private void fireZoomChanged()
  {
    ChangeEvent evt = new ChangeEvent( this );
    for( int l = 0; l < changeListeners.size(); l++ )
    {
      ChangeListener listener = changeListeners.get( l );
      listener.stateChanged( evt );
    }
    firePropertyChange( "zoom" );
  }

  @Override
  public void addChangeListener( ChangeListener listener )
  {
    changeListeners.add( listener );
  }

  @Override
  public void removeChangeListener( ChangeListener listener )
  {
    changeListeners.remove( listener );
  }

  /**
   * Removes all listeners and resets the active source and the active editor
   */
  public void cleanUp()
  {
    propertyListeners.clear();
    if( activeSource != null )
    {
      activeSource.removePropertyChangeListener( propertyForwarder );
      activeSource.removeChangeListener( changeForwarder );
      activeSource = null;
    }
    // After this the forwarders are null, so the manager must not be activated again.
    propertyForwarder = null;
    changeForwarder = null;
    tabPanelListener = null;
    changeListeners.clear();
    activeEditor = null;
  }
}
