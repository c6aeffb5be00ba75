/*
 * Turns a checker warning into a Swing action that opens the place in the designer where the
 * problem can be handled, such as a properties panel, a formula or field dialog, the database
 * wizard or a subreport tab. createDetailAction first checks the triggering rule for subreport
 * linking and formulas printing arrays, then checks the class of the warning's source. Every
 * action shares ActionBase's label format and arrow icon, and any case not covered yields a
 * disabled action that does nothing.
 */
package com.inet.designer.checker;

import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.editor.TextElementEditor;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldState;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.problemfinder.ProblemFinderWarning;
import com.inet.problemfinder.rules.RuleFormulaPrintsArray;
import com.inet.problemfinder.rules.RuleSubreportLinking;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.GroupField;
import com.inet.report.PromptField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.Section;
import com.inet.report.SummaryField;
import com.inet.report.Text;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class WarningActions
{

  public static DisabledAction createDisabledAction()
  {
    return new DisabledAction();
  }

  public static Action createSubreportAction( Engine engine )
  {
    return new SubreportAction( engine );
  }

  /**
   * The order of checks decides which action wins: rule-specific cases come first, then the source
   * class, and any branch that returns nothing falls through to the disabled action at the end.
   */
  public static Action createDetailAction( final ProblemFinderWarning warning )
  {
    final Object source = warning.getSource();
    if( warning.getTriggeringRule() instanceof RuleSubreportLinking )
    {
      return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.SubreportLinking" ) )
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          // Opens the properties editor for the source element directly on the subreport links
          // panel.
          DesignerApp.applyToElements( new Element[]{ (Element)source }, PropertiesEditorInit.subreportLinksPanel );
        }
      };
    }
    // A source that is neither a FieldElement holding a formula nor a Text continues to the
    // generic source checks below.
    if( warning.getTriggeringRule() instanceof RuleFormulaPrintsArray )
    {
      if( source instanceof FieldElement )
      {
        Field field = ((FieldElement)source).getField();
        if( field instanceof FormulaField )
        {
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.formula" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openUserFormulaDialog( (FormulaField)field );
            }
          };
        }
      }
      if( source instanceof Text )
      {
        return new ActionBase( Messages.getMessage( "FieldsBrowserTree.goto" ) )
        {
          @Override
          public void actionPerformed( ActionEvent e )
          {

            // Selects the text element's editor in the active report editor and, for a text
            // editor, puts it straight into editing mode.
            com.inet.designer.editor.DesignElement element = DesignerApp.findEditorFor( (Text)source );
            if( element != null )
            {
              ActiveViews.getActiveReportEditor( false ).getPage().selectEditors( element );
            }
            if( element instanceof TextElementEditor )
            {
              ((TextElementEditor)element).startEditing();
            }
          }
        };
      }

    }

    if( source instanceof Element )
    {
      return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.Element" ) )
      {
        @Override
        public void actionPerformed( ActionEvent e )
        {
          DesignerApp.applyToElements( new Element[]{ (Element)source }, PropertiesEditorInit.generalPanel );
        }
      };
    }
    else if( source instanceof Section )
    {
      // sections have no detail action
    }
    else if( source instanceof Field )
    {
      // Each case returns, so there is no fall-through between cases; field types not listed end
      // up with the disabled action.
      switch( ((Field)source).getType() )
      {
        case 11: //Summary Field
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.sum" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openSumDialog( (SummaryField)source );
            }
          };
        case 12: // Group Field
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.group" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openGroupDialog( ((GroupField)source).getGroup() );
            }
          };
        case 13: // Formula Field
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.formula" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              FormulaField field = (FormulaField)source;
              switch( field.getFormulaType() )
              {
                case 0:
                  DesignerApp.dataModel.openUserFormulaDialog( field );
                  break;
                case 1:
                  DesignerApp.dataModel.openRecordSelectionFormulaDialog( field );
                  break;
                case 2:
                  DesignerApp.dataModel.openGroupSelectionFormulaDialog( field );
                  break;
                case 3:
                  // The formula's state is captured before the dialog opens and compared after the
                  // call returns, so an undo step is recorded only when the formula actually
                  // changed.
                  FormulaFieldState state = new FormulaFieldState( field );
                  if( field.getElementOfPropertyFormula() instanceof Element )
                  {
                    DesignerApp.dataModel.openPropertyFormulaDialog( field, PropertyConstants.expectedReturnValueForName(
                        field.getName() ), field.getElementOfPropertyFormula(), null, "", false );
                  }
                  else
                  {
                    DesignerApp.dataModel.openPropertyFormulaDialog( field, PropertyConstants.expectedReturnValueForName(
                        field.getName() ), null, null, "", false );
                  }
                  if( !state.matches( field ) )
                  {
                    showMessage( Messages.getMessage( "DField.Change_Formula" ) );
                  }
                  break;
              }
            }
          };
        case 16: // Parameter
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.prompt" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openParameterDialog( (PromptField)source );
            }
          };
        case 17: // SQL
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.formula" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openSQLDialog( (SQLField)source );
            }
          };
      }
    }
    else if( source instanceof ProblemFinderWarning.Sources )
    {

      // DATABASE and DATATABLE share the database wizard action; any other constant except FACTURX
      // gets the disabled action.
      switch( (ProblemFinderWarning.Sources)source )
      {
        case DATABASE:
        case DATATABLE:
          return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.unlinkedTables" ) )
          {
            @Override
            public void actionPerformed( ActionEvent e )
            {
              DesignerApp.dataModel.openVisualDatabaseWizardDialog();
            }
          };
        case FACTURX:
          // Factur-X warnings at INFO level get no action.
          if( warning.getWarningType() != ProblemFinderWarning.Type.INFO )
          {
            return new ActionBase( Messages.getMessage( "ReportChecker.ShowDetail.facturx" ) )
            {
              @Override
              public void actionPerformed( ActionEvent e )
              {
                // The dialog hint comes from the warning text. For example, "BT-12 x" gives "BT-12
                // " with a trailing space, "'Seller' missing" gives "Seller", and text with
                // neither form passes null.
                String message = warning.toString();
                String toolTip = null;
                int btIdx = message.indexOf( "BT-" );
                if( btIdx > -1 )
                {
                  //The BT Nummer
                  Pattern btPattern = Pattern.compile( "(BT-[\\w]*)" );
                  Matcher btMatcher = btPattern.matcher( message );
                  if( btMatcher.find() )
                  {
                    toolTip = btMatcher.group( 1 ) + " ";
                  }
                }
                else
                {
                  // otherwise take the text between the first pair of quotes
                  int startIndex = message.indexOf( '\'' );
                  if( startIndex >= 0 )
                  {
                    startIndex++;
                    int endIndex = message.indexOf( '\'', startIndex );
                    if( endIndex >= 0 )
                    {
                      toolTip = message.substring( startIndex, endIndex );
                    }
                  }
                }
                DesignerApp.dataModel.openFacturMappingDialog( toolTip );
              }
            };
          }

      }
    }

    return new DisabledAction();
  }

  /**
   * Records the message as an undo step on the active editor; with no active editor, nothing
   * happens.
   */
  private static void showMessage( String message )
  {
    ReportEditor active = DesignerFrame.instance.getModel().getActiveEditor();

    if( active != null )
    {
      active.addUndoStep( message, true );
    }
  }

  /**
   * Wraps the given name in the shared detail label and attaches the arrow icon; subclasses supply
   * actionPerformed.
   */
  private static abstract class ActionBase extends AbstractAction
  {
    public ActionBase( String name )
    {
      super( Messages.getMsg( "ReportChecker.ShowDetail.Base", name ), DesignerIcons.getIcon( "arrow_right_16.png" ) );
    }
  }

  /**
   * Disabled action that does nothing.
   */
  static class DisabledAction extends ActionBase
  {
    public DisabledAction()
    {
      this( Messages.getMessage( "ReportChecker.AutoFix.detail.disabled" ) );
    }

    /**
     * The action is disabled at construction, so the UI cannot fire it even though its handler is
     * empty.
     */
    public DisabledAction( String name )
    {
      super( name );
      setEnabled( false );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
    }
  }

  /**
   * Opens the given subreport engine in a new tab of the current document, using its display
   * title, and then notifies the data model; a ReportException is only logged.
   */
  private static class SubreportAction extends ActionBase
  {
    private Engine engine;

    public SubreportAction( Engine engine )
    {
      super( Messages.getMessage( "ReportChecker.ShowDetail.Subreport" ) );
      this.engine = engine;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
      try
      {
        ((EditorComponent)DesignerFrame.getCurrentDocument()).addEngineTab( this.engine,
            DesignerUtils.getReportDisplayTitle( this.engine ) );
        DesignerApp.dataModel.openedSubreport( engine );
      }
      catch( ReportException ex )
      {
        DesignerLog.logError( ex );
      }
    }
  }
}
