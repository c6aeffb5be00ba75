package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Line;

/**
 * A line width typed into the Properties of a line and taken with OK at once, without leaving the spinner, is stored.
 */
public class PropertyFieldsPanelTest
{
    @Test
    void typedWidthIsStoredOnOk() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Line line = engine.getArea( 2 ).getSection( 0 ).addHorizontalLine( 100, 100, 3000 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        SwingUtilities.invokeLater( () -> DesignerApp.applyToElements( new Element[] { line }, null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        RunningDesigner.onEdt( () -> {
            // the width's spinner follows the style's label and spinner
            JSpinner width = (JSpinner)RunningDesigner.find( dialog, LinePropertiesPanel.class, null ).getComponent( 3 );
            ( (JSpinner.DefaultEditor)width.getEditor() ).getTextField().setText( "60" );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        assertEquals( 60, line.getLineWidth() );
    }
}
