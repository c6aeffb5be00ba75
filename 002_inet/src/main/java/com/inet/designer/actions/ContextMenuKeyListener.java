package com.inet.designer.actions;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.annotation.Nonnull;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.inet.designer.DesignerFrame;

/**
 * ContextMenuKeyListener captures the context menu key and sends a context menu click event to the component that received
 * the key, if it is inside the designer window.
 */

public class ContextMenuKeyListener implements AWTEventListener {
  private static boolean installed;

  /**
   * installs the ContextMenuKeyListener
   */
  public static void install() {
    if( !installed ) {
      installed = true;
      ContextMenuKeyListener listener = new ContextMenuKeyListener();
      Toolkit.getDefaultToolkit().addAWTEventListener( listener, AWTEvent.KEY_EVENT_MASK );
    }
  }

  /**
   * send a context menu click event to the source component when the context menu key is released
   *
   * @param event the catched event
   */
  @Override
  public void eventDispatched( AWTEvent event ) {
    if( !( event instanceof KeyEvent ) ) {
      return;
    }
    KeyEvent ke = (KeyEvent)event;
    // Only the release of the context menu key is handled, and only if no other listener has
    // consumed it, so each key press produces one popup.
    if( !( ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && ke.getID() == KeyEvent.KEY_RELEASED ) || ke.isConsumed() ) {
      return;
    }

    Component source = (Component)ke.getSource();
    if( source == null || DesignerFrame.instance == null ) {
      return;
    }
    // Key events from other windows, such as separate dialogs, are ignored.
    if( getWindow( source ) != DesignerFrame.instance ) {
      return;
    }
    Point p = null;
    if( source instanceof JTextComponent ) {
      // For text fields the caret position is used so the popup opens at the text cursor; it may
      // be null when the caret was never moved vertically.
      p = ( (JTextComponent)source ).getCaret().getMagicCaretPosition();
    }
    if( p == null ) {
      p = source.getMousePosition();
    }
    int doubleClickThresh = 0, iterations = 0;
    int popX, popY;
    if( p != null ) {
      popX = p.x;
      popY = p.y;
    } else {
      // With neither a caret nor a mouse position, the popup opens at the top left corner of the
      // component.
      popX = popY = 0;
    }
    // A MOUSE_RELEASED with popupTrigger true and one click lets the component's existing popup
    // mouse handling show its context menu.
    MouseEvent me = new MouseEvent( source, MouseEvent.MOUSE_RELEASED, ke.getWhen(), ke.getModifiers() | ke.getModifiersEx(), popX, popY, 1, true );
    // Consuming the key event keeps other handlers from acting on it as well.
    ke.consume();
    getEventQueue().postEvent( me );
  }

  @Nonnull EventQueue getEventQueue() {
    return Toolkit.getDefaultToolkit().getSystemEventQueue();
  }

  Component getWindow( Component source ) {
    return SwingUtilities.getWindowAncestor( source );
  }

}
