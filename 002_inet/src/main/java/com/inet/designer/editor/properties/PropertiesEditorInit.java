/*
 * Decides which property panels a selection of report objects gets, shows them in one dialog, and
 * afterwards brings the active design view back in line with the edited objects. create picks from
 * the shared static panels and keeps a panel only when every selected object implements the
 * matching property interface. createForDefaults builds a similar set from fresh panel instances
 * for default-value proxies. Both builders end with removeConflicting. showEditorDialog loads the
 * selection into each panel and shows the dialog. It then reads the committed flag, which commit
 * sets and rollback clears, to decide whether to rebuild editors, reorder elements and add an undo
 * step.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.HelpControl;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.DialogIcons;
import com.inet.designer.editor.ActionSource;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.BorderProperties;
import com.inet.report.Box;
import com.inet.report.BoxProperties;
import com.inet.report.Chart2;
import com.inet.report.CrossTab;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.FontProperties;
import com.inet.report.FormFieldElement;
import com.inet.report.GeneralProperties;
import com.inet.report.HyperlinkProperties;
import com.inet.report.InteractiveSorting;
import com.inet.report.JavaBean;
import com.inet.report.Line;
import com.inet.report.LineProperties;
import com.inet.report.Paragraph;
import com.inet.report.ParagraphProperties;
import com.inet.report.PictureProperties;
import com.inet.report.ReportComponent;
import com.inet.report.SignatureProperties;
import com.inet.report.SubreportProperties;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.TextProperties;
import com.inet.report.ValueProperties;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.Message;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Extended controls package that provides directly an instance of the
 * properties dialog.
 */
public class PropertiesEditorInit extends HelpControl {

  /**
   * Set to true only at the end of commit, after every panel has been committed, and reset by
   * rollback. showEditorDialog reads it once the dialog is shown and returns it as its result.
   */
  private boolean committed;

  /**
   * Set by showEditorDialog before the dialog opens. verify uses it to decide whether to ask the
   * user, and commit uses it to act on the answer.
   */
  private boolean multiSelection = false;

  /**
   * The answer from the warning dialog shown in verify. In commit, 2 makes it return false and 1
   * makes it return true, both without committing any panel or setting committed; any other value
   * lets the panel commits run.
   */
  private int multiSelectionResult;

  /**
   * These panel instances are static, so every dialog built by create reuses the same objects.
   * Their state and listeners therefore outlive a single dialog, which is why
   * removeAllListenerReferences exists. removeConflicting also compares against these exact
   * instances.
   */
  public static final PropertyEditorPanel generalPanel = new GeneralPropertiesPanel();

  public static final PropertyEditorPanel elementNamePanel = new ElementNamePanel();

  public static final PropertyEditorPanel linePanel = new LinePropertiesPanel();

  public static final PropertyEditorPanel boxPanel = new BoxPropertiesPanel();

  public static final PropertyEditorPanel fontPanel = new FontPropertiesPanel();

  public static final PropertyEditorPanel paragraphPanel = new ParagraphPropertiesPanel();

  public static final PropertyEditorPanel borderPage = new BorderPropertiesPage();

  public static final PropertyEditorPanel datePage = new DatePropertiesPage();

  public static final PropertyEditorPanel timeFormatPanel = new TimeFormatProperties();

  public static final PropertyEditorPanel dateTimePanel = new DateTimeProperties();

  public static final PropertyEditorPanel hyperlinkPanel = new HyperlinkPropertiesPanel();

  public static final PropertyEditorPanel subreportPanel = new SubreportPanel();

  public static final PropertyEditorPanel subreportLinksPanel = new SubreportLinksPanel();

  public static final PropertyEditorPanel hiddenControlPanel = new HiddenControlPanel();

  public static final PropertyEditorPanel numberFormatPanel = new NumberFormatPanel();

  public static final PropertyEditorPanel booleanFormatPanel = new BooleanFormatPanel();

  public static final PropertyEditorPanel crossTabDataPanel = new CrossTabDataProperties();

  public static final PropertyEditorPanel signaturePanel = new SignaturePanel();

  public static final PropertyEditorPanel formFieldPanel = new FormFieldPropertiesPanel();

