// Stand-in for the tutorial library's step by step player: keeps the tutorial, the owner window and
// the text pane; start shows the tutorial's text in the text pane, in a window over the owner. It
// does not walk the user through the recorded steps.
package de.anormalmedia.sbstutorial;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import de.anormalmedia.sbstutorial.store.StringStore;

/**
 * Plays a tutorial.
 */
public class SBSTutorial
{
    private StringStore store;

    private Window      parentWindow;

    private boolean     suppressIntro;

    private JEditorPane textpane;

    /**
     * Sets the tutorial.
     *
     * @param store the tutorial
     */
    public void setStore( StringStore store )
    {
        this.store = store;
    }

    /**
     * Sets the owner of the tutorial window.
     *
     * @param parentWindow the owner, can be null
     */
    public void setParentWindow( Window parentWindow )
    {
        this.parentWindow = parentWindow;
    }

    /**
     * Sets whether the introduction page is left out.
     *
     * @param suppressIntro true to leave it out
     */
    public void setSuppressIntro( boolean suppressIntro )
    {
        this.suppressIntro = suppressIntro;
    }

    /**
     * Sets the text pane that shows the tutorial's text.
     *
     * @param textpane the text pane
     */
    public void setTextpane( JEditorPane textpane )
    {
        this.textpane = textpane;
    }

    /**
     * Shows the tutorial.
     */
    public void start()
    {
        textpane.setText( store.getContent() );
        JDialog dialog = new JDialog( parentWindow );
        dialog.setTitle( suppressIntro ? "" : "Tutorial" );
        dialog.add( new JScrollPane( textpane ) );
        dialog.setSize( 400, 300 );
        dialog.setLocationRelativeTo( parentWindow );
        dialog.setVisible( true );
    }
}
