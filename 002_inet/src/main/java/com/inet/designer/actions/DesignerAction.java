package com.inet.designer.actions;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Engine;
import com.inet.shared.utils.Version;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;

/**
 * Class for all defined actions.
 */
public abstract class DesignerAction implements MenuEventHandler {

  /**
   * An action that has a name.
   */
  abstract public static class NamedAction extends AbstractAction {

    /**
     * Create an action with a name
     *
     * @param name name of action
     */
    public NamedAction( String name ) {
      this( name, (Icon)null );
    }

    /**
     * Create an action with a name and small icon
     *
     * @param name name of action
     * @param icon small icon
     */
    public NamedAction( String name, Icon icon ) {
      this( name, icon, name );
    }

    /**
     *  Create an action with a name, small icon and tooltip
     * @param name name of action
     * @param icon small icon
     * @param description tooltip
     */
    public NamedAction( String name, Icon icon, String description ) {
      this( name, icon, description, null );
    }

    /**
     *  Create an action with a name and tooltip
     * @param name name of action
     * @param description tooltip
     */
    public NamedAction( String name, String description ) {
      this( name, null, description, null );
    }

    /**
     * Create action with name and accelerator
     * @param name name of action
     * @param key accelerator shortcut
     */
    public NamedAction( String name, KeyStroke key ) {
      this( name, null, name, key );
    }

    /**
     * Create an action with a name, tooltip and accelerator.
     * @param name name of action
     * @param description tooltip
     * @param key accelerator shortcut
     */
    public NamedAction( String name, String description, KeyStroke key ) {
      this( name, null, description, key );
    }

    /**
     * Create an action with a name, small icon, tooltip and accelerator.
     * @param name name of action
     * @param icon small icon
     * @param description tooltip
     * @param key accelerator shortcut
     */
    public NamedAction( String name, Icon icon, String description, KeyStroke key ) {
      // A null icon is replaced by the shared empty icon, so every named action reserves icon
      // space and menu texts stay aligned.
      super( name, icon == null ? DesignerIcons.EmptyIcon.getInstance() : icon );
      // The tooltip falls back to the name only through the shorter constructors; this one stores
      // the description as given, even null.
      putValue( Action.SHORT_DESCRIPTION, description );
      putValue( Action.ACCELERATOR_KEY, key );
    }

    /**
     * Prepare the action before it is used. Does nothing by default.
     */
    public void prepare() {
    }
  }

  /**
   * Action that does nothing, it is used as separator in menus.
   */
  public static final NamedAction                               SEPARATOR             = new SeparatorAction();

  /**
   * A separator menu item.
   */
  public static class SeparatorAction extends NamedAction {

    /**
     * Creates the separator action.
     */
    SeparatorAction() {
      // The name is fixed, so every separator is an instance of this class; menus detect
      // separators by type, not by name.
      super( "Separator" );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
      //separator does not have any action
    }

  }

  /**
   * Action implementing the {@link MenuEventHandler} interface. The action does nothing.
   */
  public abstract static class MenuAction extends NamedAction implements MenuEventHandler {

    /**
     * Create a menu action
     *
     * @param name the name of the menu
     */
    public MenuAction( String name ) {
      super( name );
    }

    /**
     * Create a menu action
     *
     * @param name name of menu
     * @param icon the Icon which represent this menu.
     */
    public MenuAction( String name, Icon icon ) {
      super( name, icon );
    }

    /**
     * Do nothing
     */
    @Override
    public void actionPerformed( ActionEvent e ) {
    }

    /**
     * Do nothing
     */
    @Override
    public void menuCanceled( MenuEvent e ) {
    }

    /**
     * Do nothing
     */
    @Override
    public void menuDeselected( MenuEvent e ) {
    }

    /**
     * Do nothing
     */
    @Override
    public void menuSelected( MenuEvent e ) {
    }

  }

  /**
   * Action represented by a checkbox.
   */
  abstract public static class ToggleAction extends NamedAction {

    /**
     * Create a checkbox action with a name and no icon.
     *
     * @param name the name
     */
    public ToggleAction( String name ) {
      this( name, null );
    }

    /**
     * Create a checkbox action with a name and no icon.
     *
     * @param name the name
     * @param group the group that this action belongs to
     */
    private ToggleAction( String name, ButtonGroup group ) {
      this( name, null, name, null, group );
    }

