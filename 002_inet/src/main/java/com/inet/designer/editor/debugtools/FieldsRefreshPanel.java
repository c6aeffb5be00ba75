/*
 * Shows a live log of field refresh events from the engine selected in the current report editor,
 * one line per event with the newest line selected and scrolled into view. The listener is
 * registered on that engine's fields and moved to the newly selected engine whenever the designer
 * model reports a change. execute keeps at most one dialog open, and hiding it detaches the
 * listener and clears the static dialog so the next call builds a fresh one.
 */
package com.inet.designer.editor.debugtools;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FieldsRefreshPanel extends JPanel {

  /**
   * Shared by all calls to execute; non-null while a dialog is open.
   */
  private static JDialog dialog = null;

  /**
   * The engine the listener was last registered on; detachEngine removes the listener from this
   * engine, so it must still hold the old engine when detach runs.
   */
  private Engine engine;

  private JButton clearButton = LaF.BUTTONFACTORY.createPlainButton("Clear");

  private JList eventList = new JList();

  /**
   * One listener instance is kept so the same object that was added can later be removed.
   */
  private RDC.FieldsRefreshListener refreshListener;

  public FieldsRefreshPanel() {
    refreshListener = new RDC.FieldsRefreshListener() {

      public void refresh( RDC.FieldsRefreshEvent event ) {
        onFieldsRefresh( event );
      }
    };
    initComponents();
  }

  private void initComponents() {
    DesignerFrame.instance.getModel().addChangeListener( new PropertyChangeListener() {

      public void propertyChange( java.beans.PropertyChangeEvent evt ) {
        // Detach runs before attach so the listener leaves the previous engine before the field is
        // replaced by the newly selected one.
        detachEngine();
        attachEngine();
      }
    } );
    attachEngine();
    eventList.setModel( new DefaultListModel() );
    setLayout( new BorderLayout() );
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout( new BorderLayout( 10, 10 ) );
    buttonPanel.add( clearButton, BorderLayout.EAST );
    buttonPanel.setBorder( BorderFactory.createEtchedBorder() );
    add( new JScrollPane( eventList ), BorderLayout.CENTER );
    add( buttonPanel, BorderLayout.SOUTH );

    clearButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        // Replaced with a new DefaultListModel, and not any other model type, because
        // onFieldsRefresh casts the model to DefaultListModel.
        eventList.setModel( new DefaultListModel() );

      }
    } );

  }

  private void attachEngine() {
    ReportEditor editor = DesignerFrame.getCurrentDocument();
    if( editor != null ) {
      engine = editor.getSelectedEngine();
      try {
        if( engine != null ) {
          engine.getFields().addListener( refreshListener );
        }
      } catch( ReportException e1 ) {
      }
    }
  }

  private void detachEngine() {
    try {
      if( engine != null ) {
        engine.getFields().removeListener( refreshListener );
      }
    } catch( ReportException e ) {
    }
  }

  private void onFieldsRefresh( RDC.FieldsRefreshEvent event ) {
    DefaultListModel listModel = ((DefaultListModel)eventList.getModel());
    int cause = event.getCause();
    String typ = "";
    String name = "";

    Field field = event.getField();
    if( field != null ) {
      name = field.getName();
    }
    // Causes 0 to 3 map to add, delete, update one field and update all; any other cause leaves
    // the type text empty, so only the field name, if any, is logged.
    switch( cause ) {
      case 0: {
        typ = "ADD Field ";
        break;
      }
      case 1: {
        typ = "DEL Field ";
        break;
      }
      case 2: {
        typ = "UPD Field ";
        break;
      }
      case 3: {
        typ = "UPD ALL ";
        break;
      }
    }
    listModel.addElement( typ + name );
    eventList.setSelectedIndex( listModel.getSize() - 1 );
    eventList.ensureIndexIsVisible( eventList.getSelectedIndex() );
  }

  void cleanUp() {
    detachEngine();
  }

  public static void execute() {
    if( dialog == null ) {
      dialog = new JDialog( DesignerFrame.instance );
      dialog.setTitle( "Fieldsrefreshevents on current Engine" );
      final FieldsRefreshPanel panel = new FieldsRefreshPanel();
      dialog.setSize( 280, 400 );
      dialog.getContentPane().add( panel );
      dialog.setVisible( true );
      dialog.addComponentListener( new java.awt.event.ComponentAdapter() {

        public void componentHidden( java.awt.event.ComponentEvent e ) {
          // Detaching here stops further events from reaching the discarded panel, and clearing
          // dialog lets the next execute build a new one.
          panel.cleanUp();
          dialog = null;
        }
      } );
    } else {
      dialog.toFront();
    }
  }
}
