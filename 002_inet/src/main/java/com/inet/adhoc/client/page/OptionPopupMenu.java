package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.GroupingField.IntervalType;
import com.inet.adhoc.base.model.GroupingField.SortOrder;
import com.inet.adhoc.base.model.GroupingField.TimePeriod;
import com.inet.adhoc.client.ClientIcons;
import com.inet.guilib.GUIUtilities;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A popup menu depending on the usage. A popup for selecting the sort order of the currently selected
 * grouping field or a popup for the time interval selection.
 * 
 */
public class OptionPopupMenu extends JPopupMenu
{
    public static final Icon selectedIcon;

    public static final Icon emptyIcon;

    /**
     * One popup is shared by all callers; each create call clears and refills it, so a previously
     * returned reference shows the newest contents.
     */
    private static OptionPopupMenu instance;

    /**
     * Icons are loaded once for the class and reused by every menu item through recalculateIcon.
     */
    static
    {
        selectedIcon = ClientIcons.loadIcon( "Selected.png" );
        emptyIcon = ClientIcons.loadIcon( "empty.png" );
    }

    private OptionPopupMenu()
    {
        super();
    }

    /**
     * Returns the shared {@link OptionPopupMenu} filled for interacting with the sort order of a grouping
     * field.
     * 
     * @param listener the {@link ActionListener} which interacts with the user selection
     * @param order the current {@link SortOrder}
     * @param inTimeInterval true if the original sort order is offered too, otherwise false
     * @return the shared {@link OptionPopupMenu}
     */
    public static OptionPopupMenu create( ActionListener listener, SortOrder order, boolean inTimeInterval )
    {
        return show( listener, order, null, null, -1, inTimeInterval );
    }

    /**
     * Returns the shared {@link OptionPopupMenu} filled for the time interval selection of date/time fields.
     * 
     * @param listener the {@link ActionListener} which interacts with the user selection
     * @param timePeriod the current {@link TimePeriod}
     * @param fieldType the current {@link IntervalType}
     * @param dbType the type of the field; for the value 10 only periods from Second on are offered.
     * @return the shared {@link OptionPopupMenu}
     */
    public static OptionPopupMenu create( ActionListener listener, TimePeriod timePeriod,
            IntervalType fieldType, int dbType )
    {
        return show( listener, null, timePeriod, fieldType, dbType, true );
    }

    private static OptionPopupMenu show( ActionListener listener, SortOrder order, TimePeriod timePeriod,
            IntervalType fieldType, int dbType, boolean inTimeInterval )
    {

        // Lazily created and never reset, so the escape handler is registered only once.
        if ( instance == null )
        {
            instance = new OptionPopupMenu();
            GUIUtilities.hideOnEscape( instance );
        }

        instance.populate( listener, order, timePeriod, fieldType, dbType, inTimeInterval );
        return instance;
    }

    //////////////////// Private methods ////////////////////

    private void populate( ActionListener listener, SortOrder order, TimePeriod timePeriod,
            IntervalType fieldType, int dbType, boolean inTimeInterval )
    {
        // Clears items from the previous use of the shared instance before refilling.
        removeAll();

        if ( order != null )
        {
            // The ButtonGroup only groups items for this fill; selection is shown through the icon
            // from recalculateIcon, not through a selected state.
            ButtonGroup group = new ButtonGroup();
            for ( SortOrder sortOrder : SortOrder.values() )
            {
                // Original is offered only when inTimeInterval is true.
                if ( !inTimeInterval && sortOrder == SortOrder.Original )
                {
                    continue;
                }
                JMenuItem item = new JMenuItem( Messages.getMessage( sortOrder.getKey() ) );
                item.addActionListener( listener );
                // Listeners read the chosen enum back from the "KEY_VALUE" client property, so all
                // three loops use the same key with different enum types.
                item.putClientProperty( "KEY_VALUE", sortOrder );
                group.add( item );
                recalculateIcon( item, order == sortOrder );
                add( item );
            }
        }
        else if ( timePeriod != null && fieldType != null )
        {
            ButtonGroup group0 = new ButtonGroup();
            for ( TimePeriod tp : TimePeriod.values() )
            {
                // Relies on the declaration order of TimePeriod: for dbType 10 every constant
                // declared before Second is hidden.
                if ( dbType == 10 && tp.ordinal() < TimePeriod.Second.ordinal() )
                {
                    continue;
                }

                JMenuItem item = new JMenuItem( Messages.getMessage( tp.getKey() ) );
                item.addActionListener( listener );
                item.putClientProperty( "KEY_VALUE", tp );
                group0.add( item );
                recalculateIcon( item, timePeriod == tp );
                add( item );
            }
            addSeparator();
            ButtonGroup group1 = new ButtonGroup();
            for ( IntervalType ft : IntervalType.values() )
            {
                JMenuItem item = new JMenuItem( Messages.getMessage( ft.getKey() ) );
                item.addActionListener( listener );
                item.putClientProperty( "KEY_VALUE", ft );
                group1.add( item );
                recalculateIcon( item, fieldType == ft );
                add( item );
            }
        }
    }

    public static void recalculateIcon( JMenuItem item, boolean selected )
    {
        item.setIcon( selected ? selectedIcon : emptyIcon );
        // The unselected items get emptyIcon instead of no icon, so all texts stay aligned at the
        // same offset.
        item.setIconTextGap( 1 );
    }

}
