package com.inet.designer;

import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.swing.configuration.util.GUIUtils;
import com.inet.swing.image.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.inet.designer.util.ReportUtils;

/**
 * This class loads all icons of the designer in an instance to save memory.
 */
public final class DesignerIcons {

    /**
     * Hashtable is synchronized, but two threads may both load the same icon; the later put wins.
     */
    private static final Hashtable<String, Icon> iconCache = new Hashtable<String, Icon>();

    private static final Hashtable<String, Cursor> cursorCache = new Hashtable<String, Cursor>();

    /**
     * Get a specific icon by its name.
     * 
     * @param name the name of the icon, including its extension
     * @return the Icon
     */
    public static Icon getIcon(String name) {
        // An empty name returns null; callers below treat that as the default cursor.
        if (name.isEmpty()) {
            return null;
        }
        Icon icon = iconCache.get(name);
        if (icon == null) {
            // support Java 9 HiDPI icons
            icon = GUIUtils.createMultiResolutionImage("image/" + name, Startup.class);
            if (icon == null) {
                icon = ImageUtils.getImageIcon("image/" + name, Startup.class);
            }
            if (icon == null) {
                // A missing image yields a fresh empty ImageIcon that is not cached, so each later
                // call tries to load it again.
                return new ImageIcon();
            }
            iconCache.put(name, icon);
        }
        return icon;
    }

