package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.keywords.KeywordPanel;
import com.inet.report.filechooser.manage.InputValidator;
import com.inet.report.filechooser.manage.KeywordDialog;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Action to edit the tags of a <code>FileEntry</code>.
 *
 */
public class TagAction extends AbstractAction
{
    private final FileSelection selection;

    private final TreeStructure tagger;

    /**
     * Create a new Action with the given {@code FileSelection}.
     *
     * @param selection FileSelection to handle
     * @param tagger TreeStructure to call to update tags
     *
     */
    public TagAction( FileSelection selection, TreeStructure tagger )
    {
        this.selection = selection;
        this.tagger = tagger;
    }

    /**
     * Return name and icon form this action.
     *
     * @param key key of the value
     * @return value
     */
    @Override
    public Object getValue( String key )
    {
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.tagging.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.tagging.name" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "tag_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        }
        return super.getValue( key );
    }

    /**
     * Create the dialog ui component to change the keywords of the selected {@link FileEntry} elements. After this elements from action have
     * to be selected and the keywords are added.
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        // The event source must be a Component, or this cast fails.
        final Component component = ( Component )source;
        Component tempComponent = component;
        // For a popup menu item the dialog is attached to the popup's invoker rather than the menu
        // item.
        if( component.getParent() instanceof JPopupMenu )
        {
            tempComponent = ( ( JPopupMenu )component.getParent() ).getInvoker();
        }
        final Component parent = tempComponent;
        final FileEntry[] files = selection.getFiles();
        if( files == null )
        {
            // no file selected to tag
            return;
        }
        if( files.length < 1 )
        {
            // no files selected
            return;
        }
        InputValidator validator = new InputValidator()
        {
            @Override
            public String compute() throws Exception
            {
                if( getValue() != null && getValue() instanceof KeywordPanel )
                {
                    final KeywordPanel keywordPanel = ( KeywordPanel )getValue();
                    // invokeAndWait throws when called on the event dispatch thread, so compute
                    // must run elsewhere. It waits until the typed text is turned into keywords.
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            keywordPanel.addKeywordsFromText();
                        };
                    } );
                    StringBuilder errorFiles = new StringBuilder();
                    boolean first = true;
                    // The selection is read again here, not the files checked before the dialog
                    // opened.
                    for( FileEntry file : selection.getFiles() )
                    {
                        // A null list leaves that file unchanged. A file whose update returns
                        // false is named in the error text.
                        List keywords = keywordPanel.getKeywords( file );//receive all new keywords
                        if( keywords != null )
                        {
                            if( !file.updateKeywords( keywords ) )
                            {
                                if( first )
                                {
                                    errorFiles.append( file.getName() );
                                    first = false;
                                }
                                else
                                {
                                    errorFiles.append( ", " + file.getName() );
                                }
                            }
                        }
                    }
                    // Fired even when some files failed, so the files that were updated are
                    // refreshed.
                    tagger.fireNodeChanged( this, selection.getNode(), selection.getFiles() );
                    if( errorFiles.toString().length() > 0 )
                    { // error when adding the keyword to some files
                        return Messages.get( "action.tagging.error.accessDenied" ) + "\n" + wrapLines( errorFiles ) + "\n\n";
                    }
                }
                return null; // no result, go on...
            }

            @Override
            public Object call() throws Exception
            {
                return compute();
            }
        };
        new KeywordDialog( Messages.get( "action.tagging.head" ),
                           Messages.get( "action.tagging.text" ), parent, validator, selection );
    }

    /**
     * Wraps the list of file names into lines of 70 characters and cuts it after a few lines.
     *
     * @param errorFiles the comma separated file names
     * @return the wrapped text
     */
    private String wrapLines( StringBuilder errorFiles )
    {
        // Changes the given builder in place. For 200 characters, newlines go in at indexes 71 and
        // 142, and the loop stops once the remaining length is 60.
        int length = errorFiles.length();
        final int WRAP = 70;
        int lines = 1;
        while( length > WRAP )
        {
            // The offset adds lines to count the newlines already inserted before this position.
            errorFiles.insert( lines * WRAP + lines, "\n" );
            length = length - WRAP;
            if( lines < 4 )
            {
                lines++;
            }
            else
            {
                // On a fourth break the rest is dropped, so text longer than 280 characters keeps
                // four lines followed by "...".
                errorFiles.delete( lines * WRAP + lines, errorFiles.length() );
                errorFiles.append( "\n..." );
                break;
            }
        }
        return errorFiles.toString();
    }
}
