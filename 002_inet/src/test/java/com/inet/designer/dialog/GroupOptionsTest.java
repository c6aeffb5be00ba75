/*
 * Checks that a GroupOptions built for a group with a direction formula writes a null formula
 * through to the group on save. Opening the engine, building the options, clearing the formula,
 * saving and reading it back all run in one event-thread task.
 */
package com.inet.designer.dialog;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.report.Engine;
import com.inet.report.Group;

/**
 * Group dialog: a sort direction formula that the user removes is removed from the group.
 */
public class GroupOptionsTest
{
    @Test
    void removedDirectionFormulaIsSaved() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Group group = engine.addGroup( engine.getDatabaseTables().getDatasource( 0 ).createTableSource( "Orders" ).addColumn( "Customer", 11 ) );
        group.setGroupDirectionFormula( engine.getFields().addFormulaField( "direction", "crDescendingOrder", 0 ) );
        Object saved = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            // The group carries its formula before GroupOptions is built, so the options start
            // from a set formula and the null set on the next line is a real change.
            GroupOptions options = new GroupOptions( group, 0 );
            options.setGroupDirectionFormula( null );
            options.save();
            return group.getGroupDirectionFormula();
        } );
        assertNull( saved );
    }
}
