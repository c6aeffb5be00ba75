package com.inet.adhoc.client;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.page.PageIcons;
import com.inet.viewer.PromptData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Utility class used to load icons and PromptData.
 */
public class ClientIcons
{

    /**
     * This single instance is shared by every caller of createHighlightedIcon.
     */
    private static HighlightIcon highlightIcon;

    /**
     * Loads an Icon and create a {@link ImageIcon}
     *
     * @param name Path of the image relative to the images folder beside {@link XmlUtil}
     * @return The created icon, null if the image was not found.
     */
    public static ImageIcon loadIcon( String name )
    {
        // The path is resolved relative to XmlUtil's package, so names are paths below its
        // "images" folder.
        URL url = XmlUtil.class.getResource( "images/" + name ); //$NON-NLS-1$
        if (url == null)
        {
            return null;
        }
        return new ImageIcon( url );
    }

    /**
     * Truncates the text to a maximum width.
     *
     * @param aText  A text
     * @param aWidth A maximum width
     * @param aFm    A font metrics used for length calculation
     * @param firstTime If it is true, "..." is attached to a truncated text, otherwise no
     * @return A truncated result
     */
    public static String truncateText( String aText, int aWidth, FontMetrics aFm, boolean firstTime )
    {
        int textWidth = aFm.stringWidth( aText );

        if ( textWidth <= aWidth )
        {
            // No change if text will be entirely shown.
            return aText;
        }

        String suffix = "..."; //$NON-NLS-1$
        // The suffix width is reserved only when the suffix will be appended. For example, a width
        // of 50 with "..." 9 px wide leaves 41 px for the text.
        int visibleWidth = aWidth - (firstTime ? aFm.stringWidth( suffix ) : 0);

        // One trailing character is removed per pass. If the limit is smaller than the suffix, the
        // text shrinks to empty and only "..." is returned.
        while ( ( textWidth > visibleWidth ) && ( aText.length() > 0 ) )
        {
            // Search text that fits the display area.
            aText = aText.substring( 0, aText.length() - 1 );
            textWidth = aFm.stringWidth( aText );
        }

        // Append a extra "..." to the truncated result
        return firstTime ? aText + suffix : aText;
    }

    /**
     * Returns the icon for the specified node.
     *
     * @param node The node
     * @return The icon
     */
    public static Icon getNodeIcon( ReportField node )
    {
        return getKindIcon( node.getValueType() );
    }

    /**
     * Returns the icon for the kind of field.
     *
     * @param aKind The value type of the field
     * @return Corresponding icon
     */
    public static Icon getKindIcon( int aKind )
    {
        // Any value not listed falls back to the unknown-field icon.
        switch ( aKind )
        {
            case 6 :
                return PageIcons.numberFieldIcon;
            case 7 :
                return PageIcons.currencyFieldIcon;
            case 8 :
                return PageIcons.booleanFieldIcon;
            case 9 :
                return PageIcons.dateFieldIcon;
            case 10 :
                return PageIcons.timeFieldIcon;
            case 11 :
                return PageIcons.stringFieldIcon;
            case 14 :
                return PageIcons.binaryFieldIcon;
            case 15 :
                return PageIcons.dateTimeFieldIcon;

            default :
                return PageIcons.unknownFieldIcon;
        }
    }

    /**
     * Gets the icon that represents the source kind. Supported kinds are 0 to 3.
     *
     * @param aType The source kind
     * @return The source icon
     */
    public static Icon getTableTypeIcon( int aType )
    {
        // Values outside 0 to 3 also get the unknown-field icon.
        switch ( aType )
        {
            case 0 :
                return PageIcons.tableIcon;
            case 1 :
                return PageIcons.viewIcon;
            case 2 :
                return PageIcons.storedProcIcon;
            case 3 :
                return PageIcons.sqlIcon;

            default :
                return PageIcons.unknownFieldIcon;
        }
    }

    /**
     * Creates a {@link DefaultTableCellRenderer} for a icon value to center align the icon.
     *
     * @param icon The icon
     * @return The renderer to center align for the icon
     */
    public static TableCellRenderer createIconRenderer( Icon icon )
    {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment( SwingConstants.CENTER );
        renderer.setIcon( icon );
        return renderer;
    }