  public static final PropertyEditorPanel interactiveSortingPanel = new InteractiveSortingPanel();

  public static final PropertyEditorPanel gridLinesPage = new GridLinesPage();

  public static final PropertyEditorPanel crossTabLayoutPanel = new CrossTabLayoutPanel();

  public static final PropertyEditorPanel javaBeanPanel = new JavaBeanPanel();

  public static final PropertyEditorPanel textFormatPanel = new TextFormatPanel();

  public static final PropertyEditorPanel textPanel = new TextProperties2();

  /**
   * Added together with elementNamePanel in create, and removed by removeConflicting for Box and
   * Line objects without first checking that it is present.
   */
  public static final PropertyEditorPanel POSITION_PAGE = new PositionPropertiesPage();

  /**
   * @param multiSelection if true a mutliselection warning is shown.
   */
  public void setMultiSelection( boolean multiSelection ) {
    // Must be set before the dialog is committed, because verify and commit read it at that time.
    this.multiSelection = multiSelection;
  }

  /**
   * Show a property editor for a selection of objects.
   * 
   * @param selection objects to show properties editor for
   * @param firstPanel specifies the first panel in the property editors tabs that should be displayed. If
   *          <code>null</code> then the first tab should be show
   * @return <code>true</code> if oked
   */
  public static boolean showEditorDialog( EditorSelection selection, PropertyEditorPanel firstPanel ) {
    Object[] objects = selection.getValues();
    // A single chart gets its own dialog, and firstPanel is passed on; none of the panel building
    // below runs for it.
    if( objects.length == 1 && objects[0] instanceof Chart2 ) {
      return ChartPropertiesDialog.showDialog( selection, firstPanel );
    }
    // If no panel applies to the selection, the method returns false without ever showing a
    // dialog.
    PropertiesEditorInit controls = create( objects );
    if( controls.getControlCount() == 0 ) {
      return false;
    }
    // Every panel loads the current values before the dialog appears, so the tabs open with the
    // selection's state.
    for( int i = 0; i < controls.getControlCount(); i++ ) {
      ( (PropertyEditorPanel)controls.getControl( i ) ).loadSelection( selection );
    }
    boolean multiSelection = objects.length > 1;
    // Example: two TextParts of the same Text count as one selection. A TextPart and a FieldPart
    // from two different Texts count as a multi selection, and so does any object that is neither
    // a TextPart nor a FieldPart.
    if( multiSelection ) {
      // parts of one and the same text are not handled as a multi selection
      multiSelection = false;
      // Holds the Text owning the first part; each later part's Text is compared with it by
      // reference.
      Text text = null;
      for( int i = 0; i < objects.length; i++ ) {
        if( !( objects[i] instanceof TextPart ) && !( objects[i] instanceof FieldPart ) ) {
          multiSelection = true;
          break;
        } else {
          Text t;
          if( objects[i] instanceof TextPart ) {
            t = ( (TextPart)objects[i] ).getParentParagraph().getText();
          } else {
            t = ( (FieldPart)objects[i] ).getParentParagraph().getText();
          }
          if( text == null ) {
            text = t;
          } else if( text != t ) {
            multiSelection = true;
            break;
          }
        }
      }
    }
    controls.setMultiSelection( multiSelection );
    // Built before the dialog exists, because ControlDialog.create takes the title as an argument.
    String title = controls.buildTitle( objects );
    ControlDialog dlg =
        ControlDialog.create( controls, DesignerFrame.instance.getDesktopPane(), title );
    // Without a requested panel, the first control is selected; index 0 exists because an empty
    // control set returned earlier.
    if( firstPanel != null ) {
      controls.setSelected( firstPanel );
    } else {
      controls.setSelected( controls.getControl( 0 ) );
    }
    // Everything below reads committed, so it sees whatever commit or rollback had set by the time
    // this call returns.
    dlg.setVisible( true );
    // Unregisters this content from the shared static panels, so a later dialog does not notify
    // this closed one.
    controls.removeAllListenerReferences();

    // Taken before the OK check because the editor rebuild at the end also needs it when the
    // dialog was cancelled.
    DesignView currentEditor = ReportUtils.getActiveEditor();
    // if the dialog was oked
    if( controls.committed ) {
      ReportEditor designerEditor = DesignerFrame.instance.getModel().getActiveEditor();
      // Element bounds and ordering are only updated when the model's active editor is an
      // EditorComponent and a design view exists.
      if( designerEditor instanceof EditorComponent && currentEditor != null ) {
        // createEditors yields the design elements for the objects, refreshEditors updates them,
        // and applyBoundsToElement then writes each element's on-screen bounds back to its report
        // element.
        ArrayList elements = ReportUtils.getActiveEditor().createEditors( objects );
        ReportUtils.getActiveEditor().refreshEditors( objects );
        for( int i = 0; i < elements.size(); i++ ) {
          DesignElement controlausgabe = (DesignElement)elements.get( i );
          controlausgabe.applyBoundsToElement();
        }
        currentEditor.updateTextAttributes();
        for( int i = 0; i < elements.size(); i++ ) {
          DesignElement editor = (DesignElement)elements.get( i );
          Band band = editor.getBand();
          // An element that has an end section is ordered inside that end section rather than
          // inside its own band.
          if( editor instanceof ActionSource && ( (ActionSource)editor ).getEndSection() != null ) {
            band = ( (ActionSource)editor ).getEndSection();
          }

          // For each element, the index of the edited elements inside the chosen band is computed,
          // and the elements are moved there. Several elements in the same band cause the same
          // band to be processed more than once.
          int newIndex = currentEditor.sectionList.indexOfElements( band,
              (DesignElement[])elements.toArray( new DesignElement[elements.size()] ) );
          currentEditor.sectionList.moveElementsTo( band, newIndex );
        }
      }
      // The undo step is added on every OK with a current editor, even when that editor is not
      // an EditorComponent.
      if( designerEditor != null ) {
        // Recorded after the bounds and ordering changes so that the single undo step covers them.
        designerEditor.addUndoStep( Messages.getMessage( "Properties_" ), true );
      }
    }
    if( currentEditor != null ) {
      // Editors are recreated whether the dialog was oked or cancelled, so the view reflects the
      // objects' state either way.
      ReportUtils.getActiveEditor().createEditors( objects );
    }
    return controls.committed;
  }

