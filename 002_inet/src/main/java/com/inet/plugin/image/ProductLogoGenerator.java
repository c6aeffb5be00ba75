package com.inet.plugin.image;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.RemoteGuiInformation;
import com.inet.plugin.ServerPluginManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.annotation.SuppressFBWarnings;
import javax.imageio.ImageIO;

/**
 * Helper class for generating customized product logos.
 * <p>
 * Caches the generated logos
 *
 */
public class ProductLogoGenerator
{

    /**
     * Setting for the logo URL
     */
    private static final ConfigValue<String> logoUrlSetting = new ConfigValue<>( ConfigKey.IMPRINT_LOGO_URL );

    /**
     * Setting whether the logo from the logo URL is shown with text
     */
    private static final ConfigValue<Boolean> logoWithTextSetting = new ConfigValue<>( ConfigKey.IMPRINT_LOGO_WITH_TEXT );

    // Storing all kinds of logos (with heights, with font color types, ...)
    private static HashMap<Integer, byte[]> logoCache = new HashMap<>();

    /**
     * Held apart from logoCache because vendor logos use the application name as text, so the
     * title check that clears logoCache does not apply to them.
     */
    private static HashMap<Integer, byte[]> vendorLogoCache = new HashMap<>();

    // storing only the already scaled logos (icon only) by their target height, padding and text color
    private static HashMap<Integer, byte[]> scaledLogoCache = new HashMap<>();

    /**
     * The caches are static and unsynchronized; these three values hold the inputs the cached
     * images were built from, and any change clears the matching caches.
     */
    private static String cachedTitle = null;

    private static String cachedLogoUrl = null;

    private static Boolean cachedIconOnly = null;

