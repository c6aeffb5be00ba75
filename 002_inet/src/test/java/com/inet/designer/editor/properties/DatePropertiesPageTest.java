/*
 * Exercises DatePropertiesPage on its own, without a dialog. Two field elements of one Date column
 * get date orders 1 and 2. The page is loaded twice, then committed with no edits, and both orders
 * must come out unchanged.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Section;

/**
 * The Date page, loaded with one field and then with two fields of differing date order, keeps both orders on a commit
 * with nothing changed.
 */
public class DatePropertiesPageTest
{
    @Test
    void keepsDifferingOrders() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Section section = engine.getArea( 2 ).getSection( 0 );
        DatabaseField date = engine.getDatabaseTables().createDatasource( "" ).createTableSource( "Orders" ).addColumn( "Date", 9 );
        FieldElement first = section.addFieldElement( date, 100, 100, 2000, 300 );
        first.setDateOrder( 1 );
        FieldElement second = section.addFieldElement( date, 100, 500, 2000, 300 );
        second.setDateOrder( 2 );
        RunningDesigner.onEdt( () -> {
            DatePropertiesPage page = new DatePropertiesPage();
            // Loading a single element first means that a value kept from that load must not end
            // up written to both elements on commit.
            page.loadSelection( () -> new Object[] { first } );
            page.loadSelection( () -> new Object[] { first, second } );
            // Commit without edits; each element must keep the order it had.
            page.commit();
            return null;
        } );
        assertArrayEquals( new int[] { 1, 2 }, new int[] { first.getDateOrder(), second.getDateOrder() } );
    }
}
