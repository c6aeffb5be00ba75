/*
 * Builds a dialog that shows summary metadata of the first report in a file selection. readSummary
 * loads that report through RDC into an Engine and copies its summary info into a string map,
 * writing dates as text. The constructor reads the map back, turns each date string into
 * milliseconds with toTimeMillis, and then into a DateObject for display. A missing file or an
 * empty map gets a centred message instead of the fields. Enter, menu-shortcut Enter and Escape
 * all route through the close button. While loading, readSummary also gathers label text and
 * element type names, walking subreports recursively.
 */
package com.inet.report.filechooser.properties;

import com.inet.lib.objects.DateObject;
import com.inet.report.BaseUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Subreport;
import com.inet.report.SummaryInfo;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.translation.Translator;
import com.inet.swing.InetTitlePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

/**
 * A dialog showing some extended property information from the selected report.
 *
 */
public class ExtendedPropertiesDialog extends JDialog
{

  /**
   * Held as a field so the key-binding action can call doClick on it after the constructor has
   * finished.
   */
  private JButton closeButton;

  /**
   * Create a new instance.
   *
   * @param fileSelection the current selection that holds the selected file.
   * @param parent the parent object.
   */
  public ExtendedPropertiesDialog( FileSelection fileSelection, Dialog parent )
  {
    super( parent );
    setTitle( Messages.get( "properties.extendedproperties.title" ) );
    // The dialog is modal only when a parent dialog is given, so setVisible at the end blocks the
    // caller only in that case.
    setModal( parent != null );
    setResizable( true );
    setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

    //main panel
    JPanel rootPanel = (JPanel) getContentPane();
    rootPanel.setLayout( new BorderLayout() );

    // With no files the constructor returns here, before the buttons, pack and setVisible, so the
    // dialog is never shown.
    FileEntry[] files = fileSelection.getFiles();
    if( files == null || files.length <= 0 )
      return;
    // Entries after index 0 are ignored even when several files are selected.
    FileEntry file = files[0];// only the first entry is shown
    HashMap<String, String> summary = null;
    if( file != null )
    {
      try
      {
        // readSummary rethrows only FileNotFoundException; it logs or ignores other failures and
        // returns a map that may be empty.
        summary = readSummary( file );
      }
      catch( FileNotFoundException e )
      {
        // Clearing file sends control to the no-valid-report branch below.
        file = null;
      }
    }

    // An empty map means the engine could not be read, so the file is treated as not a valid
    // report.
    if( file != null && summary != null && summary.size() != 0 )
    { // file ok
      final JPanel rootPanel2 = new JPanel( new GridBagLayout() );
      rootPanel2.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
      InetTitlePanel title = new InetTitlePanel( Messages.get( "properties.extendedproperties.title" ),
                                                 Messages.get( "properties.extendedproperties.subtitle" ), null );
      rootPanel.add( title, BorderLayout.NORTH );

      // Each label is placed at the current gridy and its value field then post-increments it, so
      // every label and value pair shares one row.
      int gridy = 1;
      rootPanel2.add( createLabel( Messages.get( "properties.filename" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      rootPanel2.add( createValueField( file.getName(), false ), createConstraints( gridy++, 1, 1.0 ) );
      String value;
      rootPanel2.add( createLabel( Messages.get( "properties.title" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      rootPanel2.add( createValueField( summary.get( "title" ), false ), createConstraints( gridy++, 1, 1.0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.subject" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      rootPanel2.add( createValueField( summary.get( "subject" ), false ), createConstraints( gridy++, 1, 1.0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.author" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      rootPanel2.add( createValueField( summary.get( "author" ), false ), createConstraints( gridy++, 1, 1.0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.keywords" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      // readSummary fills both the "keyword" and "keywords" entries with the same value, so the
      // second lookup only matters when the first is null.
      value = summary.get( "keyword" );
      if( value == null )
        value = summary.get( "keywords" );
      // Unlike the single-line rows, this row has weighty 1.0 and fills BOTH, so extra height goes
      // to the keywords and comments panes when the dialog is resized.
      rootPanel2.add( new JScrollPane( createValueField( value, true ) ),
                      new GridBagConstraints( 1,
                                              gridy++,
                                              1,
                                              1,
                                              1.0,
                                              1.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets( 0, 5, 5, 0 ),
                                              0,
                                              0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.comment" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      // the comments can be longer, so a multi-line field is used

      rootPanel2.add( new JScrollPane( createValueField( summary.get( "comments" ), true ) ),
                      new GridBagConstraints( 1,
                                              gridy++,
                                              1,
                                              1,
                                              1.0,
                                              1.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH,
                                              new Insets( 0, 5, 5, 0 ),
                                              0,
                                              0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.created" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      // The value is text that readSummary wrote with the "yyyy-MM-dd hh:mm:ss a" pattern.
      String timeStr = summary.get( "created" );
      try
      {

        // toTimeMillis returns a string of digits that parseLong reads. A null entry gives "", so
        // parseLong throws and the catch below leaves the field blank.
        long time = Long.parseLong( toTimeMillis( timeStr ) );
        value = new DateObject( new Date( time ), new Locale( System.getProperty( "user.language" ) ) ).toString();
      }
      catch( NumberFormatException e )
      {
        // Only a NumberFormatException is caught here; toTimeMillis handles its own parse errors.
        value = "";
      }
      rootPanel2.add( createValueField( value, false ), createConstraints( gridy++, 1, 1.0 ) );
      rootPanel2.add( createLabel( Messages.get( "properties.lastsaved" ) + ":" ),
                      createConstraints( gridy, 0, 0 ) );
      // Same lookup with a fallback key as for keywords; both keys hold the same formatted date.
      timeStr = summary.get( "lastsaved" );
      if( timeStr == null )
        timeStr = summary.get( "last saved" );

      try
      {
        long time = Long.parseLong( toTimeMillis( timeStr ) );
        value = new DateObject( new Date( time ), new Locale( System.getProperty( "user.language" ) ) ).toString();
      }
      catch( NumberFormatException e )
      {
        value = "";
      }
      rootPanel2.add( createValueField( value, false ), createConstraints( gridy++, 1, 1.0 ) );
      // Fixed preferred size, so pack gives the same window size whatever the field contents.
      rootPanel2.setPreferredSize( new Dimension( 550, 400 ) );
      rootPanel.add( rootPanel2, BorderLayout.CENTER );
    }
    else
    { // no valid report
      final JLabel label = new JLabel( Messages.get( "properties.extendedproperties.novalidreport" ) );
      label.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
      label.setHorizontalAlignment( SwingConstants.CENTER );
      rootPanel.add( label, BorderLayout.CENTER );
    }

    // buttons
    final JPanel panel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
    panel.setBorder( new EmptyBorder( 0, 10, 10, 10 ) );
    rootPanel.add( panel, BorderLayout.SOUTH );
    // Built on both paths, so an invalid report can still be closed.
    closeButton = new JButton( Messages.get( "properties.close" ) );
    closeButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        ExtendedPropertiesDialog.this.dispose();
      }
    } );
    panel.add( closeButton );

    // addShortcuts
    InputMap am = rootPanel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
    // The bindings live on the content pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire
    // whichever field has focus. All three keys map to the same "cancel" action.
    am.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "cancel" );
    am
     .put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER,
                                   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ),
           "cancel" );
    am.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );
    rootPanel.getActionMap().put( "cancel", new AbstractAction()
    {
      public void actionPerformed( ActionEvent e )
      {
        // Going through doClick runs the button's listener, so every key closes the dialog the
        // same way the button does.
        closeButton.doClick();
      }
    } );

    // Must come after every component is added. For a modal dialog, setVisible blocks until the
    // dialog is disposed.
    pack();
    setLocationRelativeTo( parent );
    setVisible( true );
  }

  /**
   * Create the constraints used by gridbagLayout for the default layout manager to place components.
   *
   * @param y the y grid position of the cell in the resulting layout.
   * @param x the x grid position of the cell in the resulting layout.
   * @param weightx the relative horizontal size.
   * @return the constraints needed in GridBagLayout.
   */
  private GridBagConstraints createConstraints( int y, int x, double weightx )
  {
    // Fixed to one cell, NORTHWEST anchor, horizontal fill, no vertical weight, and a 5-pixel left
    // and bottom inset. Only the column and horizontal weight vary, so labels (weight 0) stay
    // narrow and values (weight 1.0) take the spare width.
    return new GridBagConstraints( x,
                                   y,
                                   1,
                                   1,
                                   weightx,
                                   0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.HORIZONTAL,
                                   new Insets( 0, 5, 5, 0 ),
                                   0,
                                   0 );
  }

  /**
   * Creates a label with right aligned.
   *
   * @param text the value of the label.
   * @return the label.
   */
  private JLabel createLabel( String text )
  {
    JLabel label = new JLabel( text );
    // Right alignment keeps the label text against the value column.
    label.setHorizontalAlignment( SwingConstants.RIGHT );
    label.setHorizontalTextPosition( SwingConstants.RIGHT );
    return label;
  }

  /**
   * @param timeString the formatted date, can be null
   * @return the time in milliseconds
   */
  private static String toTimeMillis( final String timeString )
  {
    // An empty string here makes the caller's parseLong throw, which ends up as a blank field.
    if( timeString == null )
      return "";
    String timeMillis;
    try
    {
      Date date;
      // A string with a hyphen is parsed with the same 12-hour pattern readSummary writes. Any
      // other string is parsed as day, English month name, year and 24-hour time.
      if( timeString.indexOf( '-' ) > -1 )
        date = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a" ).parse( timeString );
      else
        date = new SimpleDateFormat( "d MMM yyyy HH:mm:ss", Locale.ENGLISH ).parse( timeString );
      // Returned as text rather than a long so the caller's parseLong and its
      // NumberFormatException path handle the null case.
      timeMillis = String.valueOf( date.getTime() );
    }
    catch( ParseException e )
    {
      e.printStackTrace();
      // On an unparsable string the current time is returned, so the dialog shows the moment it
      // was opened rather than a blank.
      timeMillis = String.valueOf( System.currentTimeMillis() );
    }
    return timeMillis;
  }

  /**
   * Create the component to show the value as string.
   *
   * @param value the string to show.
   * @param isMultiLine if the value should be multiline text.
   * @return the component.
   */
  private JComponent createValueField( String value, boolean isMultiLine )
  {
    // Multi-line values get a JTextPane that the caller wraps in a JScrollPane. Single-line values
    // get a text field.
    if( isMultiLine )
    {
      JTextPane area = new JTextPane();
      // Null values are shown as empty text on both branches.
      area.setText( value != null ? value : "" );
      area.setEditable( false );
      area.setAlignmentY( JTextPane.TOP_ALIGNMENT );
      area.setAlignmentX( JTextPane.LEFT_ALIGNMENT );

      area.setMinimumSize( new Dimension( 10, 10 ) );
      // With a small fixed preferred size the pane's text does not drive the grid's size; the
      // row's weights and fill hand it the space instead.
      area.setPreferredSize( new Dimension( 10, 10 ) );
      // Caret at 0 keeps the scroll pane at the start of the text.
      area.setCaretPosition( 0 );

      area.setUI( new BasicTextPaneUI() );
      // A null background makes Swing use the parent's background, so the read-only pane looks
      // like part of the panel.
      area.setBackground( null );

      return area;
    }
    else
    {
      JTextField tf = new JTextField();
      tf.setText( value != null ? value : "" );
      tf.setEditable( false );
      // The basic UI, no border and a parent-coloured background make the field look like plain
      // selectable text.
      tf.setUI( new BasicTextFieldUI() );
      tf.setBorder( null );
      tf.setBackground( null );
      return tf;
    }
  }

  @SuppressWarnings("boxing")
  HashMap<String, String> readSummary( FileEntry fileEntry ) throws FileNotFoundException
  {
    // Callers treat a map with no entries as a report that could not be read, so an early failure
    // is told apart only by the map being empty.
    HashMap<String, String> summary = new HashMap<String, String>( 10 );

    InputStream in = null;
    try
    {
      in = fileEntry.getInputStream();
      // The whole stream is read into an Engine. Any failure from here on skips the remaining puts
      // and engine.stop.
      Engine engine = RDC.loadEngine( null, in, null, null );
      //read report data
      SummaryInfo summaryInfo = engine.getSummaryInfo();
      summary.put( "title", summaryInfo.getReportTitle() );
      summary.put( "author", summaryInfo.getAuthor() );
      summary.put( "keyword", summaryInfo.getKeywords() );
      // The same keywords value goes under both spellings so the constructor finds it under either
      // key.
      summary.put( "keywords", summaryInfo.getKeywords() );
      summary.put( "subject", summaryInfo.getSubject() );
      // The dates are stored as text with the same pattern that toTimeMillis recognises by its
      // hyphen.
      summary.put( "last saved", new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a" ).format( summaryInfo.getLastSaved() ) );
      summary.put( "lastsaved", new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a" ).format( summaryInfo.getLastSaved() ) );
      summary.put( "created", new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a" ).format( summaryInfo.getCreated() ) );
      // The "text" and "elements" entries come from walking the engine's labels and sections, next
      // to the summary fields.
      summary.put( "text", collectLabels( engine ).toString() );
      HashSet<String> elementTypes = collectElementTypes( engine );
      summary.put( "comments", summaryInfo.getComments() );
      StringBuilder elementsString = new StringBuilder( 100 );
      for( String elementType : elementTypes )
      {
        elementsString.append( elementType );
        elementsString.append( " " );
      }
      summary.put( "elements", elementsString.toString().trim() );
      // Reached only when every step above succeeded.
      engine.stop();
    }
    catch( FileNotFoundException e )
    {
      // The file name is logged before the exception so the error can be tied to a file.
      if( BaseUtils.isError() )
      {
        BaseUtils.error( fileEntry.getName() );
        BaseUtils.error( e );
      }
      // Rethrown so the constructor can clear the file and show the invalid-report message.
      throw e;
    }
    catch( IOException e )
    {
      //ignore
    }
    catch( Throwable e )
    {
      if( BaseUtils.isError() )
      {
        BaseUtils.error( fileEntry.getName() );
        BaseUtils.error( e );
      }
    }
    finally
    {
      // Runs on every path, including the rethrow, so the stream from getInputStream is closed. A
      // failure while closing is ignored.
      if( in != null )
        try
        {
          in.close();
        }
        catch( IOException e )
        {
          //ignore
        }
    }
    // After a caught failure the map holds whatever was put before it; that is empty if the engine
    // did not load.
    return summary;
  }

  /**
   * @param engine
   * @return all labels from this report
   */
  private StringBuilder collectLabels( final Engine engine )
  {
    // Labels are joined with a trailing space each; a ReportException leaves whatever was
    // collected so far.
    StringBuilder labels = new StringBuilder();
    try
    {
      // listLabels is called with false as it stands.
      Set<String> dataList = new Translator( engine ).listLabels( false );
      for( String label : dataList )
      {
        labels.append( label );
        labels.append( " " );
      }
    }
    catch( ReportException e )
    {
      e.printStackTrace();
    }
    return labels;
  }

  /**
   * collects all element types from this report and returns their names (fields, pictures, text)
   *
   * @param engine
   * @return Hashset
   */
  private HashSet<String> collectElementTypes( final Engine engine )
  {
    // A set, so each type name appears once however many elements share it. HashSet order is
    // unspecified, so the joined "elements" string has no fixed order.
    HashSet<String> out = new HashSet<String>( 5 );
    try
    {
      @SuppressWarnings({
                         "unchecked", "rawtypes"
      })
      List<Section> sections = engine.getSections();
      // Sections and their subreports are walked depth first through collectSectionTypes.
      for( Section section : sections )
      {
        out.addAll( collectSectionTypes( section ) );
      }
    }
    catch( ReportException e )
    {
      e.printStackTrace();
    }
    return out;
  }

  /**
   * @param section
   * @return Hashset
   * @throws ReportException
   */
  private HashSet<String> collectSectionTypes( final Section section )
                                                                       throws ReportException
  {
    // Results are merged into the caller's set, so duplicates across sections collapse there.
    HashSet<String> out = new HashSet<String>( 4 );
    Element[] elements = section.getElements();
    for( Element element : elements )
    {
      // element type codes
      switch( element.getType() )
      {
        // Each listed type code adds the name its case gives; codes not listed reach default and
        // add nothing.
        case 38:
          out.add( "Box" );
          break;
        case 49:
          out.add( "Crosstab" );
          break;
        case 42:
          out.add( "Diagram" );
          break;
        case 36:
          out.add( "Field" );
          break;
        case 37:
          out.add( "Line" );
          break;
        case 46:
          out.add( "Picture" );
          break;
        case 48:
          out.add( "BlobField" );
          break;
        case 39:
          out.add( "Subreport" );
          // A subreport contributes its own name plus every type found in its engine, through a
          // recursive call back into collectElementTypes.
          out.addAll( collectElementTypes( ( (Subreport)element ).getEngine() ) );
          break;
        case 35:
          out.add( "Text" );
          break;
        case 68:
          out.add( "JavaBean" );
          break;
        default:
          break;
      }

    }
    // The set is empty when the section has no elements with a listed code.
    return out;
  }

}