    /**
     * Get the logo for the product needed for the GUI-Page
     *
     * @param providedLogoURL override the URL of the logo instead of using the logo from settings
     * @param title the title of an applications used in the logo if settings is text with logo
     * @param targetHeight the height of the resulting image
     * @param icononly generate only the logo icon without the title
     * @param inverseTextColor the color of the text: false = WHITE, true = BLACK
     * @param vendorLogo use the application name as text and ignore the configured logo URL
     * @param fallbackToGenerated if no logo URL could be determined, generate the logo anyway instead of returning null
     * @param cacheLogo whether the logo is taken from and stored in the cache
     * @param includePadding add padding around the logo; an icon without padding fills the whole height
     * @return byte array of the generated logo or if title or logo is empty or not found null is returned
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public static byte[] getLogo( String providedLogoURL, String title, int targetHeight, boolean icononly, boolean inverseTextColor,
                           boolean vendorLogo, boolean fallbackToGenerated, boolean cacheLogo, boolean includePadding )
    {
        URL logoURL = null;
        if( !vendorLogo )
        {
            String logoUrl = providedLogoURL;
            if( logoUrl == null )
            {
                logoUrl = logoUrlSetting.get();
                // Only for the cached, settings-driven logo: when text is turned off in the
                // settings, the icon-only variant is forced.
                if( !icononly && cacheLogo && !logoWithTextSetting.get() )
                {
                    icononly = true;
                }
            }
            if( !StringFunctions.isEmpty( logoUrl ) )
            {
                URL logoURLFormString = IOFunctions.getURLFromString( logoUrl );
                // A remote http or https URL is accepted without checking it; a file or
                // persistence path found below may still override it.
                if( "http".equals( logoURLFormString.getProtocol() ) || "https".equals( logoURLFormString.getProtocol() ) )
                {
                    logoURL = logoURLFormString;
                }
                // handle case for persistence entry resolved URLs
                try
                {
                    // Paths.get throws for strings that are not valid paths, such as many URLs;
                    // the catch below skips those cases.
                    Path logoPath = Paths.get( logoUrl );
                    if( !logoPath.isAbsolute() )
                    {
                        // A relative path is looked up in the persistence, not in the working
                        // directory.
                        PersistenceEntry entry = Persistence.getInstance().resolve( logoUrl );
                        if( entry.exists() )
                        {
                            logoURL = entry.toURL();
                        }
                    }
                    else if( logoPath.toFile().exists() )
                    {
                        logoURL = logoPath.toUri().toURL();
                    }
                }
                catch( Exception e )
                {
                    // Ignore any errors for non 'normal' URLs
                }
                try
                {
                    // Last attempt: treat the setting as a plain file name, only if no other
                    // source matched.
                    if( logoURL == null && Paths.get( logoUrl ).toFile().isFile() )
                    {
                        logoURL = IOFunctions.getFileURL( logoUrl ); // logo filename is in setting
                    }
                }
                catch( IOException e )
                {
                    LogManager.getApplicationLogger().debug( e );
                }
            }
            // With no logo found and no fallback, null is returned at once; vendor logos skip this
            // block and are always generated.
            if( logoURL == null && !fallbackToGenerated )
            {
                return null;
            }
        }
        return generateProductLogo( logoURL, title, targetHeight, icononly, inverseTextColor, vendorLogo, cacheLogo, includePadding );
    }

    /**
     * Generate the logo for the product
     *
     * @param providedLogoURL override the URL of the logo instead of using the logo from the GUI information
     * @param title the title of an applications used in the logo if settings is text with logo
     * @param targetHeight the height of the resulting image
     * @param icononly generate only the logo icon without the title
     * @param inverseTextColor the color of the text: false = WHITE, true = BLACK
     * @param vendorLogo use the application name as text
     * @param cacheLogo whether the logo is taken from and stored in the cache
     * @param includePadding add padding around the logo; an icon without padding fills the whole height
     * @return byte array of the generated logo or if title or logo is empty or not found null is returned
     */
    public static byte[] generateProductLogo( URL providedLogoURL, String title, int targetHeight, boolean icononly, boolean inverseTextColor,
                                       boolean vendorLogo, boolean cacheLogo, boolean includePadding )
    {
        try
        {
            ServerPluginManager spm = ServerPluginManager.getInstance();
            ApplicationDescription applicationDescription = ApplicationDescription.get();
            RemoteGuiInformation remoteInfo = applicationDescription.getRemoteGuiInformation();
            // Recorded before the remote GUI default is filled in, so a logo provider is asked
            // only when the caller gave no URL.
            boolean hasProvidedLogoURL = providedLogoURL != null;
            if( providedLogoURL == null )
            {
                providedLogoURL = remoteInfo.getLogoURL();
            }
            if( title == null )
            {
                title = remoteInfo.getTitle();
            }
            if( StringFunctions.isEmpty( title ) )
            {
                title = applicationDescription.getApplicationName();
            }

            HashMap<Integer, byte[]> cache = logoCache;
            if( cacheLogo )
            {
                // The caches are keyed only by height and color, so any change in title, logo URL
                // or icon-only mode must clear them first, or stale images would be returned.
                if( cachedTitle == null || !cachedTitle.equals( title ) )
                {
                    logoCache.clear();
                    cachedTitle = title;
                }
                // A change of URL also clears scaledLogoCache, since scaled icons depend only on
                // the image and not on the title.
                if( providedLogoURL != null && (cachedLogoUrl == null || !cachedLogoUrl.equals( providedLogoURL.toString() )) )
                {
                    logoCache.clear();
                    scaledLogoCache.clear();
                    cachedLogoUrl = providedLogoURL.toString();
                }

                if( cachedIconOnly == null || cachedIconOnly.booleanValue() != icononly )
                {
                    logoCache.clear();
                    scaledLogoCache.clear();
                    cachedIconOnly = icononly;
                }
            }
            if( vendorLogo )
            {
                title = applicationDescription.getApplicationName();
                cache = vendorLogoCache;
            }
            float factor = 0.75f; // the logo uses only this part of the target height, the rest is padding
            // With padding or text the logo uses 75% of the height, e.g. target 40 gives 30; an
            // icon without padding fills the whole 40.
            int height = (int)Math.floor( targetHeight * (!includePadding && icononly ? 1f : factor) );
            BufferedImage renderedTitle = null;
            ProductLogoProvider optLogoProvider = spm.getOptionalInstance( ProductLogoProvider.class );
            if( optLogoProvider != null && !hasProvidedLogoURL )
            {
                renderedTitle = optLogoProvider.provideLogo( title, height, icononly, inverseTextColor );
            }
            if( (providedLogoURL != null && icononly) || renderedTitle != null )
            {
                // The scaled icon cache is keyed by target height, padding and text color.
                Integer scaledKey = Integer.valueOf( targetHeight * 4 + (includePadding ? 2 : 0) + (inverseTextColor ? 1 : 0) );
                byte[] logoImage = cacheLogo ? scaledLogoCache.get( scaledKey ) : null;
                if( logoImage == null )
                {
                    int widthLogo = 0;
                    Image scaledLogo = null;
                    if( renderedTitle != null )
                    {
                        scaledLogo = renderedTitle;
                        widthLogo = renderedTitle.getWidth();
                    }
                    else
                    {
                        BufferedImage logo = ImageIO.read( providedLogoURL );
                        if( logo == null )
                        {
                            throw new FileNotFoundException( providedLogoURL.toString() );
                        }
                        // Keeps the aspect ratio, e.g. a 200x100 image at height 30 gives width
                        // 60.
                        widthLogo = (int)Math.round( logo.getWidth() / ((double)logo.getHeight()) * height );
                        scaledLogo = logo.getScaledInstance( widthLogo, height, Image.SCALE_SMOOTH );
                    }

                    // Half the spare height is used as a margin on every side, e.g. (40 - 30) / 2
                    // = 5.
                    int heightDiff = (targetHeight - height) / 2;
                    BufferedImage logoLabel = createImage( widthLogo + heightDiff * 2, targetHeight );
                    Graphics2D graphLogoLabel = (Graphics2D)logoLabel.getGraphics();
                    applyRenderingHints( graphLogoLabel );

                    graphLogoLabel.drawImage( scaledLogo, heightDiff, heightDiff, widthLogo, height, null );

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    ImageIO.write( logoLabel, "PNG", outStream );
                    logoImage = outStream.toByteArray();
                    if( cacheLogo )
                    {
                        scaledLogoCache.put( scaledKey, logoImage );
                    }
                    else
                    {
                        return logoImage;
                    }
                }
                return logoImage;
            }
            else
            {
                // A negative key separates black text from white text at the same height, e.g. 40
                // and -40.
                Integer key = Integer.valueOf( targetHeight * (inverseTextColor ? -1 : 1) );

                byte[] logoImage = cacheLogo ? cache.get( key ) : null;
                // Without a logo URL and with nothing cached, no image is built and null is
                // returned.
                if( logoImage == null && providedLogoURL != null )
                {

                    // The working canvas is seven times as wide as it is high; the text must fit
                    // into 95% of its width less one height, left free for the icon.
                    BufferedImage rawlogoLabel = createImage( targetHeight * 7, targetHeight );
                    Graphics2D graphics = (Graphics2D)rawlogoLabel.getGraphics();
                    applyRenderingHints( graphics );
                    Font font = graphics.getFont();
                    font = font.deriveFont( Font.BOLD | Font.ITALIC );
                    TextLayout layout = new TextLayout( title, font, graphics.getFontRenderContext() );
                    Rectangle2D textrec = layout.getBounds();
                    // Starting at the full canvas size makes sure the loop below runs at least
                    // once, so the font size is always set.
                    double textwidth = rawlogoLabel.getWidth( null );
                    double textheight = rawlogoLabel.getHeight( null );
                    double widthautoscale = (rawlogoLabel.getWidth( null ) - targetHeight) * 0.95;
                    double heightautoscale = rawlogoLabel.getHeight( null ) * 0.8;
                    // Starts at the logo height and drops by 1 until the measured text bounds,
                    // with ascent, descent and leading, fit.
                    float fontSize = Math.min( rawlogoLabel.getHeight(), height );
                    // shrink the font until the text fits into the label
                    while( textwidth >= widthautoscale || textheight >= heightautoscale )
                    {
                        font = font.deriveFont( --fontSize );
                        layout = new TextLayout( title, font, graphics.getFontRenderContext() );
                        textrec = layout.getBounds();
                        Rectangle2D bounds = new Rectangle2D.Float( 0f, -layout.getAscent() - 2 * layout.getLeading(),
                                                                  layout.getAdvance(),
                                                                  (layout.getAscent() + layout.getDescent() + 2 * layout.getLeading()) )
                                                                                                                                       .createUnion( textrec );
                        textwidth = bounds.getWidth();
                        textheight = bounds.getHeight();
                    }

                    BufferedImage logo = ImageIO.read( providedLogoURL );
                    if( logo == null )
                    {
                        throw new FileNotFoundException( providedLogoURL.toString() );
                    }
                    int widthLogo = (int)Math.round( logo.getWidth() / ((double)logo.getHeight()) * height );
                    Image scaledLogo = logo.getScaledInstance( widthLogo, height, Image.SCALE_SMOOTH );

                    int widthDiff = (targetHeight - height) / 2;

                    // Divides by 0.95 to give back the text margin removed during fitting, plus
                    // the icon and its margins.
                    BufferedImage logoLabel = createImage( (int)Math.ceil( textwidth / 0.95 + widthLogo + widthDiff * 2 ), targetHeight );

                    Graphics2D graphLogoLabel = (Graphics2D)logoLabel.getGraphics();
                    applyRenderingHints( graphLogoLabel );

                    graphLogoLabel.drawImage( scaledLogo, widthDiff, widthDiff, widthLogo, height, null );
                    graphLogoLabel.setFont( font );
                    // Centers the measured text block vertically, then moves from the block's
                    // bottom up to the baseline.
                    int baseline = (int) (logoLabel.getHeight( null ) / 2 + textheight / 2 - layout.getDescent()
                                          - 2 * layout.getLeading());
                    graphLogoLabel.setColor( inverseTextColor ? Color.BLACK : Color.WHITE );
                    graphLogoLabel.drawString( title, widthLogo + widthDiff * 2, baseline );

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    ImageIO.write( logoLabel, "PNG", outStream );
                    logoImage = outStream.toByteArray();
                    if( cacheLogo )
                    {
                        cache.put( key, logoImage );
                    }
                    else
                    {
                        return logoImage;
                    }
                }
                return logoImage;
            }
        }
        catch( Throwable e )
        {
            LogManager.getApplicationLogger().warn( e );
        }
        return null;
    }

    private static BufferedImage createImage( int width, int height )
    {
        // ARGB keeps everything outside the drawn logo and text transparent in the PNG.
        return new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    }

    private static void applyRenderingHints( Graphics2D g2d )
    {
        g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                              RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g2d.setRenderingHint( RenderingHints.KEY_RENDERING,
                              RenderingHints.VALUE_RENDER_QUALITY );
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON );
        g2d.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
                              RenderingHints.VALUE_INTERPOLATION_BILINEAR );
    }

}
