package com.inet.designer.dialog.formulaeditor2.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.RDC;
import com.inet.report.TableSource;
import com.inet.report.Validity;
import com.inet.report.formula.FormulaException;
import com.inet.report.formula.userfunctions.UserFunction;

/**
 * The formula editor checks the formula of the item it shows, and again after each edit, and reports the result with
 * the place of an error.
 */
public class FormulaCheckTest
{
    private Engine engine;

    private FormulaEditor editor;

    @BeforeEach
    void createEditor() throws Exception
    {
        TestSetup.init();
        engine = RDC.createEmptyEngine( "java" );
        // The formula typed in the first test refers to this prompt field.
        engine.getFields().addPromptField( "year", "Which year?", 6 );
        editor = RunningDesigner.onEdt( () -> {
            FormulaStructure structure = new FormulaStructure( FormulaConstants.loadFormulaTree(), engine );
            return new FormulaEditor( engine, new EditorListeners( engine, structure ), null, null );
        } );
    }

    @Test
    void checksTheFormulaShownAndTyped() throws Exception
    {
        FormulaField total = engine.getFields().addFormulaField( "total", "1 + 2", 0 );
        FormulaValidity validity = RunningDesigner.onEdt( () -> {
            editor.getTextPane().setFormula( new FormulaFieldItem( total ) );
            return editor.getTextPane().getValidity();
        } );
        assertEquals( Validity.States.VALID, validity.getState() );
        // Result code 6 is also what check returns for the arithmetic formula of the syntax test.
        assertEquals( 6, editor.getContext().getResultCode() );
        assertEquals( "1 + 2", RunningDesigner.onEdt( () -> editor.getTextPane().getText() ) );

        AtomicReference<FormulaValidity> checked = new AtomicReference<>();
        RunningDesigner.onEdt( () -> {
            // Added before the text is set so the change of validity from the later check is not
            // missed.
            editor.getTextPane().addEditorListener( new EditorListeners.EditorChangeEvent()
            {
                @Override
                public void onValidityChanged()
                {
                    checked.set( editor.getTextPane().getValidity() );
                }
            } );
            editor.getTextPane().setText( "{?year} * 2" );
            return null;
        } );
        // The check after typing comes later; this polls up to 5 s for the listener to receive it.
        long end = System.currentTimeMillis() + 5000;
        while( checked.get() == null && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
        // Typing writes the text back into the shown formula field.
        assertEquals( "{?year} * 2", total.getFormula() );
        assertEquals( Validity.States.VALID, checked.get().getState() );
    }

    /**
     * An error in the checked text is reported with its line, offset and length; an error without a place in the text
     * is reported as an error of a formula that the checked one depends on.
     */
    @Test
    void reportsTheErrorsOfTheCheck() throws Exception
    {
        String text = "// doubles\nFunction twice x\n  x * 2";
        UserFunction function = engine.getFields().addFunction( "twice", text, 0 );
        FormulaValidity validity = show( new UserFunctionItem( function ) );
        assertEquals( Validity.States.ERROR, validity.getState() );
        assertEquals( 2, validity.getLine() );
        assertEquals( text.indexOf( "Function" ), validity.getStartIndex() );
        assertEquals( "Function twice x".length(), validity.getLength() );
        assertNull( validity.getHint() );

        // Without a declaration the error has no place in the text; it counts as a depending error
        // with the function name as hint.
        function.setFormula( "x * 2" );
        validity = show( new UserFunctionItem( function ) );
        assertEquals( Validity.States.DEPENDING_ERROR, validity.getState() );
        assertEquals( "twice", validity.getHint() );

        function.setFormula( "Function twice (x)\n  x * 2" );
        assertEquals( Validity.States.VALID, show( new UserFunctionItem( function ) ).getState() );
    }

    /**
     * The check reads the formula: text that is not well formed is an error at its place; the type of the result
     * follows from literals, operators, comparisons, boolean operators and the types of the referenced fields; a
     * selection formula that compares is boolean; what the check can not type is a warning.
     */
    @Test
    void readsTheSyntaxAndTypeOfTheFormula() throws Exception
    {
        TableSource orders = engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" );
        orders.addColumn( "Amount", 6 );
        orders.addColumn( "OrderDate", 9 );
        FormulaFieldItem total = new FormulaFieldItem( engine.getFields().addFormulaField( "total", "", 0 ) );
        total.getFormulaField().setFormula( "1 + 2 * 3 +" );
        FormulaValidity validity = show( total );
        assertEquals( Validity.States.ERROR, validity.getState() );
        // "1 + 2 * 3 +" has 11 characters; the trailing "+" at index 10, one character long, is
        // the error's place.
        assertEquals( 10, validity.getStartIndex() );
        assertEquals( 1, validity.getLength() );

        assertEquals( 6, total.check( "-(1 + 2) * 3 mod 2", engine ) );
        assertEquals( 11, total.check( "\"Sum: \" & {Orders.Amount}", engine ) );
        assertEquals( 9, total.check( "{Orders.OrderDate} + 7", engine ) );
        // Comparisons joined by and, not and or give 8, the same code the comparing selection
        // formula gets below.
        assertEquals( 8, total.check( "{Orders.Amount} >= 10 and not ({Orders.OrderDate} = #2024-01-31#) or false", engine ) );
        // The if/then/else with string branches gives 11, the same code as the string
        // concatenation above.
        assertEquals( 11, total.check( "if {Orders.Amount} > 10 then \"big\" else \"small\"", engine ) );
        // A string times a number and a column the table lacks both fail with a positive error
        // code.
        assertTrue( assertThrows( FormulaException.class, () -> total.check( "\"a\" * 2", engine ) ).getErrorCode() > 0 );
        assertTrue( assertThrows( FormulaException.class, () -> total.check( "{Orders.Price}", engine ) ).getErrorCode() > 0 );
        // A negative error code marks what the check could not type, the warning of the doc
        // comment.
        assertTrue( assertThrows( FormulaException.class, () -> total.check( "Round({Orders.Amount})", engine ) ).getErrorCode() < 0 );

        engine.setSF( "{Orders.Amount} > 10" );
        assertEquals( Validity.States.VALID, show( new FormulaFieldItem( engine.getSFField() ) ).getState() );
        assertEquals( 8, editor.getContext().getResultCode() );
    }

    /**
     * An error in the formula of a property formula field that has no name is reported as an error of the check.
     */
    @Test
    void reportsTheErrorOfAPropertyFormulaWithoutName() throws Exception
    {
        // A property formula field without a name; its broken text must still raise a
        // FormulaException.
        FormulaFieldItem property = new FormulaFieldItem( engine.getFields().addFormulaField( null, "", 3 ) );
        assertThrows( FormulaException.class, () -> property.check( "1 +", engine ) );
    }

    private FormulaValidity show( EditorItem item ) throws Exception
    {
        return RunningDesigner.onEdt( () -> {
            // Showing an item checks it, so its validity can be read directly after.
            editor.getTextPane().setFormula( item );
            return editor.getTextPane().getValidity();
        } );
    }
}
