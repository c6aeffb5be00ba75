/*
 * Lists the fields-refresh events fired by the fields of the current editor's selected engine, for
 * debugging. One listener object is added to engine.getFields(). It is moved whenever the main
 * editor panel reports an editor change: first removed from the old engine, then added to the
 * current one. Each event is appended as a cause label plus field name and scrolled into view;
 * Clear swaps in an empty list model. showFrame reuses the single dialog held in a static field
 * while it exists. Hiding the dialog detaches the listener and clears the field, so the next call
 * builds a fresh dialog and panel.
 */
package com.inet.designer.editor.debugtools;

import com.inet.designer.Designer;
import com.inet.designer.editor.DesignerEditor;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Debugging Tool Panel for FieldsRefresh Events.<br>
 */
public class FieldsRefreshLogPanel extends JPanel {

    /**
     * Static so showFrame can bring an open dialog to the front instead of opening another; reset
     * to null when the dialog is hidden.
     */
    private static JDialog frame = null;

    private JButton clearButton = LaF.BUTTONFACTORY.createPlainButton( "Clear" );
    private JList eventList = new JList();
    /**
     * The engine that attachEngine registered with; detachEngine removes the listener from exactly
     * this engine.
     */
    private Engine engine; // current engine

    // ----------------------------------------
    // FieldsRefreshListener
    private RDC.FieldsRefreshListener refreshListener = new RDC.FieldsRefreshListener() {

        /*
         * (non-Javadoc)
         * @see RDC.FieldsRefreshListener#refresh(RDC.FieldsRefreshEvent)
         */
        public void refresh(RDC.FieldsRefreshEvent evt) {
            logRefreshEvent( evt );
        }
    };

    /**
     * Constructor
     */
    public FieldsRefreshLogPanel() {
        initialize();
    }

    /**
     * Builds the panel and attaches to the current engine.
     */
    private void initialize() {

        // Detaching before attaching keeps the listener off the previous engine's fields after the
        // user switches editors.
        Designer.mainFrame.getEditorPanel().addEditorChangeListener( new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                detachEngine();
                attachEngine();
            }
        } );

        attachEngine();

        // logRefreshEvent casts the list model to DefaultListModel, so the list must always hold
        // one; the Clear action keeps this rule too.
        eventList.setModel( new DefaultListModel<String>() );

        setLayout( new BorderLayout() );
        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout( 10, 10 ) );
        panel.add( clearButton, BorderLayout.EAST );
        panel.setBorder( BorderFactory.createEtchedBorder() );
        add( new JScrollPane( eventList ), BorderLayout.CENTER );
        add( panel, BorderLayout.SOUTH );

        clearButton.addActionListener( new ActionListener() {

            /*
             * (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                // Replacing the model drops all entries at once and still leaves a
                // DefaultListModel for the cast in logRefreshEvent.
                eventList.setModel( new DefaultListModel<String>() );
            }
        } );

    }

    /**
     * Add as listener to engine
     */
    private void attachEngine() {

        // With no current editor or no selected engine, nothing is attached. A ReportException
        // from getFields is swallowed so the panel still builds.
        DesignerEditor editor = Designer.getCurrentEditor();
        if( editor != null ) {
            engine = editor.getSelectedEngine();
            try {
                if( engine != null ) {
                    engine.getFields().addListener( refreshListener );
                }
            } catch (ReportException ex) {
                // ignored
            }
        }

    }

    /**
     * Remove as listener from engine
     */
    private void detachEngine() {

        try {
            if( engine != null ) {
                engine.getFields().removeListener( refreshListener );
            }
        } catch (ReportException ex) {
            // ignored
        }

    }

    /**
     * List the event in the eventlist
     */
    private void logRefreshEvent(RDC.FieldsRefreshEvent evt) {

        DefaultListModel listModel = (DefaultListModel)eventList.getModel();
        // Causes 0 to 3 map to labels; any other cause gives an empty label, and a null field
        // gives an empty name. Example: cause 2 with a field named Amount logs "UPD Field Amount".
        int cause = evt.getCause();
        String causeString = "";
        String fieldName = "";
        Field field = evt.getField();
        if( field != null ) {
            fieldName = field.getName();
        }

        switch (cause) {
            case 0:
                causeString = "ADD Field ";
                break;
            case 1:
                causeString = "DEL Field ";
                break;
            case 2:
                causeString = "UPD Field ";
                break;
            case 3:
                causeString = "UPD ALL ";
                break;
        }
        listModel.addElement( causeString + fieldName );
        // Selecting the newest entry and scrolling to it keeps the latest event in view.
        eventList.setSelectedIndex( listModel.getSize() - 1 );
        eventList.ensureIndexIsVisible( eventList.getSelectedIndex() );
    }

    /**
     * Clean up
     */
    void cleanUp() {
        // Called from the dialog's hide handler so the listener stops logging once the window is
        // gone.
        detachEngine();
    }

    /**
     * Show Log Panel
     */
    public static void showFrame() {

        if( frame == null ) {
            frame = new JDialog( Designer.mainFrame );
            frame.setTitle( "Fieldsrefreshevents on current Engine" );
            final FieldsRefreshLogPanel panel = new FieldsRefreshLogPanel();
            frame.setSize( 280, 400 );
            frame.getContentPane().add( panel );
            frame.setVisible( true );
            // JDialog hides on close by default, so closing the window triggers componentHidden.
            frame.addComponentListener( new ComponentAdapter() {

                @Override
                public void componentHidden(ComponentEvent e) {
                    // After this, the next showFrame builds a new dialog and panel, which attach
                    // to whatever engine is current then.
                    panel.cleanUp();
                    frame = null;
                }
            } );
        } else {
            frame.toFront();
        }

    }

}
