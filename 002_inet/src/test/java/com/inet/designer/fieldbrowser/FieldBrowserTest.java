package com.inet.designer.fieldbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.PromptField;

/**
 * The field browser of the designer window lists the fields of the report in the active editor, each kind under its
 * own folder, and follows the fields that are added while the report is open.
 */
public class FieldBrowserTest
{
    private static final int FORMULA_FIELDS = 5002;

    private static final int PARAMETER_FIELDS = 5004;

    @Test
    void listsTheFieldsOfTheOpenReport() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        FormulaField total = engine.getFields().addFormulaField( "total", "1 + 2", 0 );
        PromptField year = engine.getFields().addPromptField( "year", "Which year?", 6 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        assertEquals( Arrays.asList( total ), RunningDesigner.onEdt( () -> listedFields( FORMULA_FIELDS ) ) );
        assertEquals( Arrays.asList( year ), RunningDesigner.onEdt( () -> listedFields( PARAMETER_FIELDS ) ) );

        FormulaField net = engine.getFields().addFormulaField( "net", "{@total} * 2", 0 );
        assertEquals( Arrays.asList( net, total ), RunningDesigner.onEdt( () -> listedFields( FORMULA_FIELDS ) ) );
    }

    /**
     * Returns the fields in a folder of the field browser in the designer window.
     */
    private static List<Field> listedFields( int folderKind )
    {
        FieldBrowser tree = find( DesignerApp.getFieldBrowser() );
        List<Field> fields = new ArrayList<>();
        Enumeration<TreeNode> nodes = ( (FieldTreeNode)tree.getModel().getRoot() ).depthFirstEnumeration();
        while( nodes.hasMoreElements() )
        {
            FieldTreeNode node = (FieldTreeNode)nodes.nextElement();
            if( node.getField() != null && ( (FieldTreeNode)node.getParent() ).getKind() == folderKind )
            {
                fields.add( node.getField() );
            }
        }
        return fields;
    }

    private static FieldBrowser find( Container container )
    {
        for( Component child : container.getComponents() )
        {
            FieldBrowser found = child instanceof FieldBrowser ? (FieldBrowser)child
                            : child instanceof Container ? find( (Container)child ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
