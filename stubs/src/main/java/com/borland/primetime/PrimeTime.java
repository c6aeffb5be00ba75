// Stand-in for the JBuilder IDE launcher, a short example of the host's part: it starts the OpenTools named on the
// command line, opens the given files as nodes of a project with the node classes and viewers that the OpenTools
// registered, and shows the IDE window with a File menu whose Save and Revert call the shown node, as the IDE does.
package com.borland.primetime;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.NodeViewerFactory;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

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
        for( NodeViewerFactory factory : Browser.getNodeViewerFactories() )
        {
            if( factory.canDisplayNode( node ) )
            {
                NodeViewer viewer = factory.createNodeViewer( new Context( browser, node ) );
                browser.getContentPane().add( viewer.getViewerComponent(), BorderLayout.CENTER );
                browser.setTitle( viewer.getViewerTitle() );
                browser.setActiveViewer( node, viewer );
                browser.setJMenuBar( createMenuBar( browser, (FileNode)node, viewer ) );
                return;
            }
        }
    }

    /**
     * Creates the menu bar with the File menu: Save writes the node's file, Revert drops its changes and shows the
     * viewer again; both are enabled while the node says that it is modified.
     *
     * @param browser the IDE window
     * @param node the shown node
     * @param viewer the viewer of the node
     * @return the menu bar
     */
    private static JMenuBar createMenuBar( Browser browser, FileNode node, NodeViewer viewer )
    {
        JMenu menu = new JMenu( "File" );
        JMenuItem save = menu.add( "Save" );
        JMenuItem revert = menu.add( "Revert" );
        menu.addMenuListener( new MenuListener()
        {
            @Override
            public void menuSelected( MenuEvent e )
            {
                save.setEnabled( node.isModified() );
                revert.setEnabled( node.isModified() );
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
                node.save();
            }
            catch( Exception ex )
            {
                JOptionPane.showMessageDialog( browser, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE );
            }
        } );
        revert.addActionListener( e -> {
            try
            {
                JComponent old = viewer.getViewerComponent();
                node.revert();
                browser.getContentPane().remove( old );
                browser.getContentPane().add( viewer.getViewerComponent(), BorderLayout.CENTER );
                browser.validate();
                browser.setActiveViewer( node, viewer );
            }
            catch( Exception ex )
            {
                JOptionPane.showMessageDialog( browser, ex.getMessage(), "Revert", JOptionPane.ERROR_MESSAGE );
            }
        } );
        JMenuBar bar = new JMenuBar();
        bar.add( menu );
        return bar;
    }
}
