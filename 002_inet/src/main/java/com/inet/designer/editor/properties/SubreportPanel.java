/*
 * Edits a single subreport in the property editor. The report title and the suppress-if-no-rows
 * flag belong to the subreport's own engine; the suppress-if-blank flag, the on-demand flag and
 * the two on-demand labels belong to the subreport object. loadSelection edits only the first
 * selected object and caches its engine's ReportProperties and SummaryInfo; commit writes through
 * those cached objects, so it depends on a previous loadSelection. Toggling the on-demand box
 * enables the label fields and fires a PROP_ON_DEMAND change event. Label text is stored trimmed
 * and never null.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.report.SubreportProperties;
import com.inet.report.SummaryInfo;
import com.inet.swing.InetTitleLine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SubreportPanel extends PropertyEditorPanel
{
  /**
   * Formula-capable field for the on-demand link label; its default value is set to "" in
   * initLayout.
   */
  private ChartAware linkLabelField = new ChartAware(null, 11, "on demand link label" );

  private ChartAware tabLabelField = new ChartAware(null, 11, "on demand tab label" );

  /**
   * Despite its name, bound to the on-demand flag (isOnDemand and setOnDemand), and it drives the
   * enabled state of both label fields.
   */
  private JCheckBox suppressIfBlankBox = new JCheckBox( Messages.getMsg( "DPropertiesSubreport.On_demand_Subreport" ) );

  private JCheckBox suppressIfNoRowsBox = new JCheckBox( Messages.getMsg( "DocumentProperties.SuppressIfNoRows" ) );

  /**
   * Bound to the subreport's suppress-if-blank flag.
   */
  private JCheckBox suppressIfBlank1Box = new JCheckBox( Messages.getMsg( "DPropertiesSubreport.SuppressIfBlank" ) );

  private final InetTitleLine titleLine = new InetTitleLine( Messages.getMsg( "DPropertiesSubreportLinks.subreport") );

  private JTextField titleTextField = new JTextField();

  private JLabel onDemandLabelLabel = new JLabel( Messages.getMsg( "DPropertiesSubreport.On_demand_label" ) );

  private JLabel onDemandTabLabelLabel = new JLabel( Messages.getMsg( "DPropertiesSubreport.On_demand_tab_label" ) );

  private JLabel titleLabel = new JLabel( Messages.getMsg( "DPropertiesSubreport.Title" ) );

  /**
   * Report properties of the subreport's engine, set by loadSelection and written by commit.
   */
  private ReportProperties reportProperties;

  /**
   * Summary info of the subreport's engine; commit compares its title with the text field's title.
   */
  private SummaryInfo summaryInfo;

  private Engine engine;

  public SubreportPanel()
  {
    super( Messages.getMsg( "Subreport" ) );
    initLayout();
  }

  @Override
  protected PropertyChangeEvent createEvent( String name )
  {
    // Only PROP_ON_DEMAND produces an event, with the on-demand box's current state as both old
    // and new value; any other name returns null.
    PropertyChangeEvent event = null;
    if( name.equals( "PROP_ON_DEMAND" ) )
    {
      Boolean value = suppressIfBlankBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
      event = new PropertyChangeEvent( this, name, value, value );
    }
    return event;
  }

  private void initLayout()
  {
    this.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    this.setLayout( new GridBagLayout() );
    // Every change of the on-demand box goes through onDemandChanged.
    suppressIfBlankBox.addItemListener( new ItemListener()
    {
      @Override
      public void itemStateChanged( ItemEvent e )
      {
        onDemandChanged( e );
      }
    } );
    linkLabelField.setDefaultValue( "" );
    tabLabelField.setDefaultValue( "" );

    // title panel 
    this.add( titleLine, new GridBagConstraints( 0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
             GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

    this.add( titleLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
             GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

    titleTextField.setColumns(40);
    this.add( titleTextField, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, 
             GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );                
    // end title panel
    
    this.add( suppressIfNoRowsBox, new GridBagConstraints( 0, 2, 0, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

    this.add( suppressIfBlank1Box, new GridBagConstraints( 0, 3, 0, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

    this.add( suppressIfBlankBox, new GridBagConstraints( 0, 4, 0, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

    this.add( onDemandLabelLabel, new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
    this.add( linkLabelField, new GridBagConstraints( 1, 5, 0, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

    this.add( onDemandTabLabelLabel, new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
    this.add( tabLabelField, new GridBagConstraints( 1, 6, 0, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

    // Empty panel with weights 1,1 absorbs the spare space and keeps the rows at the top.
    this.add( new JPanel(), new GridBagConstraints( 0, 7, 2, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
  }

  @Override
  public void loadSelection( EditorSelection selection )
  {
    super.loadSelection( selection );
    // Only the first selected object is edited, even when more are selected.
    SubreportProperties om = (SubreportProperties)selection.getSelectedObjects()[0];
    try
    {
      if( om instanceof Element )
      {
        engine = ((Element)om).getEngine();
        // The report properties and summary info are refreshed only when the element's engine is a
        // sub engine.
        if( engine.isSubEngine() )
        {
          reportProperties = engine.getReportProperties();
          summaryInfo = engine.getSummaryInfo();
        }
      }
    }
    catch( ReportException e )
    {
      // The error is reported and loading continues with the remaining widgets.
      DesignerMessages.showError( e );
    }
    
    suppressIfNoRowsBox.setSelected( reportProperties.isSuppressIfNoRows() );
    suppressIfBlank1Box.setSelected( om.isSuppressIfBlank() );
    titleTextField.setText( summaryInfo.getReportTitle());
    // Moves the caret to position 0 so that the start of a long title is visible.
    titleTextField.setCaretPosition( 0 );
    suppressIfBlankBox.setSelected( om.isOnDemand() );
    // Syncs the label fields with the loaded flag, because setSelected fires the item listener
    // only when the state actually changes.
    setOnDemandEnabled( om.isOnDemand() );
    try
    {
      // Each label is normalized and then wrapped in a formula field for the editor.
      linkLabelField.setFormula( createFormulaField( normalizeText( om.getOnDemandLinkLabel() ) ) );
      tabLabelField.setFormula( createFormulaField( normalizeText( om.getOnDemandTabLabel() ) ) );
    }
    catch( ReportException e )
    {
      DesignerMessages.showError( e );
    }
  }

  @Override
  public void commit()
  {
    SubreportProperties om = (SubreportProperties)getSelection().getSelectedObjects()[0];
    try
    {
      reportProperties.setSuppressIfNoRows( suppressIfNoRowsBox.isSelected() );
      // An exception from either setter is shown to the user, and the remaining steps still run.
      om.setOnDemand( suppressIfBlankBox.isSelected() );
    }
    catch( Exception e )
    {
      DesignerMessages.showError( e );
    }
    // The title is written only when it changed, which avoids refreshing the editor titles when
    // nothing changed.
    if( !titleTextField.getText().equals(summaryInfo.getReportTitle()) )
    {
        summaryInfo.setReportTitle( titleTextField.getText() );
        // refresh the displayed report title
        DesignerFrame.instance.getModel().getActiveEditor().updateTitles();
    }

    om.setSuppressIfBlank(suppressIfBlank1Box.isSelected());
    
    // The label text is read back from each field and normalized to match what loadSelection
    // displayed.
    om.setOnDemandLinkLabel( normalizeText( getFormulaText( linkLabelField ) ) );
    om.setOnDemandTabLabel( normalizeText( getFormulaText( tabLabelField ) ) );
  }

  @Override
  public String help()
  {
    return "P_Subreport";
  }

  void onDemandChanged( ItemEvent e )
  {
    // Enables the label fields from the box's new state before notifying listeners.
    setOnDemandEnabled( ((JCheckBox)e.getSource()).isSelected() );
    fireChange( createEvent( "PROP_ON_DEMAND" ) );
  }

  private void setOnDemandEnabled( boolean enable )
  {
    linkLabelField.setEnabled( enable );
    tabLabelField.setEnabled( enable );
  }

  @Override
  public void cleanUp()
  {
    // Cleans up the editors contained in this panel.
    cleanUpEditors( this );
  }

  public Icon getIcon()
  {
    return DesignerIcons.getIcon( "large/subreport_32.gif" );
  }

  public String getDescription()
  {
    return Messages.getMsg( "DPropertiesSubreport.description" );
  }

  /**
   * Brings a label text to the form that the field and the report share: no surrounding blanks, never null.
   * 
   * @param text the text, may be null
   * @return the normalized text
   */
  private static String normalizeText( String text )
  {
    // Examples: "  Details " becomes "Details"; null becomes "".
    return text == null ? "" : text.trim();
  }
}
