/*
 * Builds the help window's tool bar with back and forward buttons and a search field, and keeps
 * the browsing history those buttons walk. history and historyIndex form a list with a cursor:
 * addToHistory appends after cutting off entries ahead of the cursor, while the back and forward
 * actions only move the cursor and ask HelpView to open that entry. Edits in the search field go
 * through SearchScheduler, which runs a search one second after the last edit, or at once when the
 * field becomes empty or Enter is released.
 */
package com.inet.help.swing;

import com.inet.swing.ButtonFactory;
import com.inet.swing.layout.ToolBarLayout;
import com.inet.swing.search.SearchTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The tool bar with the search field. Also handles the history.
 */
public class HelpToolBar extends JToolBar {

    private HelpView helpView;

    /**
     * Pages in visit order; entries after historyIndex form the forward history.
     */
    private List<String> history = new ArrayList<>();
    
    /**
     * -1 means the history is empty; otherwise it points at the current entry.
     */
    private int historyIndex = -1;

    private JButton backButton;
    private JButton forwardButton;
    private AbstractAction backAction;
    private AbstractAction forwardAction;

    private SearchTextField searchField;

    /**
     * Shared by the key and document listeners so that each can cancel a timer the other started.
     */
    private SearchScheduler searchScheduler = new SearchScheduler();
    
    /**
     * Creates a new tool bar.
     *
     * @param helpView the view provider.
     */
    public HelpToolBar(HelpView helpView) {

        super(SwingConstants.HORIZONTAL);
        this.helpView = helpView;
        initToolBar();
    }

    private void initToolBar() {
        setLayout(new ToolBarLayout());
        setFloatable(false);
        setRollover(true);
        backAction = new AbstractAction("back", HelpView.getBackIcon()) {
            public void actionPerformed(ActionEvent e) {
                // Only the cursor moves here and the list stays as it is; forward becomes
                // possible, and back stays enabled only while an earlier entry exists.
                if (historyIndex > 0) {
                    historyIndex--;
                    forwardButton.setEnabled(true);
                    backButton.setEnabled(historyIndex > 0);
                    helpView.openHistoryPage(history.get(historyIndex));
                }
            }
        };
        // Backspace goes back and Shift+Backspace goes forward.
        backAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false));
        backButton = ButtonFactory.createToolBarButton(backAction, HelpView.MESSAGES.getMsg(helpView.getLocale(), "Back"));
        backButton.setEnabled(false);
        add(backButton);

        forwardAction = new AbstractAction("forward", HelpView.getForwardIcon()) {
            public void actionPerformed(ActionEvent e) {
                // Mirror of back: with 3 entries and index 1, one step moves to index 2 and
                // disables forward, since 2 equals size minus 1.
                if (historyIndex < history.size() - 1) {
                    historyIndex++;
                    backButton.setEnabled(true);
                    forwardButton.setEnabled(historyIndex < history.size() - 1);
                    helpView.openHistoryPage(history.get(historyIndex));
                }
            }
        };
        forwardAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_DOWN_MASK, false));
        forwardButton = ButtonFactory.createToolBarButton(forwardAction, HelpView.MESSAGES.getMsg(helpView.getLocale(), "Forward"));
        forwardButton.setEnabled(false);
        add(forwardButton);
        
        add(Box.createHorizontalStrut(3));
        
        searchField = createSearchField();
        add(searchField);
    }

    private SearchTextField createSearchField() {
        SearchTextField searchField = new SearchTextField();
        // remove the default listener
        KeyListener[] keyListeners = searchField.getKeyListeners();
        // Every key listener the field already has is removed, leaving only the one added next.
        for (KeyListener l : keyListeners) {
            searchField.removeKeyListener(l);
        }
        // add extended listener
        searchField.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {

                // Releasing Enter searches at once and cancels any timer still pending from
                // typing.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    searchScheduler.searchNow();
                }
            }

            @Override
            public void keyPressed(KeyEvent arg0) {

            }
        });
        // make sure the length is big enough
        searchField.setColumns(50);
        // Pins the minimum to the 50-column preferred width so the tool bar layout cannot squeeze
        // the field narrower.
        searchField.setMinimumSize(searchField.getPreferredSize());
        // add our extended DocumentListener
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSearch();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSearch();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSearch();
            }

            private void updateSearch() {
                // Emptying the field searches immediately with the empty text; any other edit
                // restarts the one-second delay.
                if (HelpToolBar.this.searchField.getText().isEmpty()) {
                    searchScheduler.searchNow();
                } else {
                    searchScheduler.scheduleSearch();
                }
            }
        });
        return searchField;
    }

    /**
     * Adds the given file name to the history. This will delete any forward history.
     * 
     * @param file the file name to add
     */
    public void addToHistory(String file) {
        // Drops forward entries first: with [a, b, c] and index 0, adding d removes c and b,
        // giving [a, d] with index 1, back enabled and forward disabled.
        while (historyIndex < history.size() - 1){
            history.remove(history.size() - 1);
        }
        history.add(file);
        historyIndex++;
        backButton.setEnabled(historyIndex > 0);
        forwardButton.setEnabled(false);
    }

    /**
     * Clears the search field and searches immediately.
     */
    public void clearSearch() {
        searchField.setText("");
        // Runs the search with the now empty text and cancels any delayed search still pending.
        searchScheduler.searchNow();
    }

    class SearchScheduler {
         
        /**
         * Single-shot timer of the latest scheduled search, or null before any scheduling and
         * after searchNow.
         */
        private Timer timer;
        
        /**
         * Cancels any scheduled search and starts a search immediately.
         */
        public void searchNow() {

            cancelPendingSearch();
            timer = null;
            helpView.searchPages(searchField.getText());
        }

        /**
         * Schedules a future search. This will cancel any search that was
         * scheduled before. This makes sure that not to many searches are
         * started while the user is typing in the search field.
         */
        public void scheduleSearch() {

            cancelPendingSearch();
            // Each call replaces the previous timer, so during steady typing only the last edit
            // leads to a search, 1000 ms after it.
            timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The text is read when the timer fires, so the search uses the field's latest
                    // content rather than the text at scheduling time.
                    helpView.searchPages(searchField.getText());
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
        
        private void cancelPendingSearch() {

            // Null only before the first schedule or after searchNow; a timer that already fired
            // can be stopped again.
            if (timer != null) {
                timer.stop();
            }
        }
    }
}
