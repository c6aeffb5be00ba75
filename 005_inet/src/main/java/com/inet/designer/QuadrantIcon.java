package com.inet.designer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Wraps an icon to display overlays in the four quarters.
 */
public class QuadrantIcon implements Icon
{
  /** the base icon to paint */
  private Icon baseIcon;

  /** the overlays painted after the base icon */
  private final Icon[] overlays;

  /**
   * Creates a new QuadrantIcon
   * @param baseIcon the icon to show as base
   */
  public QuadrantIcon( Icon baseIcon )
  {
    this.baseIcon = baseIcon;
    overlays = new Icon[4];
  }

  @Override
  public int getIconHeight()
  {
    return baseIcon.getIconHeight();
  }

  @Override
  public int getIconWidth()
  {
    return baseIcon.getIconWidth();
  }

  @Override
  public void paintIcon( Component c, Graphics g, int x, int y )
  {
    baseIcon.paintIcon( c, g, x, y );
    // Overlays are placed by index: 0 top left, 1 top right, 2 bottom left, 3 bottom right. For a
    // 16 x 16 base at 0,0 they start at 0,0, 8,0, 0,8 and 8,8.
    int horMiddle = y + getIconHeight() / 2;;
    int verMiddle = y;
    int horStart = x;
    // Overlays are not clipped, so one larger than a quarter spills over its neighbours.
    int veLeft = x + getIconWidth() / 2;
    // paint overlays
    if( overlays[0] != null )
    {
      overlays[0].paintIcon( c, g, horStart, verMiddle );
    }
    if( overlays[1] != null )
    {
      overlays[1].paintIcon( c, g, veLeft, verMiddle );
    }
    if( overlays[2] != null )
    {
      overlays[2].paintIcon( c, g, horStart, horMiddle );
    }
    if( overlays[3] != null )
    {
      overlays[3].paintIcon( c, g, veLeft, horMiddle );
    }
  }

  /**
   * Sets the icon overlay an the given quarter
   * @param icon the overlay to paint
   * @param index the quarter index
   */
  public void setOverlay( Icon icon, int index )
  {
    // The index must be 0 to 3, otherwise ArrayIndexOutOfBoundsException is thrown.
    overlays[index] = icon;
  }

  /**
   * Removes all overlays
   */
  public void clearOverlays()
  {
    overlays[0] = null;
    overlays[1] = null;
    overlays[2] = null;
    overlays[3] = null;
  }

  /**
   * @param baseIcon the new base icon. Ignored if null.
   */
  public void setBaseIcon( Icon baseIcon )
  {
    if( baseIcon != null )
    {
      this.baseIcon = baseIcon;
    }
  }
}