    /**
     * Creates a {@link DefaultTableCellRenderer} for a column header to show the sort state by icons.
     *
     * @param provider The provider for the sort state
     * @return The renderer for the sort state
     */
    public static TableCellRenderer createSortRenderer( final SortStateProvider provider )
    {
        return new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int column )
            {
                // The superclass call sets text, colours and border first. Alignment and icon must
                // be set afterwards on the same reused component.
                super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                setHorizontalAlignment( CENTER );

                GroupingField.SortOrder state = provider.getSortState( table, row, column );
                if(state == GroupingField.SortOrder.Original)
                {
                    setIcon( PageIcons.sortOriginalIcon );
                }
                else if(state == GroupingField.SortOrder.Descending)
                {
                    setIcon( PageIcons.sortDownIcon );
                }
                else
                {
                    setIcon( PageIcons.sortUpIcon );
                }

                return this;
            }
        };
    }

    /**
     * Checks if the model contains the specified summary.
     *
     * @param chartValue The summary
     * @param listModel  The model to search
     * @return True if the model contains the summary, otherwise false
     */
    public static boolean containsElement( SummaryField2 chartValue, ListModel<?> listModel )
    {
        for ( int i = 0; i < listModel.getSize(); i++ )
        {
            Object elementAt = listModel.getElementAt( i );
            // The list elements are compared with equals against the summary's field, not against
            // the summary itself.
            if ( chartValue.getField().equals( elementAt ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Provider interface to get the sort state of a column
     *
     */
    public static interface SortStateProvider
    {
        /**
         * Gets the sort state of the special field at the column number.
         *
         * @param table The table
         * @param row   A row number from the table
         * @param col   A column number from the table
         * @return The sort state of the column
         */
        GroupingField.SortOrder getSortState( JTable table, int row, int col );
    }

    /**
     * Create a highlight icon or update an existing icon. If caching is enabled then a tinted image is cached for
     * every color.
     * @param baseIcon The base icon to create a highlight icon
     * @param color The color to highlight
     * @param useCache True to draw a cached tinted copy of the base icon, false to draw a colored rectangle
     * @return Base icon with the highlight color
     */
    public static Icon createHighlightedIcon( Icon baseIcon, Color color, boolean useCache )
    {
        // Each call reconfigures and returns the same object. An icon returned earlier therefore
        // paints with the latest base icon, color and cache flag.
        if ( highlightIcon == null )
        {
            highlightIcon = new HighlightIcon();
        }
        highlightIcon.icon = baseIcon;
        highlightIcon.color = color;
        highlightIcon.useCache = useCache;

        return highlightIcon;
    }

    private static class HighlightIcon implements Icon
    {
        /**
         * The cache is keyed only by color and shared by all instances. The first base icon tinted
         * with a color is reused for that color, whatever base icon is set later.
         */
        private static Map<Color, Image> imageCache = new HashMap<Color, Image>();

        private Icon icon;

        private Color color;

        private boolean useCache;

        @Override
        public int getIconHeight()
        {
            return icon.getIconHeight();
        }

        @Override
        public int getIconWidth()
        {
            return icon.getIconWidth();
        }

        @Override
        public void paintIcon( Component c, Graphics g, int x, int y )
        {
            if ( icon != null )
            {
                g.setColor( color );
                int width = getIconWidth();
                int height = getIconHeight();

                if ( useCache )
                {
                    Image highlightRect = imageCache.get( color );
                    if ( highlightRect == null )
                    {
                        // The buffer has an alpha channel, so transparent pixels of the base icon
                        // stay transparent and are skipped by the tint filter.
                        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_4BYTE_ABGR );

                        Graphics graphics = image.getGraphics();
                        icon.paintIcon( c, graphics, 0, 0 );
                        highlightRect = ColorTintFilter.tintImage( image, color );

                        imageCache.put( color, highlightRect );
                    }
                    g.drawImage( highlightRect, x, y, null );
                }
                else
                {
                    icon.paintIcon( c, g, x, y );

                    Graphics2D gg = (Graphics2D)g;
                    gg.setStroke( new BasicStroke( 0.5f ) );
                    gg.setColor( color );

                    // This draws a 5x7 swatch at the bottom-right corner with a 1 px frame. For a
                    // 16x16 icon at 0,0 the fill covers x 12–16 and y 9–15. The frame reaches x
                    // 11–17 and y 8–16, one pixel beyond the icon's bounds.
                    Rectangle rect = new Rectangle( x + width - 4, y + height - 7, 5, 7 );

                    gg.fillRect( rect.x, rect.y, rect.width, rect.height );

                    gg.setColor( Color.BLACK );
                    gg.drawLine( rect.x, rect.y - 1, rect.x + rect.width - 1, rect.y - 1 );
                    gg.drawLine( rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height - 1 );
                    gg.drawLine( rect.x, rect.y + rect.height, rect.x + rect.width - 1, rect.y + rect.height );
                    gg.drawLine( rect.x - 1, rect.y, rect.x - 1, rect.y + rect.height - 1 );
                    gg.setColor( color.brighter() );
                    gg.drawLine( rect.x, rect.y, rect.x, rect.y + rect.height - 1 );
                    gg.setColor( Color.DARK_GRAY );
                    gg.drawLine( rect.x, rect.y + 1, rect.x + rect.width - 1, rect.y + 1 );
                }
            }
        }
    }

    private static class ColorTintFilter extends RGBImageFilter
    {
        private float hue;

        /**
         * Creates a filter to tint a {@link Color} to an image.
         *
         * @param color The color to tint
         */
        public ColorTintFilter( Color color )
        {
            // Only the hue of the tint color is kept, and each pixel keeps its own saturation and
            // brightness. Grey pixels, whose saturation is 0, therefore stay grey.
            hue = Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), null )[0];

            // filterRGB ignores the coordinates, so RGBImageFilter may filter an indexed image's
            // palette once instead of every pixel.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB( int x, int y, int rgb )
        {
         // Replace the hue of the RGB value, keep saturation and brightness.

            int alpha = rgb & 0xff000000;

            // leave alpha-zero pixel unchanged
            if ( alpha == 0 )
                return rgb;

            int r = ( rgb >> 16 ) & 0xff;
            int g = ( rgb >> 8 ) & 0xff;
            int b = rgb & 0xff;
            float[] hsb = Color.RGBtoHSB( r, g, b, null );
            // HSBtoRGB returns an opaque value, so it is masked and the source alpha is put back.
            // This keeps partial transparency; for example, a pixel with alpha 0x80 keeps 0x80.
            rgb = (Color.HSBtoRGB( hue, hsb[1], hsb[2] ) & 0x00ffffff) | alpha;

            return rgb;
        }

        /**
         * Create a new image with a tint color.
         *
         * @param image The image to create a new image with a tint color. The image should include a alpha channel.
         * @param color The {@link Color} to tint
         * @return The image
         */
        public static Image tintImage( Image image, Color color )
        {
            ColorTintFilter grayFilter = new ColorTintFilter( color );
            ImageProducer prod = new FilteredImageSource( image.getSource(), grayFilter );
            return Toolkit.getDefaultToolkit().createImage( prod );
        }

    }

    /**
     * Converts a list of {@link QueryParameter} to a list of {@link PromptData}.
     *
     * @param toConvert The list with QueryParameter
     * @return The PromptData result
     */
    public static PromptData[] toPromptData( List<QueryParameter> toConvert )
    {
        PromptData[] newarray = new PromptData[toConvert.size()];

        for ( int i = 0; i < toConvert.size(); i++ )
        {
            int dataType = toConvert.get( i ).getDataType();
            boolean isList = false;
            // -1 is passed through unchanged and never treated as a list. Otherwise bit 0x80 flags
            // a list and the low 7 bits are the type; for example, 0x8B gives a list of type 0x0B.
            if ( dataType != -1 )
            {
                // the flag 0x80 marks a list type
                isList = (dataType & 0x80) > 0;
                dataType &= 0x7F;
            }

            // Create prompt data for the parameter
            newarray[i] = new PromptData( toConvert.get( i ).getColumnName(), "", "", new String[0], new String[0], //$NON-NLS-1$ //$NON-NLS-2$
                                          dataType, !isList, isList, false, true, false, false, "", null, null ); //$NON-NLS-1$
        }
        return newarray;
    }

    /**
     * Applies prompt values from array prompts to values of parameters list and returns the updated parameters.
     *
     * @param prompts The prompt data with user defined values
     * @param model   The parameter list
     * @return The updated parameter list
     */
    public static List<QueryParameter> applyPromptValues( PromptData[] prompts, List<QueryParameter> model )
    {
        // Values are matched by position, so both must have the same length and order.
        if ( model.size() != prompts.length )
        {
            throw new IllegalStateException( "The count of prompts " + prompts.length
                    + " not same as the count of parameters " + model.size() );
        }

        // All values are read first, so no parameter is changed until every prompt has been read.
        Object[] promptValues = collectChosenValues( prompts );
        for ( int i = 0; i < prompts.length; i++ )
        {
            model.get( i ).setValue( promptValues[i] );
        }
        return model;
    }

    private static final Object[] collectChosenValues( PromptData[] prompts )
    {
        Object[] params = new Object[prompts.length];
        for ( int i = 0; i < prompts.length; i++ )
        {
            params[i] = prompts[i].getChosenValue();
        }
        return params;
    }

    /**
     * Gets display name of a source. If this source is derived, the end of name ";1"
     * will be removed.
     *
     * @param tableSource The source
     * @return The display name
     */
    public static String getDisplayName(TableSource2 tableSource)
    {
        String name = tableSource.toString();
        // Only derived sources lose a trailing ";1"; a null name is returned unchanged.
        if(tableSource.isDerived() && name != null && name.endsWith( ";1" )) //$NON-NLS-1$
        {
            name = name.substring( 0, name.length() - 2 );
        }
        return name;
    }
}
