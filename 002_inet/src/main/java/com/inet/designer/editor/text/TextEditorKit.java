package com.inet.designer.editor.text;

import com.inet.html.actions.BeginEndLineAction;
import com.inet.report.Text;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.TextAction;
import javax.swing.text.ViewFactory;

/**
 * The EditorKit for the Text documents.
 */
class TextEditorKit extends DefaultEditorKit {
    
    /**
     * The names match DefaultEditorKit actions, so augmentList makes these replace the default
     * begin-line and end-line actions.
     */
    private static final Action[] lineActions;

    static {
        // From the names, the first flag selects begin rather than end, and the second flag
        // extends the selection.
        lineActions = new Action[] {
                new BeginEndLineAction("caret-end-line", false, false),
                new BeginEndLineAction("selection-end-line", false, true),
                new BeginEndLineAction("caret-begin-line", true, false),
                new BeginEndLineAction("selection-begin-line", true, true) };
    }

    private final Text text;

    /**
     * @param text {@link Text}
     */
    TextEditorKit(Text text) {
        this.text = text;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public Document createDefaultDocument() {
        // Every document created by this kit wraps the same Text.
        return new TextDocumentAdapter(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewFactory getViewFactory() {
        return new TextViewFactory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void read(InputStream in, Document doc, int pos) throws IOException, BadLocationException {
        // Content comes only from the Text, so stream reading and writing are rejected.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(OutputStream out, Document doc, int pos, int len) throws IOException, BadLocationException {
        throw new UnsupportedOperationException();
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
        throw new UnsupportedOperationException();
        
    }

    /**
     * @return the array with all actions from the base class and some additional once. This extends the default actions
     * by actions for moving and selecting to the begin and end of a line
     */
    @Override
    public Action[] getActions() {
        // On a name clash, augmentList keeps the action from the second list.
        return TextAction.augmentList(super.getActions(), lineActions);
    }
}
