package com.inet.report.filechooser;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

/**
 * This class will readjust the dialog after the size was changed. If is was centered. The center will be
 * kept and if it would have been cut by the screen it will be moved in its bounds. The correct bounds are
 * taken from the graphics configuration.
 */
public class DialogPositioner implements PropertyChangeListener {

  private final JDialog dialog;

  /**
   * Creates a positioner for the given dialog.
   * 
   * @param dialog the dialog to readjust
   */
  public DialogPositioner( JDialog dialog ) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void propertyChange( final PropertyChangeEvent evt ) {
    // Width before pack; the difference from the packed width tells how far to shift the dialog to
    // keep its center.
    final Dimension size = dialog.getSize();
    dialog.pack();
    // Only repositioned while the parent is on screen; otherwise the dialog is packed but not
    // moved.
    if( dialog.getParent() != null && dialog.getParent().isShowing() ) {
      final Rectangle monitorRect = dialog.getGraphicsConfiguration().getBounds();
      final Rectangle screen = (Rectangle)monitorRect.clone();
      final Insets screenInsets = this.getScreenInsets3();

      // The insets remove areas such as task bars from the usable area, while monitorRect keeps
      // the full monitor bounds.
      screen.x += screenInsets.left;
      screen.y += screenInsets.top;
      screen.width = screen.width - screenInsets.left - screenInsets.right;
      screen.height = screen.height - screenInsets.top - screenInsets.bottom;

      final Dimension windowSize = dialog.getSize();

      final Point upperLeft = dialog.getLocationOnScreen();

      // Shifts left by half the width growth to keep the center, for example growing from 400 to
      // 500 pixels moves x left by 50. The top edge is kept.
      final Point p = new Point( upperLeft.x - ( ( windowSize.width - size.width ) / 2 ), upperLeft.y );

      // Make sure the popup doesn't run outside the screen bounds.
      if( p.x + windowSize.width > screen.x + screen.width && p.x < monitorRect.x + monitorRect.width ) {
        p.x = screen.x + screen.width - windowSize.width;
      }
      if( p.y + windowSize.height > screen.y + screen.height && p.y < monitorRect.y + monitorRect.height ) {
        p.y = screen.y + screen.height - windowSize.height;
      }
      // The left and top clamps run last, so for a dialog larger than the usable area its top-left
      // corner stays visible.
      if( p.x < screen.x ) {
        p.x = screen.x;
      }
      if( p.y < screen.y ) {
        p.y = screen.y;
      }
      dialog.setLocation( p );
    }

  }

  /**
   * Returns the insets of the screen the dialog is shown on.
   * 
   * @return the insets of the screen
   */
  protected Insets getScreenInsets3() {
    return Toolkit.getDefaultToolkit().getScreenInsets( dialog.getGraphicsConfiguration() );
  }

}
