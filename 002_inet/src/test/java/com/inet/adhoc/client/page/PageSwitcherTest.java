/*
 * Tests PageSwitcher through its first child, a combo box that lists pages below headers for their
 * groups. Each page is a stub with a label as content and a fixed group. The first test checks
 * that adding a longer page widens the combo box and that selectIndex fires exactly one SELECTED
 * event for that page. The second inserts pages straight into the combo box and checks where they
 * land and that each is added once.
 */
package com.inet.adhoc.client.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The switcher's combo box of grouped pages follows the pages and the selection of its model.
 */
public class PageSwitcherTest
{
    /**
     * Stub page: activate does nothing, so selecting it changes nothing outside the combo box.
     */
    private static PageSwitcher.Page page( String text, String group )
    {
        return new PageSwitcher.Page()
        {
            private final JLabel content = new JLabel( text );

            public String getText()
            {
                return text;
            }

            public JComponent getContent()
            {
                return content;
            }

            public void activate()
            {
            }

            public String getGroup()
            {
                return group;
            }
        };
    }

    @Test
    void theComboBoxShowsAddedPagesAndTheSelectedPage() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            PageSwitcher switcher = new PageSwitcher();
            switcher.addPage( page( "One", "Repositories" ) );
            switcher.addPage( page( "Two", "Repositories" ) );
            JComboBox<?> selector = (JComboBox<?>)switcher.getComponent( 0 );
            // The width is taken before the longer page is added, so the growth can be compared.
            int width = selector.getPreferredSize().width;
            List<Object> selected = new ArrayList<>();
            // The listener is added after the first two pages, so only selections made from here
            // on are recorded.
            selector.addItemListener( e -> {
                if( e.getStateChange() == ItemEvent.SELECTED )
                {
                    selected.add( e.getItem() );
                }
            } );

            PageSwitcher.Page longer = page( "A page with a much longer name", "Repositories" );
            switcher.addPage( longer );
            assertTrue( selector.getPreferredSize().width > width );
            // Index 3 counts the group header: header at 0, One at 1, Two at 2, the longer page at
            // 3.
            switcher.selectIndex( 3, false );
            assertEquals( List.of( longer ), selected );
        } );
    }

    @Test
    void insertAddsThePageOnce() throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            PageSwitcher switcher = new PageSwitcher();
            switcher.addPage( page( "One", "Repositories" ) );
            switcher.addPage( page( "Three", "Repositories" ) );
            switcher.addPage( page( "Four", "Other" ) );
            @SuppressWarnings( "unchecked" )
            JComboBox<Object> selector = (JComboBox<Object>)switcher.getComponent( 0 );
            PageSwitcher.Page two = page( "Two", "Repositories" );
            PageSwitcher.Page first = page( "First", "Repositories" );
            // Before the inserts the items are header Repositories, One, Three, header Other,
            // Four, so index 2 puts Two just before Three.
            selector.insertItemAt( two, 2 );
            // at the index of a group's header the page becomes the group's first page
            selector.insertItemAt( first, 0 );
            // Five pages and two headers make 7 items, so each inserted page appears once;
            // inserting First at the header's index pushes Two from 2 to 3.
            assertEquals( 7, selector.getItemCount() );
            assertEquals( first, selector.getItemAt( 1 ) );
            assertEquals( two, selector.getItemAt( 3 ) );
        } );
    }
}
