/*
 * Shows the keywords of a list of files as chips and, in compact mode, lets the user add keywords
 * through an editable combo box and an add button. setFiles builds a KeywordIndex from the files
 * and lays out its chips; entering comma-separated text adds one chip per keyword covering every
 * current file and records the keyword as a suggestion. Suggestions live in one KeywordComboModel
 * per root folder of the current selection, swapped in on selection events together with a fresh
 * KeywordAutoCompleter. getKeywords reads the per-file keywords back from the index.
 */
package com.inet.report.filechooser.keywords;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.swing.configuration.util.PageLayout;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel that displays all keywords of selected files.
 * 
 */
public class KeywordPanel extends JPanel implements SelectionListener {

    private KeywordIndex chips;

    private JPanel chipPanel;

    private boolean compact;

    private JPanel addRow;

    private JLabel emptyLabel;

    private JScrollPane scrollPane;

    private JButton addButton;

    private JLabel keywordsLabel;

    private KeywordComboBox keywordField;

    private List<FileEntry> files;

    /**
     * One suggestion model per root folder, so keywords typed under one root are offered again
     * only under the same root; a null selection uses the null key.
     */
    private Map<FolderEntry, KeywordComboModel> modelsBySelection = new HashMap<>();

    private JTextField textField;

    private KeywordComboModel keywordModel;

    private final FileSelection selectionModel;

    /**
     * Smallest trimmed length a keyword must have; it gates both the add button and each
     * comma-separated part.
     */
    private static int minLength = 1;

    public KeywordPanel( boolean compact, FileSelection selectionModel ) {
        this.compact = compact;
        this.selectionModel = selectionModel;
        setName( "ufc_keywordarea" );
        // The UI must exist before the first onSelectionChanged call, which uses keywordField and
        // textField; the listener is registered only after that initial call.
        buildUi();
        onSelectionChanged(new SelectionEvent(this, selectionModel.getNode()));
        selectionModel.addListener( this );
    }

    public void setFiles( List<FileEntry> files ) {
        // Null is ignored and the current chips stay; otherwise the index and the chip panel are
        // rebuilt from the new list.
        if( files == null ) {
            return;
        }
        this.files = files;
        chips = new KeywordIndex( files, compact );
        rebuildChips();

    }

    private void rebuildChips() {
        List<KeywordChip> chipList = chips.getEntries();
        chipPanel.removeAll();
        // With no chips a centered label says there are no keywords; addAction removes that label
        // when the first keyword arrives.
        if( chipList.size() == 0 ) {
            emptyLabel = new JLabel( Messages.get( "keywordarea.nokeywords" ) );
            emptyLabel.setHorizontalAlignment( SwingConstants.CENTER );
            emptyLabel.setVerticalAlignment( SwingConstants.CENTER );
            chipPanel.add( emptyLabel, BorderLayout.CENTER );
        } else {
            chipPanel.setLayout( new PageLayout( 5, 5, false ) );
            for( KeywordChip chip : chipList ) {
                if( compact ) {
                    // Only compact chips get the listener that copies their keyword into the input
                    // field.
                    chip.addMouseListener( chipMouseListener );
                }
                chipPanel.add( chip);
            }
        }
        chipPanel.doLayout();
        chipPanel.revalidate();
        chipPanel.repaint();
        scrollPane.doLayout();
    }

    private MouseAdapter chipMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed( MouseEvent e ) {
            updateFromMouse(e);
        }
        
        @Override
        public void mouseReleased( MouseEvent e ) {
            updateFromMouse(e);
        }
        
