// Stand-in for the tutorial library's selector: a window that lists tutorials by name and starts the
// chosen one; all open selectors can be closed at once.
package de.anormalmedia.sbstutorial.gui.selector;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import de.anormalmedia.sbstutorial.SBSTutorial;
import de.anormalmedia.sbstutorial.store.StringStore;

/**
 * A window that lists tutorials; a double click starts one.
 */
public class TutorialSelector extends JDialog
{
    private static final long                  serialVersionUID = 1L;

    private static final List<TutorialSelector> OPEN             = new ArrayList<>();

    /**
     * Opens a selector owned by a dialog.
     *
     * @param owner the owner
     * @param title the title of the window
     * @param textpane the text pane that shows a started tutorial
     * @param tutorials the tutorials by name
     */
    public TutorialSelector( JDialog owner, String title, JEditorPane textpane, Map<String, URL> tutorials )
    {
        super( owner, title );
        init( textpane, tutorials );
    }

    /**
     * Opens a selector owned by a frame.
     *
     * @param owner the owner, can be null
     * @param title the title of the window
     * @param textpane the text pane that shows a started tutorial
     * @param tutorials the tutorials by name
     */
    public TutorialSelector( JFrame owner, String title, JEditorPane textpane, Map<String, URL> tutorials )
    {
        super( owner, title );
        init( textpane, tutorials );
    }

    /**
     * Closes all open selectors.
     */
    public static void closeAllSelectors()
    {
        for( TutorialSelector selector : new ArrayList<>( OPEN ) )
        {
            selector.dispose();
        }
        OPEN.clear();
    }

    /**
     * Fills and shows the window.
     *
     * @param textpane the text pane for a started tutorial
     * @param tutorials the tutorials by name
     */
    private void init( JEditorPane textpane, Map<String, URL> tutorials )
    {
        JList<String> list = new JList<>( tutorials.keySet().toArray( new String[0] ) );
        list.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                String name = list.getSelectedValue();
                if( e.getClickCount() == 2 && name != null )
                {
                    start( tutorials.get( name ), textpane );
                }
            }
        } );
        add( new JScrollPane( list ) );
        setSize( 300, 400 );
        setLocationRelativeTo( getOwner() );
        OPEN.add( this );
        setVisible( true );
    }

    /**
     * Loads a tutorial and starts it.
     *
     * @param url the tutorial
     * @param textpane the text pane for it
     */
    private void start( URL url, JEditorPane textpane )
    {
        try( InputStream in = url.openStream() )
        {
            SBSTutorial tutorial = new SBSTutorial();
            tutorial.setStore( new StringStore( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) ) );
            Window owner = getOwner();
            tutorial.setParentWindow( owner );
            tutorial.setTextpane( textpane );
            closeAllSelectors();
            tutorial.start();
        }
        catch( IOException e )
        {
            JOptionPane.showMessageDialog( this, e.toString() );
        }
    }
}
