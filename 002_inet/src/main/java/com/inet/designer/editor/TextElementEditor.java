package com.inet.designer.editor;

import com.inet.designer.Editable;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.editor.border.CompoundEditorBorder;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.editor.properties.PropertyEditorPanel;
import com.inet.designer.editor.text.FieldBrowserPopup;
import com.inet.designer.editor.text.SymbolPopup;
import com.inet.designer.editor.text.TextDocumentAdapter;
import com.inet.designer.editor.text.TextEditorPane;
import com.inet.designer.swing.ColorPickerButton;
import com.inet.designer.swing.util.ComponentHelper;
import com.inet.designer.util.AttributeSetUtil;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.DesignerMessages;
import com.inet.report.Element;
import com.inet.report.FontProperties;
import com.inet.report.Paragraph;
import com.inet.report.Text;
import com.inet.swing.ButtonFactory;
import com.inet.swing.NumericTextField;
import com.inet.swing.control.ControlDialog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.lang.ref.WeakReference;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Design element for text elements.
 * <p>
 * The text is shown in an embedded editor pane, which is only enabled while the element is being edited.
 */
public class TextElementEditor extends DesignElement implements Editable {
    /**
     * Edit actions for the editor pane.
     */
    private EditActions editorHandler;
    /**
     * Listens for the caret position and forwards the attributes of the selected range to the view.
     */
    private CaretSync caretListener;
    /**
     * Undo handling for the edits made in the editor pane.
     */
    private TextUndoManager undoManager;
    /**
     * the text element we want to edit.
     */
    private Text text;
    /**
     * the pane that displays the text of the text element.
     */
    private JEditorPane editorPane;
    /**
     * Document of the editor pane, taken from the pane in setupGUI; all attribute, font property
     * and paragraph lookups go through it.
     */
    private TextDocumentAdapter document;
    /**
     * Set by mouseDragged when a drag is not handled by the active editor pane, cleared in
     * mouseReleased. While set, the viewport ignores scroll requests.
     */
    private boolean dragging;

    /**
     * Filled in the constructor but not read by any code in this class.
     */
    private ArrayList<Class> registeredClasses = new ArrayList<Class>();
    /**
     * Kept so finalize can remove the same listener from the frame that addListeners registered it
     * on.
     */
    private WindowFocusHandler focusWatcher;