  /**
   * Removes this dialog content from the listeners of its panels. The panels are shared by all
   * properties dialogs, so a closed dialog must not stay registered on them.
   */
  public void removeAllListenerReferences() {
    // Removes this content as a property change listener from each control it currently holds.
    for( int i = 0; i < getControlCount(); i++ ) {
      getControl( i ).removePropertyChangeListener( this );
    }
  }

  /**
   * Builds a title for the properties dialog.
   * 
   * @param objects dialog content
   * @return title
   */
  private String buildTitle( Object[] objects ) {
    // Stays empty for a single object that is neither a JavaBean nor a field, so the title then
    // gets no parenthesised part.
    String type = "";
    if( objects.length == 1 ) {
      if( objects[0] instanceof JavaBean ) {
        type += "JavaBean: " + ( (JavaBean)objects[0] ).getBeanClassName();
      } else if( objects[0] instanceof FieldPart || objects[0] instanceof FieldElement ) {
        // Cannot be null here, because the single object was just checked to be a FieldPart or a
        // FieldElement.
        Field[] fields = PropertiesEditorInit.getFields( objects );
        // field type of the first field
        switch( fields[0].getType() ) {
          // Each case maps the first field's type code to a localized message key. A code not
          // listed adds no type word, leaving only the quoted label.
          case 14:
            type += Messages.getMessage( "Database_Field" );
            break;
          case 13:
            type += Messages.getMessage( "Formula_Field" );
            break;
          case 16:
            type += Messages.getMessage( "Parameter_Field" );
            break;
          case 10:
            type += Messages.getMessage( "Special_Field" );
            break;
          case 11:
            type += Messages.getMessage( "Summary_Field" );
            break;
          case 12:
            type += Messages.getMessage( "Group_Name_Field" );
            break;
          case 17:
            type += Messages.getMessage( "SQL_Expression_Field" );
            break;
        }
        type += " \"" + DesignerUtils.getFieldLabel( fields[0] ) + "\"";
      }
    } else {
      // Any selection of more than one object gets the generic multi-selection text, whatever the
      // types of the objects.
      type = Messages.getMessage( "Property_Editor_Multiselection" );
    }
    if( type.length() > 0 ) {
      type = "(" + type + ")";
    }
    // Example: a single JavaBean gives "(JavaBean: " plus the bean class name plus ")", which is
    // inserted into the "Property_Editor" message.
    return Messages.getMsg( "Property_Editor", type );
  }

