package com.inet.designer;

import com.inet.designer.actions.menu.AboutAction;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EditorFrame;
import com.inet.designer.editor.EditorWindow;
import com.inet.designer.editor.dataview.DataViewEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.reportbrowser.ReportBrowserPanel;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerSettings;
import com.inet.report.Engine;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Class to create the menu's in the Designer-Frame or Editor-Frame 
 * 
 *
 */
final public class DesignerMenuBar extends JMenuBar
{
  /**
   * the menu to save and open reports
   * 
   * <p>
   */
  private JMenu fileMenu;
  
  /**
   * the menu to edit the report_preview
   * 
   * <p>
   */
  private JMenu editMenu; 
  
  /**
   * the menu to insert report_preview objects
   * 
   * <p>
   */
  private JMenu insertMenu;
  
  /**
   * the menu to view the Designer help and get version information
   * 
   * <p>
   */
  private JMenu helpMenu;
  
  /**
   * the menu to get access to all tools for report_preview design 
   * Designer specific options, controls for the selected Report  
   * 
   * <p>
   */
  private JMenu reportMenu;
  
  /**
   * the menu to toggle view flags and Reportbrowser
   * 
   * <p>
   */
  private JMenu viewMenu;
  
  /**
   * the menu to visualize debugging information
   * Only used in debugging mode
   * 
   * <p>
   */
  private JMenu debugMenu;
  
  /**
   * the menu to get access to all opened tabs
   * 
   * <p>
   */
  private JMenu windowMenu;
  
  /**
   * the menu to change the language and to set options for fieldcheck and internet
   * 
   * <p>
   */
  private JMenu optionsMenu;

  /**
   * Created eagerly when the class loads, so the menu texts come from LanguageMessages at that
   * moment.
   */
  public static DesignerMenuBar instance = new DesignerMenuBar();
  
  /**
   * create a menu for Report Designer
   * 
   * <p>
   */
  public DesignerMenuBar()
  {
    super();
    // Any failure while building menus is only logged, leaving a bar with the menus added so far.
    try
    {
      createMenus(); // Create the menu by using the LanguageMessages
    }
    catch( Throwable ex )
    {
      DesignerLog.error( ex );
    }    
  }
  
  
  