    /**
     * @param parent Band
     * @param textElement Text
     */
    public TextElementEditor(Band parent, Text textElement, DesignView view) {
        super(parent, textElement, view);

        registeredClasses.add(JRootPane.class);

        // editor
        {
            registeredClasses.add(FieldBrowser.class);
            registeredClasses.add(FieldBrowserPopup.class);
            registeredClasses.add(SymbolPopup.class);
            registeredClasses.add(ComponentHelper.class);
            registeredClasses.add(NumericTextField.class);
            registeredClasses.add(ButtonFactory.class);
            registeredClasses.add(ColorPickerButton.class);
        }

        // Order matters: setupGUI needs the text set here, addListeners needs the editor pane and
        // undo manager, and the F4 binding below needs the pane.
        initialize(textElement);
        setupGUI();
        addListeners();
        InputMap inputMap = editorPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = editorPane.getActionMap();
        // F4 is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it also fires while a child of
        // the pane has the focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false), "properties");
        actionMap.put("properties", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev)
            {// handle the key like the properties menu item
                // Rewriting the source makes actionPerformed take the same branch as the
                // properties menu item: paragraph or selection properties while editing, the
                // default handling otherwise.
                ev.setSource(EditorPopupMenu.propertiesItem);
                TextElementEditor.this.actionPerformed(ev);
            }
        });

        // Called last, after the pane and all listeners exist.
        updateZoom();
    }

    private void initialize(Text textElement) {
        caretListener = new CaretSync();
        text = textElement;
        dragging = false;

        undoManager = new TextUndoManager();
    }

    /**
     * Creates the editor pane and places it in a viewport that fills this element.
     */
    private void setupGUI() {
        setLayout(new BorderLayout());
        setToolTipText(Messages.getString("Designer.Label"));

        // the editor is always there and visible, but only enabled while editing.
        editorPane = new TextEditorPane(text);
        // The cast relies on TextEditorPane creating a TextDocumentAdapter as its document; any
        // other document type fails here with a ClassCastException.
        document = (TextDocumentAdapter) editorPane.getDocument();

        // handler for user-actions regarding the text-editor
        editorHandler = new TextEditActions(editorPane);
        // no scrolling of the content while the element is dragged
        JViewport portt = new JViewport() {
            @Override
            public void scrollRectToVisible(Rectangle contentRect)
            {
                // Without this, moving the caret or requesting focus during a drag would scroll
                // the text inside the element.
                if (dragging) {
                    return;
                } else {
                    super.scrollRectToVisible(contentRect);
                }
            };
        };
        portt.setView(editorPane);
        // Non-opaque, so the element's own background shows through around the text.
        portt.setOpaque(false);

        add(portt, BorderLayout.CENTER);
    }

    /**
     * Registers the undo, mouse and window focus listeners.
     */
    private void addListeners() {
        // add re-do/un-do actions
        editorPane.getDocument().addUndoableEditListener(undoManager.getUndoManager());

        editorPane.addMouseListener(this);
        editorPane.addMouseMotionListener(this);

        // the focus listener only holds a weak reference to this element
        focusWatcher = new WindowFocusHandler(this);
        // The frame outlives this element. A strong reference from the frame's listener list would
        // keep the element alive, so the handler holds it weakly and removes itself once the
        // element is collected.
        DesignerFrame.instance.addWindowFocusListener(focusWatcher);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only removes the focus listener; any other state is left as it is.
        DesignerFrame.instance.removeWindowFocusListener(focusWatcher);
    }

    /**
     * needed because some parts need to get information from pane.
     * 
     * @return JEditorPane
     */
    public JEditorPane getEditorPane() {
        return editorPane;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // A plain left double-click starts editing. Once editing, any click keeps this element as
        // the only selection and keeps the editor active. getModifiers must equal exactly
        // BUTTON1_MASK, so a double-click with a modifier key pressed does not start editing.
        if ((evt.getModifiers() == InputEvent.BUTTON1_MASK && evt.getClickCount() > 1) ||
                isEditing()) {
            getEditor().getSelectionModel().setSelection(this);
            startEditing();
        } else {
            // we should be disabled:
            disableEditing();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // the element handles presses on resize handles, outside the active editor pane or while not editing
        int handleAt = ((CompoundEditorBorder) getBorder()).getHandleIndex(e.getPoint().x, e.getPoint().y);
        // Handle 8 is treated as not on a resize handle. getMousePosition returning null means the
        // pointer is on the element's border area, outside the enabled pane.
        boolean onEditor = editorPane.isEnabled() && handleAt == 8 && editorPane.getMousePosition() == null;
        // we drag or select the this element
        if (onEditor || !editorPane.isEnabled() || isResizeHandle(handleAt)) {
            // Otherwise the press goes only to the editor pane, which sets the caret or starts a
            // text selection.
            super.mousePressed(e);
        }
        MouseEvent convertedEvent = translateEvent(e);
        // The popup is checked for on press and release, because the platform may trigger it on
        // either.
        if (e.isPopupTrigger()) {
            showPopupMenu(convertedEvent);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (dragging) {
            // finish the drag in the view
            MouseEvent event = translateEvent(evt);
            // The converted event is in this element's coordinates. Adding the element's position
            // turns it into the view's coordinates, which elementDragReleased expects.
            event.translatePoint(getX(), getY());
            getEditor().finishDrag(event);
            dragging = false;

            // Clicking the element for the drag moves focus away from the pane, so focus is given
            // back while editing.
            if (editorPane.isEnabled()) {
                editorPane.requestFocus();
            }
        }
        DesignerMessages.logToWindowIfOpen("");

        // while editing, releases of the left button belong to the editor pane
        if (!editorPane.isEnabled() ||
                evt.getButton() != MouseEvent.BUTTON1) {
            // Right-button releases still reach the element, for example to open the popup.
            super.mouseReleased(evt);
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        // Drags inside the active pane extend the text selection. Drags anywhere else move the
        // element and set dragging.
        if (evt.getSource() == editorPane && editorPane.isEnabled()) {
            // drags inside the active editor pane are handled by the pane itself
        } else {
            dragging = true;
            super.mouseDragged(evt);
        }
    }

    private boolean isResizeHandle(int handleAt) {
        // Handles 0 to 7 are the resize handles. Every other value, including 8, counts as not a
        // handle.
        switch (handleAt) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            return true;
        default:
            return false;
        }
    }

    /**
     * Selects or deselects this element. Deselecting ends the editing.
     * 
     * @param selected boolean
     */
    @Override
    public void setSelected(boolean selected) {
        boolean oldValue = isSelected();
        super.setSelected(selected);
        // Only a real change of selection updates the view's attributes or ends editing. Selecting
        // an already selected element does nothing here.
        if (oldValue != selected) {
            if (selected) {
                // On selection the view shows the attributes of the whole text, with a missing
                // alignment shown as left.
                getEditor().applyTextAttributes(defaultAlignment(collectAttributes(null)));
            } else
                disableEditing();
            doLayout();
        }
    }

    /**
     * Sets the alignment to left if the attributes do not define one.
     * 
     * @param attrs the attributes, may be {@code null}
     * @return the given attributes
     */
    public static SimpleAttributeSet defaultAlignment(SimpleAttributeSet attrs) {
        // A return value of -1 means the paragraph does not set an alignment. The given set is
        // changed in place, and null is passed through.
        if (attrs != null && StyleConstants.getAlignment(attrs) == -1) // not defined for this para
            StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT); // default is left
        return attrs;
    }

    /**
     * Enables the editor pane and connects its undo and edit handling.
     */
    private void enableEditing() {
        // set the editor's size to the inner size of the element
        Insets insets = getInsets();
        // Insets of 2 on every side and an element of 100×40 give an editor of 96×36.
        int width = getWidth() - (insets.right + insets.left);
        int height = getHeight() - (insets.bottom + insets.top);
        editorPane.setSize(width, height);

        // The toolbar is locked while editing. disableEditing unlocks it.
        DesignerFrame.instance.setToolBarLocked(true);

        // finally enable the text content 
        editorPane.setEnabled(true);
        // and let the caret forward the selection
        editorPane.addCaretListener(caretListener);
        editorPane.requestFocus();
        // ..and connect
        EditorComponent editorComponent = getEditor().getEditorView().getHost();
        editorComponent.setOverlay(undoManager);
        editorComponent.setOverrideHandler(editorHandler);
        // A length of 0 means no selection, so the attributes are those at the caret.
        getEditor().applyTextAttributes(defaultAlignment(getAttributesInRange(editorPane.getCaretPosition(), 0, null)));
    }

    /**
     * Disables the editor pane, records the edit if there were changes and disconnects the undo and edit handling.<br>
     * discards all undos made in this edit-session
     */
    private void disableEditing() {
        // The changes, edit registration and scroll below run only when editing was active. The
        // connections are always cleared, so calling this repeatedly does no harm.
        if (editorPane.isEnabled()) {
            editorPane.setEnabled(false);
            editorPane.removeCaretListener(caretListener);
            DesignerFrame.instance.setToolBarLocked(false);

            // Marked as changed on every end of editing, even when nothing was typed.
            setContentChanged(true);

            // A single undoable edit is recorded in the document only when the pane received
            // edits. The pane's own undo history is then discarded below.
            if (undoManager.hasEdits())
                getEditor().getEditorView().getHost().addUndoStep(Messages.getString("DText.Edit_Text"), true);

            // we want no scrolling here, so a rect(0,0) makes that clear
            editorPane.scrollRectToVisible(new Rectangle());
        }

        // close both connections
        DesignerDocument document = getEditor().getEditorView();
        // The document or its editor component may be null, for example while the view is being
        // closed.
        if (document != null) {
            EditorComponent editorComponent = document.getHost();
            if (editorComponent != null) {
                editorComponent.setOverlay(null);
                editorComponent.setOverrideHandler(null);
            }
        }
        undoManager.getUndoManager().discardAllEdits();
    }

    /**
     * Ends the editing of the text, if it is being edited.
     */
    void stopEditing() {
        disableEditing();
    }

    /**
     * enables any editing.
     */
    public void startEditing() {
        // An element that is already editing keeps its editing and its undo.
        if (isEditing())
            return;
        // Ends editing in any other element first, so at most one editor pane is active.
        getEditor().stopEditing();
        enableEditing();
    }

    /**
     * Could the user change any attribute?
     * @return true if the editor pane is enabled
     */
    private boolean isEditing() {
        return editorPane.isEnabled();
    }

    /**
     * Fills the popup menu depending on whether the element is being edited.
     */
    @Override
    void populateMenu() {
        boolean edit = isEditing();
        if (!edit) {
            JMenuItem item = EditorPopupMenu.editTextItem;
            item.setName("DText_menuEdit"); //$NON-NLS-1$
            getPopupMenu().add(item);
        }

        // Font properties are offered while editing only if there is text to take them from.
        if (!edit || document.getLength() > 0) {
            JMenuItem item = EditorPopupMenu.fontPropertiesItem;
            item.setName("DText_menuFontProperties"); //$NON-NLS-1$
            getPopupMenu().add(item);
        }
        if (!edit) {
            JMenuItem item = EditorPopupMenu.borderPropertiesItem;
            item.setName("DText_menuBorderProperties"); //$NON-NLS-1$
            getPopupMenu().add(item);
        }

        // A separator is added only when entries were added above, so the menu never starts with
        // one.
        if (getPopupMenu().getComponentCount() > 0)
            getPopupMenu().add(EditorPopupMenu.createSeparator());

        if (isBorderEnabled()) {
            if (edit) {
                JMenuItem item;
                item = new JMenuItem(EditMenu.undoAction);
                item.setName("DText_menuUndo"); //$NON-NLS-1$
                getPopupMenu().add(item);

                item = new JMenuItem(EditMenu.redoAction);
                item.setName("DText_menuRedo"); //$NON-NLS-1$
                getPopupMenu().add(item);

                getPopupMenu().add(EditorPopupMenu.createSeparator());
            }

            JMenuItem item = EditorPopupMenu.cutItem;
            item.setName("DText_menuCut"); //$NON-NLS-1$
            getPopupMenu().add(item);

            item = EditorPopupMenu.copyItem;
            item.setName("DText_menuCopy"); //$NON-NLS-1$
            getPopupMenu().add(item);

            if (edit) {
                item = EditorPopupMenu.pasteItem;
                item.setName("DText_menuPaste"); //$NON-NLS-1$
                getPopupMenu().add(item);

                item = new JMenuItem(SymbolPopup.createSymbolAction(editorPane));
                item.setName("DText_menuSymbol"); //$NON-NLS-1$
                getPopupMenu().add(item);

                item = new JMenuItem(FieldBrowserPopup.getInsertFieldAction(editorPane));
                item.setName("DText_menuFieldBrowser"); //$NON-NLS-1$
                getPopupMenu().add(item);
            }

            getPopupMenu().add(EditorPopupMenu.deleteItem);

            if (!edit) {
                getPopupMenu().add(EditorPopupMenu.createSeparator());

                item = EditorPopupMenu.positionItem;
                item.setName("DText_menuPosition"); //$NON-NLS-1$
                getPopupMenu().add(item);

                item = EditorPopupMenu.toBackItem;
                item.setName("DText_menuMoveToBack"); //$NON-NLS-1$
                getPopupMenu().add(item);

                item = EditorPopupMenu.toFrontItem;
                item.setName("DText_menuMoveToFront"); //$NON-NLS-1$
                getPopupMenu().add(item);
            }

            getPopupMenu().add(EditorPopupMenu.createSeparator());
        }

        JMenuItem item = EditorPopupMenu.propertiesItem;
        item.setName("DText_menuProperties"); //$NON-NLS-1$
        getPopupMenu().add(item);
    }

    /**
     * @return the FontProperties of the selection, or of the whole text if nothing is selected
     */
    private FontProperties[] getSelectedFontProperties() {
        // With a selection, only the font runs of that range are returned; otherwise those of the
        // whole text.
        if (editorPane.getSelectionStart() != editorPane.getSelectionEnd()) {
            int start = editorPane.getSelectionStart();
            int end = editorPane.getSelectionEnd();
            return document.getPartsInRange(start, end);
        }
        return document.getPartsInRange(0, document.getLength());
    }

    /**
     * Shows the properties of the selected text parts.
     * 
     * @param properties PropertyEditorPanel
     */
    private void applyFontProperties(PropertyEditorPanel properties) {
        FontProperties[] props = getSelectedFontProperties();
        Element[] elems = new Element[props.length];
        // Array copy from FontProperties[] to Element[]. This only succeeds if FontProperties is
        // an Element.
        System.arraycopy(props, 0, elems, 0, props.length);
        DesignerApp.applyToElements(elems, properties);
    }

    /**
     * Shows the properties of the paragraph at the caret, or of the word around the caret if the caret is inside a word.
     * 
     * @param properties PropertyEditorPanel
     */
    private void applyParagraphProperties(PropertyEditorPanel properties) {
        int pos = editorPane.getSelectionStart();
        try {
            String text = document.getText(0, document.getLength());
            // At the start or end of the text, or on a word boundary (a non letter or digit on
            // either side of the caret), the paragraph is shown. The first two checks come first
            // so charAt never reads outside the text.
            boolean firstChar = pos == 0 || pos == document.getLength() ||
                    !Character.isLetterOrDigit(text.charAt(pos)) ||
                    !Character.isLetterOrDigit(text.charAt(pos - 1));
            if (firstChar) {
                Paragraph par = document.getParagraphAt(pos);
                DesignerApp.applyToElements(new Element[] { par }, properties);
                return;
            }
            BreakIterator word = BreakIterator.getWordInstance();
            word.setText(text);
            // following returns the boundary after pos, and previous then moves back to the
            // boundary before it. With the text "ab cd" and pos 4, this gives first=3 and last=5,
            // the range of "cd".
            int last = word.following(pos);
            int first = word.previous();
            DesignerApp.applyToElements(document.getPartsInRange(first, last), properties);
        } catch (BadLocationException e) {
            DesignerLog.logError(e);
            return;
        }
    }

    /**
     * Writes the attributes of the range into the given set, or returns them if target==null.
     * 
     * @param start start-index
     * @param length size
     * @param target the set to write the attributes to, or {@code null} to get a new one.
     * @return the target, or the new set if target is {@code null}
     */
    private SimpleAttributeSet getAttributesInRange(int start, int length, SimpleAttributeSet target) {
        SimpleAttributeSet range = document.getAttributesAt(start, length);
        // When target is null the set from the document is returned as is; otherwise it is merged
        // into target.
        if (target == null)
            return range;
        AttributeSetUtil.removeDifferingAttributes(target, range);
        return target;
    }

    /**
     * @return the attributes of the whole text
     * @see com.inet.designer.Editable#collectAttributes(SimpleAttributeSet)
     */
    @Override
    public SimpleAttributeSet collectAttributes(SimpleAttributeSet target) {
        return getAttributesInRange(0, document.getLength(), target);
    }

    /**
     * Sets the attributes to the selected part of the editor if the editor is enabled, otherwise to the whole content.
     * 
     * @param attributes SimpleAttributeSet
     * @see com.inet.designer.Editable#applyAttributes(SimpleAttributeSet)
     */
    @Override
    public void applyAttributes(SimpleAttributeSet attributes) {
        // While editing, an empty selection gives a length of 0. The call then covers no
        // characters.
        if (editorPane.isEnabled()) {
            int start = editorPane.getSelectionStart();
            int end = editorPane.getSelectionEnd();
            document.applyAttributes(start, end - start, attributes);
        } else {
            document.applyAttributes(0, document.getLength(), attributes);
        }
    }

    /**
     * Requests the focus for the editor pane if the element is a {@link TextElementEditor} that is being edited,
     * otherwise for the view.
     * @param current the element
     */
    public static void requestEditorFocus(DesignElement current) {
        if (current instanceof TextElementEditor && ((TextElementEditor) current).editorPane.isEnabled()) {
            ((TextElementEditor) current).editorPane.requestFocus();
        } else
            current.getEditor().requestFocus();
    }

    /**
     * Forwards the attributes of the selected range to the view.
     */
    private class CaretSync implements CaretListener {
        /**
         * notifies the view about the attributes of the selected range.
         * 
         * @param evt the caret move
         */
        @Override
        public void caretUpdate(CaretEvent evt) {
            // The caret can be before or after the anchor. Ordering them gives a start and a
            // non-negative length. For dot 3 and mark 8 that is start 3 and length 5.
            int dot = Math.max(evt.getDot(), evt.getMark());
            int mark = Math.min(evt.getDot(), evt.getMark());

            // without a selection the range is empty
            getEditor().applyTextAttributes(getAttributesInRange(mark, dot - mark, null));
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        boolean edit = isEditing();
        // Both the font and the general properties items show properties of the text. The panel is
        // null for the properties item, so no specific panel is chosen for it.
        if (edit && (source == EditorPopupMenu.fontPropertiesItem || source == EditorPopupMenu.propertiesItem)) {
            boolean selected = editorPane.getSelectionStart() != editorPane.getSelectionEnd();

            PropertyEditorPanel properties = null;
            if (source == EditorPopupMenu.fontPropertiesItem) {
                if (selected)
                    properties = PropertiesEditorInit.fontPanel;
                else
                    properties = PropertiesEditorInit.fontPanel;
            }
            if (selected)
                applyFontProperties(properties);
            else
                applyParagraphProperties(properties);
        } else if (source == EditorPopupMenu.fontPropertiesItem) {
            DesignerApp.applyToElements(document.getPartsInRange(0, document.getLength()), PropertiesEditorInit.fontPanel);
        } else if (source == EditorPopupMenu.borderPropertiesItem) {
            DesignerApp.applyToElements(getEditor().getEditorView().getHost().getSelectedElements(), PropertiesEditorInit.borderPage);
        }
        // own shortcuts
        else if (source == EditorPopupMenu.editTextItem) {
            startEditing();
        } else if (edit) {
            if (source == EditorPopupMenu.copyItem) {
                editorPane.copy();
            } else if (source == EditorPopupMenu.pasteItem) {
                editorPane.paste();
            } else if (source == EditorPopupMenu.cutItem) {
                editorPane.cut();
            } else if (source == EditorPopupMenu.deleteItem) {
                // Delete acts like the Delete key: it removes the selection, or the character
                // after the caret.
                editorPane.getActionMap().get(DefaultEditorKit.deleteNextCharAction).actionPerformed(evt);
            } else {
                super.actionPerformed(evt);
            }
        } else {
            super.actionPerformed(evt);
        }
    }

    /**
     * Builds the views of the text again, so a glyph orientation set in the properties is drawn at once.
     */
    @Override
    public void rebuildControls() {
        updateZoom();
    }

    @Override
    public void updateZoom() {
        document.setZoom(getEditor().getZoomFactor());
        // The layout is refreshed after the factor is set, so the text is laid out again at the
        // new zoom.
        document.fireRootChanged();
    }

    private static class WindowFocusHandler implements WindowFocusListener {

        private WeakReference<TextElementEditor> editor;

        /**
         * Creates a new instance
         * 
         * @param editor the text element editor, held weakly
         */
        public WindowFocusHandler(TextElementEditor editor) {
            super();
            this.editor = new WeakReference<TextElementEditor>(editor);
        }

        /**
         * ends the editing if a ControlDialog gets the focus
         * 
         * @param e the event object
         */
        @Override
        public void windowLostFocus(WindowEvent e) {
            TextElementEditor current = editor.get();
            if (current == null) {
                // The element was garbage collected, so the listener removes itself from the
                // frame.
                DesignerFrame.instance.removeWindowFocusListener(this);
                return;
            }
            // Ends editing when the focus moves to a ControlDialog. Other windows leave the editor
            // active.
            if (e.getOppositeWindow() instanceof ControlDialog) {
                current.disableEditing();
            }
        }

        /**
         * removes this listener if the editor is gone
         * @param e
         *            the event object
         */
        @Override
        public void windowGainedFocus(WindowEvent e) {
            TextElementEditor current = editor.get();
            if (current == null) {
                DesignerFrame.instance.removeWindowFocusListener(this);
                return;
            }
        }

    }

}
