/*
 * Builds a Swing submenu whose items are rebuilt from an ActionGroup each time the menu is
 * selected. The inner listener clears the menu and calls prepare on the group, so exclusive
 * actions share one ButtonGroup. It then adds a separator for each SeparatorAction, recurses into
 * nested groups, and uses checkbox items for ToggleAction entries and plain items for everything
 * else.
 */
package com.inet.designer.actions;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Creates a submenu from a ActionGroup.
 */
public class ActionGroupMenu extends JMenu {

  private ActionGroup group;

  private MenuListener listener = new PopulateListener();

  /**
   * Create a menu of a group.
   *
   * @param group the group to create the menu from.
   */
  public ActionGroupMenu( ActionGroup group ) {
    // Registering before the group field is set is fine, since the listener only reads the group
    // when the menu is selected.
    addMenuListener( listener );
    this.group = group;
    setAction( group.getBaseAction() );
  }

  @Override
  public void addMenuListener( MenuListener l ) {
    super.addMenuListener( l );
    if( l != listener ) {
      super.removeMenuListener( listener );
      // Removing and re-adding keeps the populate listener as the most recently registered entry
      // whenever another listener is added.
      super.addMenuListener( listener ); //we register the listener as last entry.
    }
  }

  /**
   * Listener that populates the menu from a group.
   */
  class PopulateListener implements MenuListener {

    @Override
    public void menuCanceled( MenuEvent e ) {
    }

    @Override
    public void menuDeselected( MenuEvent e ) {
    }

    @Override
    public void menuSelected( MenuEvent e ) {
      // Clearing first stops items from piling up across openings and picks up any changes made to
      // the group since the last opening.
      removeAll();

      addGroup( group );
    }

    protected void addGroup( ActionGroup group ) {
      group.prepare();
      if( group.isSubmenu() ) {
        // A submenu group becomes its own ActionGroupMenu, which fills itself only when it is
        // opened.
        add( new ActionGroupMenu( group ) );
      } else {
        for( int j = 0; j < group.getActionCount(); j++ ) {
          if( group.getAction( j ) instanceof DesignerAction.SeparatorAction ) {
            addSeparator();
          } else {
            addItem( group.getAction( j ) );
          }
        }
      }
    }

    protected void addItem( Action action ) {
      if( action instanceof ActionGroup ) {
        addGroup( (ActionGroup)action );
      } else {
        if( action instanceof DesignerAction.ToggleAction ) {
          JCheckBoxMenuItem cbItem = new JCheckBoxMenuItem( action );

          add( cbItem );
          // The ButtonGroup comes from the group's prepare call or from the ToggleAction
          // constructor, and adding the item to it makes its checkboxes mutually exclusive.
          ButtonGroup group = (ButtonGroup)action.getValue( "ButtonGroup" );
          if( group != null ) {
            group.add( cbItem );
          }
        } else {
          JMenuItem item = new JMenuItem( action );
          add( item );
        }
      }
    }
  }
}
