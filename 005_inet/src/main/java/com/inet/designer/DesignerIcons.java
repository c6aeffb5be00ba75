/*
 * Loads icons by name and caches them, builds custom mouse cursors from those icons with a
 * separate cache, and maps report elements, areas and field types to icons. Both cursor factories
 * call loadIcon and then getScaledImage, which prefers a matching resolution variant of a
 * multi-resolution image and otherwise falls back to smooth AWT scaling. Field-related icons are
 * built fresh on each call through a new StatusIcon.
 */
package com.inet.designer;

import com.inet.designer.util.DesignerUtil;
import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.swing.configuration.util.GUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Contains icons and cursors used by designer.
 */
final public class DesignerIcons
{

  /**
   * cached icons
   */
  private static final Hashtable<String, Icon> iconCache = new Hashtable<String, Icon>();

  /**
   * cached cursors
   */
  private static final Hashtable<String, Cursor> cursorCache = new Hashtable<String, Cursor>();

  /**
   * Load an image from the images directory. Loaded icons are cached by name.
   * <p>
   */
  public static Icon loadIcon( String imageName )
  {
    // An empty name yields null instead of an icon; a null name throws here, so
    // createCrosshairCursor turns null into "" first and thereby reaches its default-cursor
    // branch.
    if( imageName.isEmpty() )
    {
      return null;
    }
    Icon icon = iconCache.get( imageName );
    if( icon == null )
    {
      // The URL comes from DesignerUtils.getImageUrl; the multi-resolution loader is tried first,
      // and only when it yields null is a plain ImageIcon built, or nothing when no URL was found.
      URL imageURL = DesignerUtils.getImageUrl( imageName );
      icon = GUIUtils.createMultiResolutionImage( imageURL );
      if( icon == null )
      {
        icon = imageURL != null ? new ImageIcon( imageURL ) : null;
        if( icon == null )
        {
          // a missing image gives an empty icon, which is not cached
          return new ImageIcon();
        }
      }
      // Only successfully loaded icons are cached, so every later call with the same name returns
      // this same shared instance.
      iconCache.put( imageName, icon );
    }
    return icon;
  }

  /**
   * Empty body: calling it only forces the class to initialize, creating both static caches.
   */
  public static void init()
  {
  }

  public static Cursor createCursor( String imageName )
  {
    // Both cursor factories share this cache keyed only by image name, so for a given name
    // whichever factory runs first decides the cursor that the other also returns.
    Cursor cursor = cursorCache.get( imageName );
    if( cursor == null )
    {
      Icon icon = loadIcon( imageName );
      // An empty ImageIcon for a missing image has no image, so it also gives the default cursor.
      if( icon == null || !( icon instanceof ImageIcon ) || ( (ImageIcon)icon ).getImage() == null )
      {
        // The default cursor is returned without caching, so a missing image is looked up again on
        // every call.
        return java.awt.Cursor.getDefaultCursor();
      }
      Image image = getScaledImage( icon, 32, 32 );
      // The icon is scaled to 32 x 32 and the click point is set at pixel (9, 9) of that image.
      cursor = Toolkit.getDefaultToolkit().createCustomCursor( image, new java.awt.Point( 9, 9 ), imageName );
      cursorCache.put( imageName, cursor );
    }
    return cursor;
  }

