// Stand-in for the JBuilder IDE launcher, a short example of the host's part: it starts the OpenTools named on the
// command line, opens the given files as nodes of a project with the node classes and viewers that the OpenTools
// registered, and shows the IDE window with a File menu whose New lists the registered wizards and whose Save and
// Revert call the shown node, the menus of the registered menu groups and a tool bar of the registered tool bar
// groups, each enabled as its group is, as the IDE does.
package com.borland.primetime;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.WizardAction;
import com.borland.primetime.wizard.WizardManager;

/**
 * The launcher of the IDE.
 */
public class PrimeTime
{
    /** The major version of the IDE that is given to the OpenTools. */
    public static final byte MAJOR_VERSION = 4;

    /** The minor version of the IDE that is given to the OpenTools. */
    public static final byte MINOR_VERSION = 0;

    /**
     * Starts the IDE.
     *
     * @param args the class names of the OpenTools, then "--" and the files to open
     * @throws Exception if an OpenTool can not be started or a file can not be opened
     */
    public static void main( String[] args ) throws Exception
    {
        EventQueue.invokeAndWait( () -> {
            try
            {
                start( args );
            }
            catch( Exception ex )
            {
                throw new RuntimeException( ex );
            }
        } );
    }

    /**
     * Starts the OpenTools, opens the files and shows the IDE window, on the event thread.
     *
     * @param args the class names of the OpenTools, then "--" and the files to open
     * @throws Exception if an OpenTool can not be started or a file can not be opened
     */
    private static void start( String[] args ) throws Exception
    {
        Browser browser = new Browser();
        Project project = new Project();
        browser.getProjectView().setActiveProject( project );
        boolean files = false;
        for( String arg : args )
        {
            if( "--".equals( arg ) )
            {
                files = true;
            }
            else if( files )
            {
                open( browser, project, new File( arg ) );
            }
            else
            {
                Class.forName( arg ).getMethod( "initOpenTool", byte.class, byte.class ).invoke( null, MAJOR_VERSION, MINOR_VERSION );
            }
        }
        JToolBar toolBar = new JToolBar();
        for( ActionGroup group : Browser.getToolBarGroups() )
        {
            addGroup( toolBar, group );
            toolBar.addSeparator();
        }
        browser.getContentPane().add( toolBar, BorderLayout.NORTH );
        browser.setJMenuBar( createMenuBar( browser ) );
        browser.setSize( 1000, 700 );
        browser.setVisible( true );
    }

    /**
     * Opens a file as a node of the project in the first viewer that can show it.
     *
     * @param browser the IDE window
     * @param project the project
     * @param file the file
     * @throws Exception if the node can not be created
     */
    private static void open( Browser browser, Project project, File file ) throws Exception
    {
        String name = file.getName();
        Class<?> nodeClass = FileNode.getFileNodeClass( name.substring( name.lastIndexOf( '.' ) + 1 ).toLowerCase( Locale.ROOT ) );
        if( nodeClass == null )
        {
            return;
        }
        Node node = (Node)nodeClass.getConstructor( Project.class, Node.class, Url.class ).newInstance( project, project, new Url( file ) );
        browser.setActiveNode( node, false );
    }

    /**
     * Adds the actions of a group to a tool bar or menu, a nested popup group as a sub menu and another nested group
     * in place; each is enabled while its group and its action are.
     *
     * @param target the tool bar or menu
     * @param group the group
     */
    private static void addGroup( JComponent target, ActionGroup group )
    {
        for( Object item : group.getItems() )
        {
            if( item instanceof ActionGroup && ((ActionGroup)item).isPopup() )
            {
                target.add( createMenu( (ActionGroup)item ) );
            }
            else if( item instanceof ActionGroup )
            {
                addGroup( target, (ActionGroup)item );
            }
            else
            {
                Action action = (Action)item;
                JComponent component = target instanceof JMenu ? ((JMenu)target).add( action ) : ((JToolBar)target).add( action );
                PropertyChangeListener update = e -> component.setEnabled( group.isEnabled() && action.isEnabled() );
                group.addPropertyChangeListener( update );
                action.addPropertyChangeListener( update );
                update.propertyChange( null );
            }
        }
    }

    /**
     * Creates the menu of a group, enabled while the group is.
     *
     * @param group the group
     * @return the menu
     */
    private static JMenu createMenu( ActionGroup group )
    {
        JMenu menu = new JMenu( group.getName() );
        addGroup( menu, group );
        group.addPropertyChangeListener( e -> menu.setEnabled( group.isEnabled() ) );
        menu.setEnabled( group.isEnabled() );
        return menu;
    }

    /**
     * Creates the menu bar: the File menu, whose New lists the registered wizards, each enabled as its update says,
     * Save writes the shown node's file, Revert drops its changes and shows the viewer again, both enabled while the
     * node says that it is modified; then a menu for each registered menu group, enabled as the group is.
     *
     * @param browser the IDE window
     * @return the menu bar
     */
    private static JMenuBar createMenuBar( Browser browser )
    {
        JMenu menu = new JMenu( "File" );
        JMenu wizards = (JMenu)menu.add( new JMenu( "New" ) );
        JMenuItem save = menu.add( "Save" );
        JMenuItem revert = menu.add( "Revert" );
        menu.addMenuListener( new MenuListener()
        {
            @Override
            public void menuSelected( MenuEvent e )
            {
                FileNode node = (FileNode)browser.getActiveNode();
                save.setEnabled( node != null && node.isModified() );
                revert.setEnabled( node != null && node.isModified() );
                wizards.removeAll();
                for( WizardAction action : WizardManager.getWizardActions() )
                {
                    action.update( browser );
                    JMenuItem item = wizards.add( action.getText() );
                    item.setEnabled( action.isEnabled() );
                    item.addActionListener( event -> action.createWizard().invokeWizard( browser ) );
                }
            }

            @Override
            public void menuDeselected( MenuEvent e )
            {
                // nothing to do
            }

            @Override
            public void menuCanceled( MenuEvent e )
            {
                // nothing to do
            }
        } );
        save.addActionListener( e -> {
            try
            {
                ((FileNode)browser.getActiveNode()).save();
            }
            catch( Exception ex )
            {
                JOptionPane.showMessageDialog( browser, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE );
            }
        } );
        revert.addActionListener( e -> {
            try
            {
                NodeViewer viewer = browser.getActiveViewer();
                JComponent old = viewer.getViewerComponent();
                ((FileNode)browser.getActiveNode()).revert();
                browser.getContentPane().remove( old );
                browser.getContentPane().add( viewer.getViewerComponent(), BorderLayout.CENTER );
                browser.validate();
                browser.setActiveViewer( browser.getActiveNode(), viewer );
            }
            catch( Exception ex )
            {
                JOptionPane.showMessageDialog( browser, ex.getMessage(), "Revert", JOptionPane.ERROR_MESSAGE );
            }
        } );
        JMenuBar bar = new JMenuBar();
        bar.add( menu );
        for( ActionGroup group : Browser.getMenuGroups() )
        {
            bar.add( createMenu( group ) );
        }
        return bar;
    }
}