  /**
   * @param objects the objects are of type FieldPart or FieldElement
   * @return the fields of the objects or null if an object is neither a FieldPart nor a FieldElement
   */
  public static Field[] getFields( Object[] objects ) {
    // Result positions match the input positions. The first object that is neither kind makes the
    // whole result null, so a mixed selection gets no fields at all.
    Field[] fields = new Field[objects.length];
    for( int i = 0; i < fields.length; i++ ) {
      if( objects[i] instanceof FieldPart ) {
        fields[i] = ( (FieldPart)objects[i] ).getField();
      } else if( objects[i] instanceof FieldElement ) {
        fields[i] = ( (FieldElement)objects[i] ).getField();
      } else {
        return null;
      }
    }
    return fields;
  }

  /**
   * Add all field editors to the properties dialog.
   * 
   * @param controls the controls to manipulate
   * @param objects the objects the dialog is build for.
   */
  private static void addFieldEditors( PropertiesEditorInit controls, Object[] objects ) {
    Field[] fields = getFields( objects );
    // Null means at least one object has no field, so a mixed selection gets no format panels.
    if( fields == null ) {
      return;
    }
    // The first three checks test the field types taken from the objects. The last three pass the
    // objects themselves to allSelectedFieldsHaveType. Each matching check adds its panel or
    // panels.
    if( ReportUtils.allFieldsHaveType( fields, 6 ) ) {
      controls.addSilent( numberFormatPanel );
    }
    if( ReportUtils.allFieldsHaveType( fields, 7 ) ) {
      controls.addSilent( numberFormatPanel );
    }
    if( ReportUtils.allFieldsHaveType( fields, 8 ) ) {
      controls.addSilent( booleanFormatPanel );
    }
    if( ReportUtils.allSelectedFieldsHaveType( objects, 10 ) ) {
      controls.addSilent( timeFormatPanel );
    }
    if( ReportUtils.allSelectedFieldsHaveType( objects, 9 ) ) {
      controls.addSilent( datePage );
    }
    if( ReportUtils.allSelectedFieldsHaveType( objects, 15 ) ) {
      controls.addSilent( datePage );
      controls.addSilent( timeFormatPanel );
      controls.addSilent( dateTimePanel );
    }
  }

  /**
   * Adds all field editors for the specified type.
   * 
   * @param p the properties dialog
   * @param type the type to add the editors for
   */
  private static void addTypeEditors( PropertiesEditorInit p, int type ) {
    // Unlike addFieldEditors, fresh panel instances are created here, keyed by one type value. A
    // type not listed adds nothing.
    switch( type ) {
      case 6:
      case 7:
        p.addSilent( new NumberFormatPanel() );
        break;
      case 8:
        p.addSilent( new BooleanFormatPanel() );
        break;
      case 9:
        p.addSilent( new DatePropertiesPage() );
        break;
      case 10:
        p.addSilent( new TimeFormatProperties() );
        break;
      case 15:
        p.addSilent( new DatePropertiesPage() );
        p.addSilent( new TimeFormatProperties() );
        p.addSilent( new DateTimeProperties() );
        break;
    }
  }

  /**
   * @param objects objects to check for content
   * @return true if at least on obj has text
   */
  private static boolean hasTextContent( Object[] objects ) {
    // Casts every object to Text, so callers must first check that all objects are Text, as both
    // builders do. It returns true at the first Text with parts, and false for an empty array.
    for( int i = 0; i < objects.length; i++ ) {
      Text obj = (Text)objects[i];
      if( ReportUtils.getTextParts( obj ).length > 0 ) {
        return true;
      }
    }

    return false;
  }

