/*
 * Opens the formula editor through the SQL dialog of a report with one table, adds a user function
 * to the engine while the editor is open and shows it in the navigator. The test selects the SQL
 * item and comes back, changing the function's text in between, then asks the editor context
 * whether the item is modified. All steps run in one event-thread task so each tree selection sees
 * the effect of the one before; the dialog is closed in finally.
 */
package com.inet.designer.dialog.formulaeditor2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.formulaeditor2.navigator.FormulaItemNode;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorTree;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.formula.userfunctions.UserFunction;

/**
 * The formula editor counts a user function made while it is open as changed once its text differs from the text
 * shown first, also after another item was shown in between.
 */
public class EditorContextTest
{
    @Test
    void countsAChangedNewFunctionAsModified() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Customers" ).addColumn( "City", 11 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        SwingUtilities.invokeLater( () -> DesignerApp.dataModel.openSQLDialog( null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        try
        {
            boolean modified = RunningDesigner.onEdt( () -> {
                NavigatorTree tree = RunningDesigner.find( dialog, NavigatorTree.class, null );
                // The node selected when the editor opens is the SQL expression item; it is kept
                // so the test can select away from the function and return.
                EditorItem sql = ( (FormulaItemNode)tree.getSelectedNode() ).getFormula();
                UserFunction function = engine.getFields().addFunction( "twice", "Function twice (x)\n  x * 2", 0 );
                UserFunctionItem item = new UserFunctionItem( function );
                // The function was added after the editor opened, so the tree has no node for it
                // until getOrCreateItem makes one; selectItem alone would have nothing to select.
                tree.getOrCreateItem( item );
                tree.selectItem( item );
                tree.selectItem( sql );
                // Changed while the SQL item is shown, so the function was first shown as "x * 2"
                // and is shown again as "x * 3"; the context must compare against the first text.
                function.setFormula( "Function twice (x)\n  x * 3" );
                tree.selectItem( item );
                return RunningDesigner.find( dialog, EditorContext.class, null ).isModified();
            } );
            assertTrue( modified );
        }
        finally
        {
            RunningDesigner.closeDialogs();
        }
    }
}