  /**
   * create the menu's for the DesignerEditor
   * 
   * <p>
   */
  private void createMenus()
    throws Exception
  {
    com.inet.designer.actions.menu.FileMenu demo = new com.inet.designer.actions.menu.FileMenu();
    fileMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "File" ), demo); 
    fileMenu.setToolTipText( LanguageMessages.getMessage( "File" ) );
    fileMenu.setMnemonic( KeyEvent.VK_F );
    fileMenu.addMenuListener( demo);
    
    com.inet.designer.actions.menu.InsertMenu demo2 = new com.inet.designer.actions.menu.InsertMenu();
    insertMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "Insert" ), demo2); 
    insertMenu.setMnemonic( KeyEvent.VK_I );
    insertMenu.addMenuListener( demo2);
    
    com.inet.designer.actions.menu.EditMenu demo3 = new com.inet.designer.actions.menu.EditMenu();
    editMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "Edit" ), demo3); 
    editMenu.setMnemonic( KeyEvent.VK_E );
    editMenu.addMenuListener( demo3);
    
    // The help menu gets no menu listener, unlike the others.
    AboutAction demo4 = new AboutAction();
    helpMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "Help" ), demo4); 
    helpMenu.setMnemonic( KeyEvent.VK_H );
        
    com.inet.designer.actions.menu.ReportMenu demo5 = new com.inet.designer.actions.menu.ReportMenu();
    reportMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "Report" ), demo5); 
    reportMenu.setMnemonic( KeyEvent.VK_R );
    reportMenu.addMenuListener( demo5);
    
    com.inet.designer.actions.menu.ViewMenu demo6 = new com.inet.designer.actions.menu.ViewMenu();
    viewMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "DesignerMenuBar.View" ), demo6); 
    viewMenu.setMnemonic( KeyEvent.VK_V );
    viewMenu.addMenuListener( demo6);
    
    com.inet.designer.actions.menu.DebugMenu demo7 = new com.inet.designer.actions.menu.DebugMenu();
    debugMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "DesignerMenuBar.Debug" ), demo7); 
    debugMenu.setMnemonic( KeyEvent.VK_U );
    debugMenu.addMenuListener( demo7);
    
    com.inet.designer.actions.menu.OptionsMenu demo8 = new com.inet.designer.actions.menu.OptionsMenu();
    optionsMenu =  com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "DesignerMenuBar.Options" ), demo8); 
    optionsMenu.setMnemonic( KeyEvent.VK_O );
    optionsMenu.addMenuListener( demo8);
    
    com.inet.designer.actions.menu.WindowMenu demo9 = new com.inet.designer.actions.menu.WindowMenu();
    
    // The window menu lists open editor frames and also nests a submenu built from the WindowMenu
    // actions.
    windowMenu = new com.inet.designer.actions.WindowListMenu( demo9.getActions() );
    
    // This submenu reuses the Options caption.
    JMenu t =com.inet.designer.actions.menu.MenuFactory.createMenu( LanguageMessages.getMessage( "DesignerMenuBar.Options" ), demo9); 
    windowMenu.add( t );
    windowMenu.setMnemonic( KeyEvent.VK_W );
    windowMenu.addMenuListener( demo9);
    
    
    // The visible order differs from the indices used by getMenu.
    add( fileMenu );
    add( editMenu );
    add( viewMenu );
    add( insertMenu );
    add( reportMenu );
    add( optionsMenu );
    add( windowMenu );
    add( helpMenu );
    // The debug menu is always built but only shown in debug mode.
    if( DesignerSettings.debugMode ){
      add( debugMenu );
    }
  }
  
  public static JCheckBoxMenuItem createWindowMenuItem( final EditorFrame frame )
  {
    JCheckBoxMenuItem item = new JCheckBoxMenuItem( new AbstractAction( frame.getTitle() )
    {

      @Override
      public void actionPerformed( ActionEvent e )
      {
        DesignerUtils.selectFrame( frame );
      }
    } );

    // Activating the frame makes its editor the active one; closing it removes and destroys the
    // editor.
    frame.addInternalFrameListener( new InternalFrameAdapter()
    {

      @Override
      public void internalFrameActivated( InternalFrameEvent e )
      {
        Designer.instance.getEditorManager().setActiveEditor( frame.getEditor() );
      }

      @Override
      public void internalFrameClosed( InternalFrameEvent e )
      {
        ActiveEditorManager.removeEditor( frame.getEditor() );
      }
    } );

    return item;
  }
  
  /**
   * listener for the fieldbrowser frame 
   */
  static class FieldBrowserFrameListener extends InternalFrameAdapter
  {

    FieldBrowser fieldBrowser;
    
    public FieldBrowserFrameListener( FieldBrowser fieldBrowser )
    {
      this.fieldBrowser = fieldBrowser;      
    }
    
    @Override
    public void internalFrameActivated(  InternalFrameEvent e )
    {
      updateFromFrame( e );
    }
    
    @Override
    public void internalFrameDeactivated( InternalFrameEvent e )
    {
      refreshReportBrowser( e );
    }
    
    @Override
    public void internalFrameOpened( InternalFrameEvent e )
    {      
      updateFromFrame( e );
    }
    
    @Override
    public void internalFrameClosed( InternalFrameEvent e )
    {
      refreshReportBrowser( e );
     
      // When the last editor is closed, focus goes back to the designer window.
      if( Designer.instance != null && ActiveEditorManager.getEditorCount() == 0)
      {
        Designer.instance.requestFocus();
      }

    }

    private void refreshReportBrowser( InternalFrameEvent e )
    {
      e.getInternalFrame();
      if( Designer.instance == null )
      { 
        return;
      }
      ActiveEditorManager manager = Designer.instance.getEditorManager();
      fieldBrowser.setEditor( manager.getActiveEditor() );
      // Data view editors have no report engine, so the report browser is cleared for them.
      if( manager.getActiveEditor() != null && !(manager.getActiveEditor() instanceof DataViewEditor) )
      {
        ReportBrowserPanel.getInstance().setEngine( manager.getActiveEditor().getSelectedEngine() );
      }
      else
      {
        ReportBrowserPanel.getInstance().setEngine( null );
      }
    }

    /**
     * Helper method for initialization, update the FieldBrowser Frame and the Reportbrowser Frame
     * when switching between a report_preview Editor Frame and the Designer Frame eventually independent
     * to some tool or option Frame.
     * 
     * @param e the frame event
     * <p>
     */
    private void updateFromFrame( InternalFrameEvent e )
    {
      if ( e.getInternalFrame() instanceof EditorFrame)
      {
        EditorFrame frame = (EditorFrame)e.getInternalFrame();
        DesignerEditor editor = frame.getEditor();
        if( editor instanceof EditorComponent )
        {
          Engine engine = null;
          EditorWindow editorWindow = ((EditorComponent)editor).getEditorWindow();
          // Without an editor window the report browser is set to a null engine.
          if( editorWindow != null )
          {
            editorWindow.getEditorPanel().refresh();
            engine = editorWindow.getEngine();
          }
          ReportBrowserPanel.getInstance().setEngine( engine );
        }
        else if( editor instanceof DataViewEditor )
        {
          ReportBrowserPanel.getInstance().setEngine( null );
        }
        fieldBrowser.setEditor(editor);
      }
      else
      {
        fieldBrowser.setEditor (null );
        ReportBrowserPanel.getInstance().setEngine (null);
      }
    }

    @Override
    public void internalFrameClosing( InternalFrameEvent e )
    {
      // Closing is routed through a save prompt, which may keep the frame open.
      DesignerUtils.closeFrameWithSavePrompt( fieldBrowser, e.getInternalFrame() );
    }
  }
  
  /**
   * get a specific Menu of the Menubar for register key bindings on the RootPane
   * 
   * @param which
   *            number of the menu
   * @return 
   *        JMenu or null
   * <p>
   */
  public JMenu getMenu( int which )
  {
    // Index 4 and any index outside 0 to 8 return null; the debug menu has no index.
    switch( which )
    {
      case 0:
        return fileMenu;
      case 1:        
        return insertMenu;
      case 2:
        return editMenu;
      case 3:
        return helpMenu;
      case 5:
        return reportMenu;
      case 6:
        return viewMenu;
      case 7:
        return windowMenu;
      case 8:
        return optionsMenu;
    }
    return null;
  }  
}