  /**
   * Create the dialog content for default values (proxies of the property interfaces), the same as
   * {@link #createForDefaults(Object[])}.
   * 
   * @param objects the objects to build the content for
   * @return the controls
   */
  public static PropertiesEditorInit createFor( Object[] objects ) {
    // Delegates entirely, so both names produce fresh, unshared panel instances.
    return createForDefaults( objects );
  }

  /**
   * Create the dialog content based on the objects.
   * 
   * @param objects thee objects to build the content for
   * @return the controls
   */
  public static PropertiesEditorInit create( Object[] objects ) {
    // The order of the addSilent calls below fixes each panel's index. Index 0 is the tab
    // showEditorDialog selects when no first panel is given.
    PropertiesEditorInit controls = new PropertiesEditorInit();
    // Text parts, field parts and paragraphs get the text and paragraph panels instead of the
    // general and border panels.
    if( DesignerUtils.allInstancesOf( objects, GeneralProperties.class ) && !allTextOrParagraph( objects ) ) {
      controls.addSilent( generalPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, FontProperties.class ) ) {
      controls.addSilent( fontPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, Text.class ) ) {
      if( hasTextContent( objects ) ) {
        controls.addSilent( textFormatPanel );
      }
    }
    if( DesignerUtils.allInstancesOf( objects, TextProperties.class ) ) {
      controls.addSilent( textPanel );
    }
    if( allTextOrParagraph( objects ) ) {
      controls.addSilent( textPanel );
    }
    if( allParagraphOrText( objects ) ) {
      controls.addSilent( paragraphPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, BorderProperties.class ) && !allTextOrParagraph( objects ) ) {
      controls.addSilent( borderPage );
    }
    // The subreport, cross-tab, JavaBean, picture and hyperlink panels are only offered when
    // exactly one object is selected.
    if( DesignerUtils.allInstancesOf( objects, SubreportProperties.class ) && objects.length == 1 ) {
      controls.addSilent( subreportPanel );
      controls.addSilent( subreportLinksPanel );
    }
    //common tab for field objects
    if( DesignerUtils.allInstancesOf( objects, ValueProperties.class ) ) {
      // Adds format panels only when every object resolves to a field whose type matches.
      // Otherwise nothing is added.
      addFieldEditors( controls, objects );
    }
    if( DesignerUtils.allInstancesOf( objects, CrossTab.class ) && objects.length == 1 ) {
      controls.addSilent( crossTabDataPanel );
      controls.addSilent( gridLinesPage );
      controls.addSilent( crossTabLayoutPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, JavaBean.class ) && objects.length == 1 ) {
      controls.addSilent( javaBeanPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, PictureProperties.class ) && objects.length == 1 ) {
      controls.addSilent( hiddenControlPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, BoxProperties.class ) ) {
      controls.addSilent( boxPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, LineProperties.class ) ) {
      controls.addSilent( linePanel );
    }
    if( DesignerUtils.allInstancesOf( objects, SignatureProperties.class ) ) {
      controls.addSilent( signaturePanel );
    }
    if( DesignerUtils.allInstancesOf( objects, FormFieldElement.class ) ) {
      controls.addSilent( formFieldPanel );
    }
    if( DesignerUtils.allInstancesOf( objects, InteractiveSorting.class ) ) {
      controls.addSilent( interactiveSortingPanel );
    }
    // Casts the first object to ReportComponent, so the selection must be non-empty and start with
    // a report component. Name and position tabs need an editor for that object and are skipped
    // for all-TextPart or all-Paragraph selections.
    if( DesignerApp.findEditorFor( (ReportComponent)objects[0] ) != null && !DesignerUtils.allInstancesOf( objects, TextPart.class )
        && !DesignerUtils.allInstancesOf( objects, Paragraph.class ) ) { //don't add element name to TextPart
      controls.addSilent( elementNamePanel );
      controls.addSilent( POSITION_PAGE );
    }
    if( DesignerUtils.allInstancesOf( objects, HyperlinkProperties.class ) && objects.length == 1 ) {
      controls.addSilent( hyperlinkPanel );
    }
    // Runs last, so it can take out panels that the type checks above added.
    removeConflicting( controls, objects );
    return controls;
  }