    /**
     * Get a specific cursor by its name.
     *
     * @param name the name of the cursor, including its extension
     * @return the Icon
     */
    public static Cursor getCursor(String name) {
        Cursor cursor = cursorCache.get(name);
        if (cursor == null) {
            Icon icon = getIcon(name);
            // getScaledImage casts to ImageIcon, so any other Icon type, and the empty icon of a
            // missing image, falls back to the default cursor.
            if (icon == null || !(icon instanceof ImageIcon) || ((ImageIcon)icon).getImage() == null) {
                return Cursor.getDefaultCursor();
            }
            Image image = getScaledImage(icon, 32, 32);
            // The hotspot at 9,9 is in the 32 by 32 image.
            cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(9, 9), name);
            cursorCache.put(name, cursor);
        }
        return cursor;
    }

    /**
     * Returns a custom cursor similar to the {@link Cursor#CROSSHAIR_CURSOR} cursor with the given icon.
     *
     * @param name the icon name or null
     * @return Cursor
     */
    public static Cursor getCrosshairCursor(String name) {
        // Null maps to the empty key, whose icon is null, so the default cursor is returned.
        if (name == null) {
            name = "";
        }
        Cursor cursor = cursorCache.get(name);
        if (cursor == null) {
            Icon icon = getIcon(name);
            if (icon == null || !(icon instanceof ImageIcon) || ((ImageIcon)icon).getImage() == null) {
                return Cursor.getDefaultCursor();
            }

            BufferedImage bufImg = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = ((Graphics2D)bufImg.getGraphics());
            g2d.setColor(Color.BLACK);
            // A 14 pixel cross centred on 8,8, the hotspot below; the icon is drawn in the lower
            // right 20 by 20 square from 12,12 so it does not cover the cross.
            g2d.drawLine(8, 2, 8, 15);
            g2d.drawLine(2, 8, 15, 8);
            g2d.drawImage(getScaledImage(icon, 20, 20), 12, 12, 20, 20, null);
            g2d.dispose();

            cursor = Toolkit.getDefaultToolkit().createCustomCursor(bufImg, new Point(8, 8), name);
            cursorCache.put(name, cursor);
        }
        return cursor;
    }

    /**
     * Scale the icon image to a different size.
     *
     * @param icon icon from which an image is used
     * @param width desired width of the image
     * @param height desired height of the image
     * @return scaled icon image
     */
    public static Image getScaledImage(Icon icon, int width, int height) {
        ImageIcon imageIcon = (ImageIcon)icon;
        Image image = null;
        try {
            // Looked up by name through reflection so the class still loads on runtimes without
            // multi-resolution images; if the lookup fails, the catch scales smoothly instead.
            Class<?> multiResolutionImage = Class.forName("java.awt.image.BaseMultiResolutionImage");
            // A plain ImageIcon image is neither multi-resolution nor throws, so it is scaled
            // smoothly below.
            if (multiResolutionImage.isInstance(imageIcon.getImage())) {
                Method method = multiResolutionImage.getMethod("getResolutionVariant", double.class, double.class);
                image = (Image)method.invoke(imageIcon.getImage(), (double)width, (double)height);
            }
        } catch(Exception e) {
            image = ((ImageIcon)icon).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }
        if (image == null) {
            image = imageIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }
        return image;
    }

    /**
     * Preloads all icons to increase performance for later loading
     */
    public static final void preload() {
        // do nothing here, because icon are loaded on demand with cache
    }

    /**
     * Empty icon. Should also replace null icons.
     * 
     */
    public static class EmptyIcon implements Icon {

        private final int width;

        private final int height;

        /**
         * Every EmptyIcon is 16 by 16 and paints nothing.
         */
        private static EmptyIcon INSTANCE = new EmptyIcon();

        private EmptyIcon() {
            width = 16;
            height = 16;
        }

        @Override
        public int getIconHeight() {
            return height;
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // nothing here
        }

        /**
         * Return singleton instance
         * 
         * @return non null singleton instance.
         */
        public static Icon getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Return an icon depending on the value type of the field.
     *
     * @param field the report field
     * @return a usable icon
     */
    public static Icon getFieldValueIcon(Field field) {
        FieldIconModel fm = new FieldIconModel();
        fm.showFieldTypeIcon(field.getValueType());
        return fm.getIcon();
    }

    public static Icon getTypeIcon(int type) {
        FieldIconModel fm = new FieldIconModel();
        fm.showFieldTypeIcon(type);
        return fm.getIcon();
    }

    /**
     * Get icon for given function.
     * 
     * @param function the user function
     * @return the icon with type and group icon
     */
    public static Icon getUserFunctionIcon(UserFunction function) {
        FieldIconModel fm = new FieldIconModel();
        // Stays -1 when getValueType throws, so showFieldTypeIcon receives -1.
        int type = -1;
        try {
            type = function.getValueType();
        } catch(IllegalStateException e) {
            // getValueType() can throw for some user functions; keep the type -1 then
        }
        fm.showFieldTypeIcon(type);

        return fm.getIcon();
    }

    /**
     * Return an icon depending on the field type.
     *
     * @param field report field
     * @return a usable icon
     */
    public static Icon getFieldIcon(Field field) {
        FieldIconModel fm = new FieldIconModel();
        fm.showElementTypeIcon(field.getType());
        return fm.getIcon();
    }

    /**
     * Get the icon matching the element type
     * 
     * @param element the element
     * @return the icon or null if the type has none
     */
    public static final Icon getElementIcon(Element element) {
        String icon_path = null;
        switch (element.getType()) {
        case 36:
            // This type takes its icon from the value type of the element's field, not from a
            // file.
            return getFieldValueIcon(ReportUtils.getElementField(element));
        case 35:
            icon_path = "text_16.png";
            break;
        case 39:
            icon_path = "subreport_16.png";
            break;
        case 42:
            icon_path = "chart.png";
            break;
        case 68:
            icon_path = "bean_16.png";
            break;
        case 38:
            icon_path = "box.gif";
            break;
        case 49:
            icon_path = "crosstab.gif";
            break;
        case 46:
            icon_path = "picture_16.png";
            break;
        case 37:
            icon_path = "line.gif";
            break;
        case 70:
            icon_path = "signature_16.png";
            break;
        case 71:
            icon_path = "formfield_16.png";
            break;
        }
        // Types without a case return null instead of an empty icon.
        if (icon_path == null) {
            return null;
        }

        return getIcon(icon_path);
    }

    /**
     * Get Icon for area.
     * 
     * @param area the area
     * @return the icon or null if the type has none
     */
    public static final Icon getAreaIcon(Area area) {
        String icon_path = null;
        switch (area.getType()) {
        case 0:
            icon_path = "reportheader.gif";
            break;
        case 3:
            icon_path = "reportfooter.gif";
            break;
        case 1:
            icon_path = "pageheader.gif";
            break;
        case 4:
            icon_path = "pagefooter.gif";
            break;
        case 5:
            icon_path = "groupheader.gif";
            break;
        case 6:
            icon_path = "groupfooter.gif";
            break;
        case 2:
            icon_path = "detailarea.gif";
            break;
        }
        if (icon_path == null) {
            return null;
        }

        return getIcon(icon_path);
    }
}
