package com.inet.designer.dialog.formulaeditor2.formulastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.report.Engine;
import com.inet.report.RDC;

/**
 * The formula structure tells the cursor position of the formula in the current editor, as the editor stored it.
 */
public class FormulaStructureTest
{
    @Test
    void givesTheCursorPositionOfTheEditor() throws Exception
    {
        TestSetup.init();
        Engine engine = RDC.createEmptyEngine( "java" );
        FormulaFieldItem total = new FormulaFieldItem( engine.getFields().addFormulaField( "total", "1 + 2", 0 ) );
        total.setLocation( 4, 1 );
        FormulaStructure structure = new FormulaStructure( FormulaConstants.loadFormulaTree(), engine );
        structure.setEditor( total );
        assertEquals( 4, structure.getCursorPosition() );
    }
}
