package com.inet.designer.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;

/**
 * Contains a list of actions while itself being a <code>Action</code>.
 */
public class ActionGroup extends AbstractAction {

  private ArrayList<Action> items = new ArrayList<>();

  private boolean           submenu;

  private boolean           exclusive;

  private Action            baseAction;

  /**
   * Creates an action group with given base action.<br>
   * It is assumed that the action is not exclusive.<br>
   *
   * @param baseAction the base action of this group.
   */
  public ActionGroup( Action baseAction ) {
    this( baseAction, false );
  }

  /**
   * Creates an action group with given base action.
   *
   * @param baseAction the base action of this group.
   * @param exclusive whether the items will be exclusive or not.
   */
  public ActionGroup( Action baseAction, boolean exclusive ) {
    this.baseAction = baseAction;
    // The flag only ever changes from its default false to true, so passing false leaves the group
    // non-exclusive.
    if( exclusive ) {
      this.exclusive = exclusive;
    }
  }

  /**
   * Returns the base action of this group. The action is used as name of a submenu or as tooltip of the toolbar button and may
   * contains an icon
   *
   * @return the base action
   */
  public Action getBaseAction() {
    return baseAction;
  }

  /**
   * returns true if the actions will represent this actions will by radiobuttons or false for plain buttons
   *
   * @return true if the actions will represent this actions will by radiobuttons or false for plain buttons
   */
  public boolean isExclusive() {
    return exclusive;
  }

  /**
   * Add one more action to the submenu/group panel.
   *
   * @param action the action added to the action group
   */
  public void addAction( Action action ) {
    // Duplicates are ignored, so an action appears at most once; contains uses equals, which for
    // actions is usually identity.
    if( items.contains( action ) ) {
      return;
    }
    items.add( action );
  }

  /**
   * Remove all actions from group.
   */
  public void clear() {
    items.clear();
  }

  /**
   * @return the number of actions in this group
   */
  public int getActionCount() {
    return items.size();
  }

  /**
   * Get the action for the position pos.
   *
   * @param pos the position of the action in this group
   * @return the requested action
   */
  public Action getAction( int pos ) {
    return items.get( pos );
  }

  /**
   * @return true if this action should be displayed as submenu.
   */
  public boolean isSubmenu() {
    // Nothing shown sets submenu, so it stays false and groups are flattened into the parent menu.
    return submenu;
  }

  /**
   * The group can not do anything, the real action is performed by one of the containing actions.
   */
  @Override
  public void actionPerformed( ActionEvent e ) {

  }

  /**
   * Prepare all actions and group them.
   */
  public void prepare() {
    if( isExclusive() ) {
      // A new ButtonGroup is created on every call, replacing the previous one on all items, so
      // radio exclusivity applies only among the items built after this call.
      ButtonGroup group = new ButtonGroup();
      for( int i = 0; i < getActionCount(); i++ ) {
        getAction( i ).putValue( "ButtonGroup", group );
      }
    }
  }

}
