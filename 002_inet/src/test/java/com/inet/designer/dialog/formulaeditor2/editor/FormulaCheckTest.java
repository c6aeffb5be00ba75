package com.inet.designer.dialog.formulaeditor2.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.RDC;
import com.inet.report.Validity;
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
            return editor.getTextPane().getFormulaStructure();
        } );
        assertEquals( Validity.States.VALID, validity.getState() );
        assertEquals( total.getValueType(), editor.getContext().getResultCode() );
        assertEquals( "1 + 2", RunningDesigner.onEdt( () -> editor.getTextPane().getText() ) );

        AtomicReference<FormulaValidity> checked = new AtomicReference<>();
        RunningDesigner.onEdt( () -> {
            editor.getTextPane().applyEdit( new EditorListeners.EditorChangeEvent()
            {
                @Override
                public void onValidityChanged()
                {
                    checked.set( editor.getTextPane().getFormulaStructure() );
                }
            } );
            editor.getTextPane().setText( "{?year} * 2" );
            return null;
        } );
        long end = System.currentTimeMillis() + 5000;
        while( checked.get() == null && System.currentTimeMillis() < end )
        {
            Thread.sleep( 50 );
        }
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

        function.setFormula( "x * 2" );
        validity = show( new UserFunctionItem( function ) );
        assertEquals( Validity.States.DEPENDING_ERROR, validity.getState() );
        assertEquals( "twice", validity.getHint() );

        function.setFormula( "Function twice (x)\n  x * 2" );
        assertEquals( Validity.States.VALID, show( new UserFunctionItem( function ) ).getState() );
    }

    private FormulaValidity show( UserFunctionItem item ) throws Exception
    {
        return RunningDesigner.onEdt( () -> {
            editor.getTextPane().setFormula( item );
            return editor.getTextPane().getFormulaStructure();
        } );
    }
}
