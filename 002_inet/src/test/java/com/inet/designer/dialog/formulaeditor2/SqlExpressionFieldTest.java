package com.inet.designer.dialog.formulaeditor2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.SQLField;

/**
 * New in the SQL expression fields of the Fields tab, on a report that reads a table, opens the formula editor on a new
 * SQL expression field, which OK keeps in the report.
 */
public class SqlExpressionFieldTest
{
    @Test
    void makesAnSqlExpressionOnAReportWithATable() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        // The expression typed below refers to a column of this table.
        engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Customers" ).addColumn( "City", 11 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // as the New of the field browser's SQL expression fields
        SwingUtilities.invokeLater( () -> DesignerApp.dataModel.openSQLDialog( null ) );
        JDialog editor = RunningDesigner.dialog( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        RunningDesigner.onEdt( () -> {
            RunningDesigner.find( editor, FormulaEditorPane.class, null ).setText( "\"Customers\".\"City\"" );
            return null;
        } );
        // the editor takes the text 600 ms after the last key
        Thread.sleep( 1000 );
        RunningDesigner.onEdt( () -> {
            // The editor's default button is OK, which must add the new field to the report.
            editor.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // Exactly one field, so OK adds the new field only once.
        assertEquals( 1, engine.getFields().getSQLExpressionFieldsCount() );
        assertEquals( "\"Customers\".\"City\"", engine.getFields().getSQLExpressionField( 0 ).getSQLExpression() );
    }

    /**
     * A field whose expression is not set yet takes the text of the editor at once.
     */
    @Test
    void setsTheExpressionOfAFieldThatHasNone() throws Exception
    {
        TestSetup.init();
        // A null expression is the case of a field whose expression is not set yet.
        SQLField field = RDC.createEmptyEngine( "java" ).getFields().addSQLField( "city", null );
        SQLFieldItem item = new SQLFieldItem( field, null );
        // Read back at once, without the editor pane and its delay after the last key.
        item.setFormula( "\"Customers\".\"City\"" );
        assertEquals( "\"Customers\".\"City\"", item.getFormula() );
    }
}
