package com.inet.designer.chart.axis.gui;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.chart.axis.model.NumberAxisElement;
import com.inet.report.Engine;
import com.inet.report.FormulaField;

/**
 * The number axis page of the chart dialog, loaded with an axis whose division count is a formula and then with an
 * axis without formulas, makes an axis without formulas.
 */
public class NumericAxisPanelTest
{
    @Test
    void forgetsTheFormulaOfTheAxisLoadedBefore() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        FormulaField divisions = engine.getFields().addFormulaField( "divisions", "5", 3 );
        NumberAxisElement created = RunningDesigner.onEdt( () -> {
            // The report holding the formula is opened before the panel is built.
            DesignerApp.openEngine( engine, true );
            NumericAxisPanel panel = new NumericAxisPanel( "axis" );
            NumberAxisElement withFormula = new NumberAxisElement();
            withFormula.setFromFormula( divisions );
            panel.loadElement( withFormula );
            // Loading an axis without formulas must drop the formula kept from the axis loaded
            // before; otherwise createModel carries it over.
            panel.loadElement( new NumberAxisElement() );
            return (NumberAxisElement)panel.createModel();
        } );
        assertNull( created.getFromFormula() );
    }
}