    /**
     * Create a checkbox action with a name, description, accelerator and group.
     *
     * @param name the name
     * @param icon the icon, not used
     * @param description the description
     * @param key the KeyStroke
     * @param group the group that this action belongs to
     */
    public ToggleAction( String name, Icon icon, String description, KeyStroke key, ButtonGroup group ) {
      // getIcon() is always null, so the base constructor substitutes the empty icon; the next
      // line then clears SMALL_ICON so the checkbox shows no icon.
      super( name, getIcon() );
      // Removing the icon set by the base constructor keeps the check mark as the only marker of
      // the state; the icon argument is ignored.
      putValue( Action.SMALL_ICON, null );

      putValue( Action.SHORT_DESCRIPTION, description );

      putValue( Action.ACCELERATOR_KEY, key );
      // ActionGroupMenu reads this key to add the created checkbox item to the group; a null group
      // leaves the item independent.
      putValue( "ButtonGroup", group );
    }

    /**
     * Returns the icon of a toggle action.
     *
     * @return always <code>null</code>
     */
    private static Icon getIcon() {
      return null;
    }

    /**
     * @return true if the action is fulfilled by the current state.
     */
    public boolean isChecked() {
      return false;
    }

    /**
     * @return True as default
     */
    public boolean isSelected() {
      return true;
    }

  }

  /**
   * Returns the platform dependent key-mask for keyboard shortcuts.
   * <P>
   * Convenience property used to help fashion platform-independent menu accelerators. Note that some platforms may not
   * have a menu-shortcut-key mask - in which case <code>0</code> is returned.
   *
   * @return the shortcut KeyMask
   */
  public static int getMenuShortcutMask() {
    // From Java 10 on, the extended mask (the *_DOWN_MASK values) is returned; older runtimes
    // return the legacy mask, so callers must not mix the two styles.
    if( Version.getJavaVersion().getMajor() >= 10 ) {
      return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }
    return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  }

  /**
   * @return <code>true</code> if the designer has an open document
   */
  protected static boolean hasOpenDocument() {
    return DesignerFrame.instance != null && DesignerFrame.instance.getModel().getActiveEditor() != null;
  }

  /**
   * @return <code>true</code> if the designer is showing a report editor
   */
  protected static boolean hasReportEditor() {
    return hasOpenDocument() && DesignerFrame.instance.getModel().getActiveEditor() instanceof EditorComponent;
  }

  /**
   * @return <code>true</code> if the designer is showing a report editor and the model is <code>null</code>, as on its
   *         result tab
   */
  protected static boolean isEditorEmpty() {
    // The cast holds because hasReportEditor() has just checked the type of the current document.
    return hasReportEditor() && ( (EditorComponent)DesignerFrame.instance.getModel().getActiveEditor() ).getSelectedEngine() == null;
  }

  /**
   * @return <code>true</code> if the current document has a selected engine and the engine has sql aliases
   */
  protected static boolean hasSqlAliases() {
    Engine engine = null;
    // The assignment inside the condition only runs when a document is open, so engine is never
    // read while DesignerFrame.instance is null.
    if( hasOpenDocument() && ( engine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine() ) != null ) {
      return ReportUtils.getDatabaseTables( engine ).getSqlAliasCount() > 0;
    }
    return false;
  }

  /**
   * Search a menu item by name in both the sub elements and popup menus.
   *
   * @param popup the element
   * @param cmdName the name
   * @return the found item
   */
  public static JMenuItem findMenuItemByText( MenuElement popup, String cmdName ) {
    // The search stops at the first popup menu found and returns its result, even null, so later
    // siblings of that popup are never searched.
    for( int j = 0; j < popup.getSubElements().length; j++ ) {
      MenuElement element = popup.getSubElements()[j];
      if( element instanceof JPopupMenu ) {
        return findMenuItemByText( element, cmdName );
      }
      // Items whose text is null never match, so a null cmdName returns null unless found inside a
      // popup with the same rule.
      if( element != null && element instanceof JMenuItem ) {
        JMenuItem item = (JMenuItem)element;
        String itemName = item.getText();
        if( itemName != null && itemName.equals( cmdName ) ) {
          return item;
        }
      }
    }
    return null;
  }

  /**
   * Search a menu by action.
   *
   * @param menu the root menu
   * @param action the action
   * @return the found menu item
   */
  public static JMenuItem findMenuItemByAction( JMenu menu, Action action ) {
    JMenuItem item = null;
    // Only direct items are checked; getItem returns null for separators and non-item components,
    // which are skipped, and nested submenus are not searched.
    for( int pos = 0; pos < menu.getMenuComponentCount(); pos++ ) {
      item = menu.getItem( pos );
      // Matching is by identity, so the same action instance that was set on the item must be
      // passed.
      if( item != null && item.getAction() == action ) {
        return item;
      }
    }
    return null;
  }

  /**
   * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
   */
  @Override
  public void menuCanceled( MenuEvent e ) {
  }

  /**
   * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
   */
  @Override
  public void menuDeselected( MenuEvent e ) {
  }

  /**
   * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
   */
  @Override
  public void menuSelected( MenuEvent e ) {
  }
}