  /**
   * Create the dialog content based on the objects.
   * 
   * @param objects thee objects to build the content for
   * @return the controls
   */
  public static PropertiesEditorInit createForDefaults( Object[] objects ) {
    // Every panel here is a new instance, so this content shares no panel state or listeners with
    // dialogs built by create.
    PropertiesEditorInit controls = new PropertiesEditorInit();
    if( DesignerUtils.allInstancesOf( objects, GeneralProperties.class ) && !allTextOrParagraph( objects ) ) {
      controls.addSilent( new GeneralPropertiesPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, FontProperties.class ) ) {
      controls.addSilent( new FontPropertiesPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, Text.class ) ) {
      if( hasTextContent( objects ) ) {
        controls.addSilent( new TextFormatPanel() );
      }
    }
    if( DesignerUtils.allInstancesOf( objects, TextProperties.class ) ) {
      controls.addSilent( new TextProperties2() );
    }
    if( DesignerUtils.allInstancesOf( objects, Paragraph.class ) ) {
      controls.addSilent( new TextProperties2() );
    }
    if( allParagraphOrText( objects ) ) {
      controls.addSilent( new ParagraphPropertiesPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, BorderProperties.class ) && !allTextOrParagraph( objects ) ) {
      controls.addSilent( new BorderPropertiesPage() );
    }
    if( DesignerUtils.allInstancesOf( objects, SubreportProperties.class ) && objects.length == 1 ) {
      controls.addSilent( new SubreportPanel() );
      controls.addSilent( new SubreportLinksPanel() );
    }
    //common tab for ValueProperties
    if( DesignerUtils.allInstancesOf( objects, ValueProperties.class ) ) {
      // Only a single proxy whose handler is a FieldDefaultPropertiesHandler gets type-specific
      // editors, chosen by the value type that handler reports.
      if( objects[0] instanceof Proxy && objects.length == 1 ) {
        InvocationHandler handler = Proxy.getInvocationHandler( objects[0] );
        if( handler instanceof FieldDefaultPropertiesHandler ) {
          FieldDefaultPropertiesHandler propertyHandler = (FieldDefaultPropertiesHandler)handler;
          int fieldType = propertyHandler.getValueType();
          addTypeEditors( controls, fieldType );
        }
      }
    }
    if( DesignerUtils.allInstancesOf( objects, CrossTab.class ) && objects.length == 1 ) {
      controls.addSilent( new CrossTabDataProperties() );
      controls.addSilent( new GridLinesPage() );
      controls.addSilent( new CrossTabLayoutPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, JavaBean.class ) && objects.length == 1 ) {
      controls.addSilent( new JavaBeanPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, PictureProperties.class ) && objects.length == 1 ) {
      controls.addSilent( new HiddenControlPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, BoxProperties.class ) ) {
      controls.addSilent( new BoxPropertiesPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, LineProperties.class ) ) {
      controls.addSilent( new LinePropertiesPanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, SignatureProperties.class ) ) {
      controls.addSilent( new SignaturePanel() );
    }
    if( DesignerUtils.allInstancesOf( objects, HyperlinkProperties.class ) && objects.length == 1 ) {
      controls.addSilent( new HyperlinkPropertiesPanel() );
    }
    removeConflicting( controls, objects );
    return controls;
  }