        // A label's parent is either the chip or its right panel, and both return the keyword from
        // toString; a press on the chip itself uses the chip. The add button then follows the
        // length of the copied text.
        private void updateFromMouse( MouseEvent e ) {
            super.mousePressed( e );
            
            if( e.getSource() instanceof JLabel){
                keywordField.setText( ((JLabel)e.getSource()).getParent().toString() );
            }
            else if(e.getSource() instanceof JPanel) {
                keywordField.setText( e.getSource().toString() );
            }
            if(keywordField.getText().trim().length() < minLength ) {
                addButton.setEnabled( false );
            }
            else {
                addButton.setEnabled( true );
            }
        }
    };

    private void buildUi() {
        setLayout( new GridBagLayout() );
        if( compact ) {
            addRow = new JPanel();
            addRow.setLayout( new BorderLayout() );
            addRow.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
            keywordsLabel = new JLabel( Messages.get( "keywordarea.keywords" ) );
            keywordsLabel.setBorder( new EmptyBorder( 0, 0, 0, 5 ) );
            addButton = new JButton( Messages.get( "keywordarea.addkeyword" ) );
            addButton.setName( "ufc_addkeyword" );
            addButton.setIcon( ImageUtils.getImageIcon( getClass().getResource(
                "/com/inet/report/filechooser/images/undo_16.png" ) ) );
            // Enter, on release, triggers the add action anywhere in the focused window and also
            // from the combo box and its editor.
            addButton.registerKeyboardAction( addAction, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ),
                WHEN_IN_FOCUSED_WINDOW );
            addButton.addActionListener( addAction );
            addButton.setEnabled( false );
            keywordField = new KeywordComboBox();
            keywordField.registerKeyboardAction( addAction, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ),
                WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            // The combo's action and the editor's document changes both refresh the button, so it
            // follows every edit and selection.
            keywordField.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    updateAddButtonState();
                }
            } );
            keywordField.setEditable( true );

            keywordModel = new KeywordComboModel();
            keywordField.setModel( keywordModel );

            textField = ((JTextField)keywordField.getEditor().getEditorComponent());
            textField.getDocument().addDocumentListener( new DocumentListener() {

                @Override
                public void removeUpdate( DocumentEvent e ) {
                    updateAddButtonState();
                }

                @Override
                public void insertUpdate( DocumentEvent e ) {
                    updateAddButtonState();
                }

                @Override
                public void changedUpdate( DocumentEvent e ) {
                    updateAddButtonState();
                }
            } );

            addRow.add( keywordsLabel, BorderLayout.WEST );
            addRow.add( keywordField, BorderLayout.CENTER );
            addRow.add( addButton, BorderLayout.EAST );
            // The input row sits in grid row 0 and the chip scroll pane in row 2, which takes all
            // extra space.
            add( addRow, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        }
        // A height of at least 30 pixels keeps the area visible when it is empty or holds few
        // chips.
        chipPanel = new JPanel() {

            @Override
            public Dimension getPreferredSize() {
                Dimension size = ((PageLayout)getLayout()).getPreferredSize( this );
                if( size.height < 30 ) {
                    size.height = 30;
                }
                return size;
            }

        };
        chipPanel.setLayout( new PageLayout( 5, 5, false ) );
        // With no horizontal scrollbar, chips cap their preferred width at this panel's visible
        // width minus 10, so the layout wraps them instead.
        scrollPane = new JScrollPane( chipPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.getHorizontalScrollBar().setBlockIncrement( 10 );
        scrollPane.getVerticalScrollBar().setBlockIncrement( 10 );
        if( !compact ) {
            scrollPane.setBorder( null );
            scrollPane.setViewportBorder( null );
        }
        add( scrollPane, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    }

    private void updateAddButtonState() {
        // Whitespace-only text counts as empty, so the button stays disabled.
        if( keywordField.getText().trim().length() < minLength ) {
            addButton.setEnabled( false );
        } else {
            addButton.setEnabled( true );
        }
    }

    /**
     * Trigger for the addAction.
     */
    public void addKeywordsFromText() {
        // Runs the same steps as pressing Enter or the add button, with the add button as event
        // source.
        addAction.actionPerformed(new ActionEvent(addButton, 0, "allTextToTag"));
    }

    private ActionListener addAction = new ActionListener() {

        private void addChip( String keyword ) {
            // The chip covers all current files, so its count reads n/n, e.g. 3/3 for three files;
            // setFiles must have run first.
            KeywordChip newChip = new KeywordChip( keyword, files, files.size(), compact );
            newChip.addMouseListener( chipMouseListener );
            // When the index accepts the keyword as new the chip is appended; otherwise the
            // displayed chip with the same keyword is swapped for the new one at the same
            // position.
            if( chips.addOrReplace( newChip ) ) {
                chipPanel.add( newChip );
                chipPanel.doLayout();
                chipPanel.revalidate();
                chipPanel.repaint();
            } else {
                for( Component comp : chipPanel.getComponents() ) {
                    if( comp instanceof JPanel ) {
                        if( ((KeywordChip)comp).toString().equals( keyword ) ) {
                            int index = chipPanel.getComponentZOrder(comp);
                            chipPanel.remove( comp );
                            chipPanel.add( newChip, index );
                            chipPanel.doLayout();
                            chipPanel.revalidate();
                            chipPanel.repaint();
                        }
                    }
                }
            }
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            if( keywordField.getText().trim().length() >= minLength ) {
                // emptyLabel is null until rebuildChips has shown it; any exception from removing
                // it is ignored.
                try {
                    chipPanel.remove( emptyLabel );
                } catch (Exception ex) {
                }
                // Example: "tax, draft ,, " yields "tax" and "draft"; empty and blank parts are
                // skipped.
                StringTokenizer st = new StringTokenizer(keywordField.getText(), ",");
                while( st.hasMoreElements() ) {
                    String keyword = ((String)st.nextElement()).trim();
                    if(keyword.length() >= minLength) {

                        addChip(keyword);
                        keywordModel.addKeyword(keyword);
                    }
                }
                // Clearing the field fires the document listener, and the button is disabled below
                // in every case.
                keywordField.setText( "" );
                keywordField.requestFocus();
            }
            addButton.setEnabled( false );
            // Deferred so the scroll bar's maximum can reflect the added chips before scrolling to
            // the end.
            SwingUtilities.invokeLater( new Runnable() {

                @Override
                public void run() {
                    scrollPane.getVerticalScrollBar().setValue( scrollPane.getVerticalScrollBar().getMaximum() );
                }
            } );
        }



    };

    /**
     * Returns the keyword combo box.
     * 
     * @return {@link KeywordComboBox}
     */
    public KeywordComboBox getKeywordField() {
        return keywordField;
    }

    /**
     * Gets the keywords for the file as a list.
     * 
     * @param file
     *            the file
     * @return the list of keywords.
     */
    public List<String> getKeywords( FileEntry file ) {
        // Keys are compared with equals one by one; null comes back when the file has no entry in
        // the index.
        HashMap<FileEntry, List<String>> kbi = chips.getKeywordsByItem();

        Set<FileEntry> fileEntrys = kbi.keySet();
        for( FileEntry keyFileEntry : fileEntrys ) {
            if( file.equals( keyFileEntry ) ) {
                return kbi.get( keyFileEntry );
            }
        }

        return null;
    }

    @Override
    public void onSelectionChanged( SelectionEvent selection ) {
        if( selection == null ){
            return;
        }
        int selectionKind = selection.getKind();
        // Only events of kind 1 change the suggestion model; all others are ignored.
        if( selectionKind != 1 ){
            return;
        }
        FolderEntry selectionNode = selectionModel.getNode();
        if( selectionNode != null ) {
            selectionNode = selectionNode.getRootFolder();
        }

        // Without compact mode there is no input field, so nothing is swapped.
        if(keywordField != null ) {

            // Removes earlier completers so only one reacts to each key release.
            KeyListener[] keyListenerToRemove = textField.getKeyListeners();
            for( KeyListener keyListener : keyListenerToRemove ) {
                if(keyListener instanceof KeywordAutoCompleter) {
                    textField.removeKeyListener( (KeywordAutoCompleter)keyListener );
                }
            }

            if( modelsBySelection.containsKey( selectionNode ) ) {
                keywordModel = modelsBySelection.get( selectionNode );
            } else {
                keywordModel = new KeywordComboModel();
                modelsBySelection.put( selectionNode, keywordModel );
            }
            // The model must be set before the completer is created, because the completer reads
            // the combo's model in its constructor.
            keywordField.setModel( keywordModel );

            textField.addKeyListener(new KeywordAutoCompleter(keywordField));
        }
    }
}