  public static Cursor createCrosshairCursor( String imageName )
  {
    if( imageName == null )
    {
      imageName = "";
    }
    Cursor cursor = cursorCache.get( imageName );
    if( cursor == null )
    {
      Icon icon = loadIcon( imageName );
      if( icon == null || !( icon instanceof ImageIcon ) || ( (ImageIcon)icon ).getImage() == null )
      {
        return java.awt.Cursor.getDefaultCursor();
      }
      // The crosshair image is 32 x 32: both lines cross at (8, 8), which is also the hotspot
      // below, and the icon is drawn scaled to 20 x 20 in the lower right corner, covering pixels
      // 12 to 31.
      BufferedImage image = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB );
      Graphics2D g2d = (Graphics2D)image.getGraphics();
      g2d.setColor( Color.BLACK );
      g2d.drawLine( 8, 2, 8, 15 );
      g2d.drawLine( 2, 8, 15, 8 );
      Image scaled = getScaledImage( icon, 20, 20 );
      g2d.drawImage( scaled, 12, 12, 20, 20, null );
      g2d.dispose();
      cursor = Toolkit.getDefaultToolkit().createCustomCursor( image, new java.awt.Point( 8, 8 ), imageName );
      cursorCache.put( imageName, cursor );
    }
    return cursor;
  }

  public static Image getScaledImage( Icon icon, int width, int height )
  {
    // The cast needs an ImageIcon; both cursor factories check for that before calling.
    ImageIcon imageIcon = (ImageIcon)icon;
    Image scaled = null;
    try
    {
      // multi resolution images are resolved by reflection
      Class<?> multiResImageBase = Class.forName( "java.awt.image.BaseMultiResolutionImage" );
      // When the image is not a BaseMultiResolutionImage it is scaled with smooth AWT scaling
      // instead.
      if( multiResImageBase.isInstance( imageIcon.getImage() ) )
      {
        Method getResolutionVariant = multiResImageBase.getMethod( "getResolutionVariant", double.class,
                                                                   double.class );
        // Asks the multi-resolution image for the variant best suited to the requested size, for
        // example 32 x 32 for a plain cursor.
        scaled = (Image)getResolutionVariant.invoke( imageIcon.getImage(), (double)width, (double)height );
      }
      else
      {
        scaled = imageIcon.getImage().getScaledInstance( width, height, java.awt.Image.SCALE_SMOOTH );
      }
    }
    catch( Exception e )
    {
      // Any reflection failure, such as the class being absent from the running Java version, ends
      // in the same smooth scaling as the else branch.
      scaled = ( (ImageIcon)icon ).getImage().getScaledInstance( width, height, java.awt.Image.SCALE_SMOOTH );
    }
    return scaled;
  }

  /**
   * An empty icon of 16 x 16 pixels
   */
  public static class EmptyIcon implements Icon
  {

    /**
     * Single shared instance; the private constructor lets only getInstance hand it out, and
     * paintIcon draws nothing.
     */
    private static EmptyIcon instance = new EmptyIcon();

    private final int width = 16;

    private final int height = 16;

    private EmptyIcon()
    {
    }

    @Override
    public int getIconHeight()
    {
      return height;
    }

    @Override
    public int getIconWidth()
    {
      return width;
    }

    @Override
    public void paintIcon( Component c, Graphics g, int x, int y )
    {
    }

    public static Icon getInstance()
    {
      return instance;
    }
  }

  /**
   * Icon displayed for all elements
   * 
   * @param element element
   * @return icon for element
   */
  public static final Icon getElementIcon( Element element )
  {
    String iconName = null;
    // Type 36 is delegated to getFieldIcon with the element's field; any type not listed leaves
    // iconName null, so the method returns null.
    switch( element.getType() )
    {
      case 35:
        iconName = "text_16.png";
        break;
      case 36:
        return getFieldIcon( DesignerUtil.getField( element ) );
      case 37:
        iconName = "line.gif";
        break;
      case 38:
        iconName = "box.gif";
        break;
      case 39:
        iconName = "subreport_16.png";
        break;
      case 42:
        iconName = "chart.png";
        break;
      case 46:
        iconName = "picture_16.png";
        break;
      case 49:
        iconName = "crosstab.gif";
        break;
      case 68:
        iconName = "bean_16.png";
        break;
      case 70:
        iconName = "signature_16.png";
        break;
      case 71:
        iconName = "formfield_16.png";
        break;
    }
    return iconName == null ? null : loadIcon( iconName );
  }

  /**
   * Icon displayed for band
   * 
   * @param band area
   * @return icon for area
   */
  public static final Icon getAreaIcon( Area band )
  {
    String iconName = null;
    // Area types outside 0 to 6 leave iconName null and give a null icon.
    switch( band.getType() )
    {
      case 0:
        iconName = "reportheader.gif";
        break;
      case 1:
        iconName = "pageheader.gif";
        break;
      case 2:
        iconName = "detailarea.gif";
        break;
      case 3:
        iconName = "reportfooter.gif";
        break;
      case 4:
        iconName = "pagefooter.gif";
        break;
      case 5:
        iconName = "groupheader.gif";
        break;
      case 6:
        iconName = "groupfooter.gif";
        break;
    }
    return iconName == null ? null : loadIcon( iconName );
  }

  public static Icon getFieldIcon( Field field )
  {
    // A new StatusIcon is built on every call, so these icons are not cached the way loadIcon
    // results are.
    StatusIcon icon = new StatusIcon();
    icon.setFieldIcon( field.getValueType() );
    return icon.getIcon();
  }

  public static Icon getValueTypeIcon( int valueType )
  {
    StatusIcon icon = new StatusIcon();
    icon.setFieldIcon( valueType );
    return icon.getIcon();
  }

  public static Icon getUserFunctionIcon( UserFunction field )
  {
    StatusIcon icon = new StatusIcon();
    // When the user function throws IllegalStateException for its value type, -1 is passed to
    // setFieldIcon unchanged.
    int valueType = -1;
    try
    {
      valueType = field.getValueType();
    }
    catch( IllegalStateException ise )
    {
      // keep -1
    }
    icon.setFieldIcon( valueType );
    return icon.getIcon();
  }

  public static Icon getFieldTypeIcon( Field field )
  {
    StatusIcon icon = new StatusIcon();
    icon.setFieldTypeIcon( field.getType() );
    return icon.getIcon();
  }

}
