package com.inet.designer.actions;

import com.inet.designer.DesignerFrame;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An action that changes its state
 */
public abstract class StateAction extends DesignerAction.NamedAction implements ChangeListener {

  /**
   * Creates a state action with a name, small icon, tooltip and accelerator.
   *
   * @param name name of action
   * @param icon small icon
   * @param description tooltip
   * @param key accelerator shortcut
   */
  public StateAction( String name, Icon icon, String description, KeyStroke key ) {
    // The state action registers itself on the designer model, so DesignerFrame.instance must
    // exist before any state action is constructed.
    super( name, icon, description, key );

    registerListener();
  }

  /**
   * Creates a state action with a name, accelerator.
   *
   * @param name name of action
   * @param key accelerator shortcut
   */
  public StateAction( String name, KeyStroke key ) {
    super( name, key );
    registerListener();
  }

  private void registerListener() {
    DesignerFrame.instance.getModel().addChangeListener( this );
    // The action starts disabled and becomes enabled only when onStateChanged decides so after a
    // model change.
    setEnabled( false );
  }

  /**
   * Is called when the state is changed, for example the selection changed
   */
  public abstract void onStateChanged();

  @Override
  public void stateChanged( ChangeEvent e ) {
    onStateChanged();
  }
}