  /**
   * Checks if all objects are Text or Paragraph objects.
   * 
   * @param objects to check
   * @return true if all objects are Text or Paragraph objects
   */
  private static boolean allTextOrParagraph( Object[] objects ) {
    // True for an empty array. FieldPart counts as well, even though the method name does not
    // mention it.
    for( int i = 0; i < objects.length; i++ ) {
      if( !( objects[i] instanceof TextPart ) && !( objects[i] instanceof FieldPart )
          && !( objects[i] instanceof Paragraph ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if all objects are Paragraph or Text objects.
   * 
   * @param objects to check
   * @return true if all objects are Paragraph or Text objects
   */
  private static boolean allParagraphOrText( Object[] objects ) {
    // Broader than allTextOrParagraph: any ParagraphProperties and whole Text objects also pass.
    // True for an empty array.
    for( int i = 0; i < objects.length; i++ ) {
      if( !( objects[i] instanceof ParagraphProperties ) && !( objects[i] instanceof Text )
          && !( objects[i] instanceof TextPart ) && !( objects[i] instanceof FieldPart ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes the specified tabs depending on the objects content.
   * 
   * @param controls to modify
   * @param objects to check
   */
  private static void removeConflicting( PropertiesEditorInit controls, Object[] objects ) {
    // The first TextPart or FieldPart removes the border and hyperlink tabs and returns at once.
    // Box and Line objects keep the loop running, and a hyperlink tab is removed only when a Line
    // is found.
    for( int i = 0; i < objects.length; i++ ) {
      if( objects[i] instanceof FieldPart || objects[i] instanceof TextPart ) {
        if( controls.contains( PropertiesEditorInit.borderPage ) ) {
          controls.removeSilent( PropertiesEditorInit.borderPage );
        }
        if( controls.contains( PropertiesEditorInit.hyperlinkPanel ) ) {
          controls.removeSilent( PropertiesEditorInit.hyperlinkPanel );
        }
        return;
      }
      //boxes and lines don't have a general tab
      if( objects[i] instanceof Box || objects[i] instanceof Line ) {
        if( controls.contains( PropertiesEditorInit.borderPage ) ) {
          controls.removeSilent( PropertiesEditorInit.borderPage );
        }
        if( controls.contains( PropertiesEditorInit.hyperlinkPanel ) && objects[i] instanceof Line ) {
          controls.removeSilent( PropertiesEditorInit.hyperlinkPanel );
        }
        if( controls.contains( PropertiesEditorInit.generalPanel ) ) {
          controls.removeSilent( PropertiesEditorInit.generalPanel );
        }
        // Called without a contains check, unlike the removals above.
        controls.removeSilent( PropertiesEditorInit.POSITION_PAGE );
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String help() {
    // Falls back to the "Basics" help topic whenever the superclass supplies none.
    String help = super.help();
    if( help == null ) {
      help = "Basics";
    }
    return help;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Message verify( boolean commit ) {
    // A message from the superclass, or a verify without commit, returns at once, so the
    // multi-selection warning is only shown for a commit that passed the superclass check.
    Message message = super.verify( commit );
    if( message != null || !commit ) {
      return message;
    }
    if( multiSelection ) {
      // The answer is only stored here; commit acts on it right after its own call to verify.
      multiSelectionResult = DesignerApp.showMessageDialog( DesignerFrame.instance.getDesktopPane(),
          Messages.getMessage( "SimpleControlManager.multiSelection.title" ),
          Messages.getMessage( "SimpleControlManager.multiSelection.message" ) );
    }
    return message;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean commit() {
    // Calling verify with commit set to true is what shows the multi-selection warning during a
    // commit.
    Message message = verify( true );
    if( message != null ) {
      firePropertyChange( "STATUS", message );
      // A message of type 1 disables the commit button and aborts. Any other type re-enables it
      // and the commit continues.
      if( message.getType() == 1 ) {
        firePropertyChange( "COMMIT", "DISABLE" );
        return false;
      } else {
        firePropertyChange( "COMMIT", "ENABLE" );
      }
    }
    // The status is cleared and commit is enabled again before the multi-selection answer is
    // applied.
    firePropertyChange( "STATUS", Message.NONE );
    firePropertyChange( "COMMIT", "ENABLE" );
    
    if (multiSelection) {
      if (multiSelectionResult == 2)
        return false;
      else if (multiSelectionResult == 1)
        return true;
    }

    // Each panel is committed in turn. An exception is shown to the user and the loop moves on to
    // the next panel, and cleanUp always runs. committed is set to true even if a panel threw.
    for( int i = 0; i < getControlCount(); i++ ) {
      Control control = getControl( i );
      try {
        control.commit();
      } catch( Throwable e ) {
        DesignerMessages.showError( e );
      } finally {
        control.cleanUp();
      }
    }
    committed = true;
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean rollback() {
    super.rollback();
    // Lets showEditorDialog skip the refresh and undo step and return false after a cancel.
    committed = false;
    return true;
  }

  /**
   * Forces the icons for the properties dialog to load.
   */
  public static final void initIcons() {
    // Reading a static field of DialogIcons triggers that class's initialization if it has not
    // already happened.
    ImageIcon icon = DialogIcons.bar2DIcon;
  }
}
