/*
 * Shows one license key as a focusable, underlined label inside a LicenseKeyPanel, shortening long
 * keys and putting the full key into a wrapped HTML tooltip. Keyboard, mouse and focus events go
 * to the owning panel, which moves focus between keys, removes the current key, scrolls and fires
 * change events. The label in turn asks the panel for its selection and text colors. A context
 * menu exports the key to a text file or deletes it, and the menu shortcut plus V pastes clipboard
 * text as new keys. When built without an icon the label keeps no key and skips the tooltip,
 * highlight colors, underline, icon swaps and popup.
 */
package com.inet.designer.swing.configuration;

import com.inet.swing.LaF;
import com.inet.swing.configuration.renderer.Renderer;
import com.inet.swing.image.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Registers itself as its own focus, key, mouse, popup and menu-item listener, so all event
 * handling for the label lives in the methods below.
 */
public class LicenseKeyLabel extends JLabel implements ActionListener, FocusListener, KeyListener, MouseListener, PopupMenuListener
{
    /**
     * Panel holding all key labels. It supplies colors and the enabled state, and it does focus
     * movement, removal, scrolling and change notification for this label.
     */
    private LicenseKeyPanel owner;

    private JPopupMenu popupMenu;

    /**
     * False makes the label display only: the constructor sets key to null, and updateColors,
     * paint, the icon swaps and showPopup skip their work.
     */
    private boolean showIcon = true;

    /**
     * Full, unshortened key as passed to the constructor, used for the tooltip and for export. It
     * is null when showIcon is false.
     */
    private String key = null;

    /**
     * True while the context menu is visible, so focusLost keeps the highlight on the key the menu
     * belongs to.
     */
    private boolean popupOpen = false;

    /**
     * An invalid key is drawn in LaF.jfcRedDark instead of the panel's text colors, whether
     * selected or not.
     */
    private boolean validFlag = true;

    /**
     * The highlighted state, repaint colors on change
     */
    private boolean highlighted;

    /**
     * Creates a new license key label
     * 
     * @param owner The parent
     * @param key the key
     * @param showIcon Show an icon left of the text
     */
    public LicenseKeyLabel( LicenseKeyPanel owner, String key, boolean showIcon )
    {
        this.owner = owner;
        this.validFlag = true;

        this.setOpaque( false );

        this.addFocusListener( this );
        this.addKeyListener( this );
        this.addMouseListener( this );
        try
        {
            // Binds the platform menu shortcut plus V (Ctrl+V, or Command+V on macOS) to the paste
            // action. Without a display, getMenuShortcutKeyMask throws HeadlessException; only the
            // binding is skipped, and the action below is still registered.
            this.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_V, Toolkit.getDefaultToolkit()
                    .getMenuShortcutKeyMask() ), "LicensePaste" );
        }
        catch( HeadlessException hd )
        {
            // headless environment, no paste shortcut
        }
        this.getActionMap().put( "LicensePaste", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // Reads the clipboard as text. Non-string content ends in the
                    // UnsupportedFlavorException branch, and the paste then does nothing.
                    final Object object = Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
                    String data = object.toString().trim();
                    // Drops one trailing separator, e.g. "KEY1,KEY2;" becomes "KEY1,KEY2", while
                    // "KEY;;" still keeps one ';'. Text that is empty after trimming adds nothing.
                    if( data.endsWith( "," ) || data.endsWith( ";" ) )
                    {
                        data = data.substring( 0, data.length() - 1 );
                    }
                    if( data.length() > 0 )
                    {
                        // The owner parses and adds the text and returns a label. That label is
                        // scrolled into view before listeners are told the license set changed.
                        LicenseKeyLabel label = LicenseKeyLabel.this.owner.addLicenseKeys( data, false );
                        LicenseKeyLabel.this.owner.scrollVisible( label.getBounds(), true );
                        LicenseKeyLabel.this.owner.fireLicenseChanged();
                    }
                }
                catch( HeadlessException hd )
                {
                    // headless environment, no clipboard
                }
                catch( UnsupportedFlavorException e1 )
                {
                    // the clipboard has not a string field
                }
                catch( IOException e1 )
                {
                    // ignored
                }
            }
        } );

        // Copies the look-and-feel color into a plain Color, so later look-and-feel updates that
        // replace UIResource values leave it unchanged.
        setForeground( new Color( UIManager.getColor( "TextField.foreground" ).getRGB() ) ); // $NON-NLS-1$
        this.setFocusable( true );

        // The field keeps the full key before the local parameter is shortened for display. The
        // key must not be null, since its length is read next.
        this.key = key;
        // A key over 20 characters shows its first 18 characters followed by "...". For example, a
        // 25-character key is displayed as 21 characters.
        if( key.length() > 20 )
        {
            key = key.substring( 0, 18 ) + "..."; //$NON-NLS-1$
        }
        setText( key );
        if( showIcon )
        {
            setIcon( loadIcon( "licensespace.gif" ) ); // $NON-NLS-1$
            setIconTextGap( 2 );
            // The text is placed to the left of the icon, two pixels away, so the icon sits at the
            // right end of the label.
            setHorizontalTextPosition( SwingConstants.LEFT );
        }
        this.showIcon = showIcon;

        Font fontDefault = UIManager.getFont( "TextField.font" ); // $NON-NLS-1$
        setFont( new Font( fontDefault.getFamily(), Font.PLAIN, fontDefault.getSize() ) );

        if( showIcon )
        {
            int keyLength = 30;
            // build tooltip as html
            StringBuilder keyTooltip = new StringBuilder();
            if( this.key.length() > keyLength )
            {
                keyTooltip.append( "<html>" ); //$NON-NLS-1$
                int i = 0;
                // Splits the key into 30-character lines joined by <br>. The loop runs only while
                // a full line plus more text remains, so the last piece is never empty. A
                // 70-character key gives lines of 30, 30 and 10; a 60-character key gives 30 and
                // 30.
                while( (i * keyLength) + keyLength < this.key.length() )
                {
                    // The start index keyLength * i++ is evaluated before the end index, so each
                    // piece spans 30*i to 30*(i+1) for the old value of i.
                    keyTooltip.append( this.key.substring( keyLength * i++, (keyLength * i) ) ).append( "<br>" ); //$NON-NLS-1$ 
                }
                keyTooltip.append( this.key.substring( keyLength * i ) );
                keyTooltip.append( "</html>" ); //$NON-NLS-1$
            }
            else
            {
                keyTooltip.append( this.key );
            }
            setToolTipText( keyTooltip.toString().trim() );
        }
        else
        {
            // A display-only label keeps no key, so getKey returns null for it.
            this.key = null;
        }

        // actionPerformed tells the menu items apart only by the names "export" and "delete", so
        // these names and the checks there must match.
        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener( this );
        JMenuItem menu = new JMenuItem( Renderer.MSG_RENDERER.getMsg( "license.export" ) ); // $NON-NLS-1$
        menu.setName( "export" ); // $NON-NLS-1$
        menu.addActionListener( this );
        popupMenu.add( menu );
        menu = new JMenuItem( Renderer.MSG_RENDERER.getMsg( "license.delete" ) ); // $NON-NLS-1$
        menu.setName( "delete" ); // $NON-NLS-1$
        menu.addActionListener( this );
        popupMenu.add( menu );
        // Applies the unselected colors once. This does nothing if the label is already disabled.
        updateColors( false );
    }

    /**
     * Loads an icon using the ImageUtils
     *
     * @param fileName - relative path, for example ("Bundle.gif")
     * @return Icon with the image
     */
    private ImageIcon loadIcon( String fileName )
    {
        return ImageUtils.getImageIcon( "./" + fileName, getClass() ); // $NON-NLS-1$
    }

    /**
     * @return the license key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Sets the colors and opacity for the selected or unselected state. Nothing changes while the
     * label is disabled or display only. highlighted records the requested state so setValidFlag
     * can apply it again. Selected uses the owner's selection colors on an opaque background;
     * unselected goes back to transparent with the owner's background and text color.
     */
    public void updateColors( boolean selected )
    {
        if( !isEnabled() )
        {
            return;
        }
        if( showIcon ) // don't change label if the key should not be entered
        {
            highlighted = selected;
            if( selected )
            {
                setBackground( new Color( owner.getSelectionColor().getRGB() ) );
                if( validFlag )
                {
                    setForeground( new Color( owner.getSelectedTextColor().getRGB() ) );
                }
                else
                {
                    setForeground( LaF.jfcRedDark );
                }
                // A background is painted only when the label is opaque, so selecting turns
                // opacity on and deselecting turns it off.
                setOpaque( true );
            }
            else
            {
                setBackground( owner.getBackground() );
                if( validFlag )
                {
                    setForeground( owner.getTextForeground() );
                }
                else
                {
                    setForeground( LaF.jfcRedDark );
                }

                setOpaque( false );
            }
        }
    }

    @Override
    public void paint( Graphics g )
    {
        super.paint( g );

        if( showIcon ) // don't change label if the key should not be entered
        {
            // Underlines the icon and text together in the current foreground color, starting at x
            // = 0. y is half the label height plus half the text height; height 20 and text height
            // 14 give y = 17. The width is the icon width plus the gap plus the text width.
            Color c = getForeground();
            FontMetrics fm = getFontMetrics( getFont() );
            Rectangle2D textBounds = fm.getStringBounds( getText(), g );
            int y = getHeight() / 2 + (int)(textBounds.getHeight() / 2.0);
            int width = (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap()) + (int)textBounds.getWidth();
            g.setColor( c );
            g.drawLine( 0, y, width, y );
        }
    }

    @Override
    public void focusGained( FocusEvent e )
    {
        // Highlights the label and makes it the owner's current key, so removal and arrow
        // navigation start here. It then lays out and scrolls into view.
        updateColors( true );
        owner.focusKey( this );
        validate();
        owner.scrollVisible( getBounds(), true );
    }

    @Override
    public void focusLost( FocusEvent e )
    {
        // Stays highlighted while the context menu is open, so the key the menu acts on remains
        // marked.
        updateColors( popupOpen );
        validate();
    }

    @Override
    public void keyPressed( KeyEvent e )
    {
        // Each key is checked on its own. Delete and Backspace both remove the owner's current
        // key, which focusGained set to this label.
        if( e.getKeyCode() == KeyEvent.VK_LEFT )
        {
            owner.focusPreviousKey();
        }
        if( e.getKeyCode() == KeyEvent.VK_RIGHT )
        {
            owner.focusNextKey();
        }
        if( e.getKeyCode() == KeyEvent.VK_DELETE )
        {
            owner.removeCurrentKey( true );
        }
        if( e.getKeyCode() == KeyEvent.VK_BACK_SPACE )
        {
            owner.removeCurrentKey( true );
        }
        if( e.getKeyCode() == KeyEvent.VK_HOME )
        {
            owner.focusKeyAt( 0 );
        }
        if( e.getKeyCode() == KeyEvent.VK_END )
        {
            owner.focusEnd();
        }
    }

    @Override
    public void keyReleased( KeyEvent e )
    {
        // nothing to do
    }

    @Override
    public void keyTyped( KeyEvent e )
    {
        // nothing to do
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
        // Any click opens the context menu, not only a popup trigger.
        showPopup( (Component)e.getSource(), e.getX(), e.getY() );
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
        if( showIcon && owner.isEnabled() ) // don't change the state if the field is not enabled
        {
            setIcon( loadIcon( "licensearrow.gif" ) ); // $NON-NLS-1$
        }
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
        if( showIcon && owner.isEnabled() ) // don't change the state if the field is not enabled
        {
            setIcon( loadIcon( "licensespace.gif" ) ); // $NON-NLS-1$
        }
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
        // Requesting focus first makes this the owner's current key, through focusGained, before
        // the menu can act on it.
        requestFocus();
        // The popup trigger is checked on both press and release because platforms differ in which
        // event carries it.
        if( e.isPopupTrigger() )
        {
            showPopup( (Component)e.getSource(), e.getX(), e.getY() );
        }
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        if( e.isPopupTrigger() )
        {
            showPopup( (Component)e.getSource(), e.getX(), e.getY() );
        }
    }

    private void showPopup( Component parent, int posX, int posY )
    {
        // The menu opens only for a label that has a key and an enabled owner, so export always
        // has a non-null key to write.
        if( showIcon && owner.isEnabled() ) // don't change the state if the field is not enabled
        {
            popupMenu.show( parent, posX, posY );
        }
    }

    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource() instanceof JMenuItem )
        {
            String name = ((JMenuItem)e.getSource()).getName();
            if( name.equals( "export" ) )
            {
                // Create a file chooser
                final JFileChooser fc = new JFileChooser();

                // Allow the possibility to change this setting
                fc.setAcceptAllFileFilterUsed( true );
                // Set open dialog box or save dialog box
                fc.setDialogType( JFileChooser.SAVE_DIALOG );
                // Set Title
                fc.setDialogTitle( Renderer.MSG_RENDERER.getMsg( "filechooser.title.export" ) ); // $NON-NLS-1$
                // Allow files and directories
                fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );

                // Set the Desktop in the user home as the default working path
                File currentDir = new File( System.getProperty( "user.home" ) + File.separator + "Desktop" );
                // The Desktop folder under the user home is used only if it exists; otherwise the
                // chooser keeps its default directory.
                if( currentDir.exists() )
                {
                    fc.setCurrentDirectory( currentDir );
                }

                // Allow selecting a single file only
                fc.setMultiSelectionEnabled( false );
                fc.setSelectedFile( new File( "LicenseKey.txt" ) );
                // Show dialog and wait user's action
                int returnVal = fc.showDialog( this, Renderer.MSG_RENDERER.getMsg( "filechooser.button.export" ) ); // $NON-NLS-1$

                if( returnVal == JFileChooser.APPROVE_OPTION )
                {
                    // When user clicks OK button, get the selected file. if the selected file already exist ask if it
                    // should be overwritten.
                    File selectedFile = fc.getSelectedFile();
                    // Because of short-circuiting, the overwrite question is asked only for an
                    // existing file, and a No answer skips the export.
                    if( !selectedFile.exists()
                            || JOptionPane.showConfirmDialog( this,
                                                              Renderer.MSG_RENDERER.getMsg( "filechooser.fileExistsOverwrite.question" ),
                                                              Renderer.MSG_RENDERER.getMsg( "filechooser.fileExistsOverwrite.title" ),
                                                              JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
                    {
                        exportToFile( selectedFile );
                    }
                }
            }
            else if( name.equals( "delete" ) )
            {
                // Makes this label current first, so removeCurrentKey deletes this key even if
                // another key held focus.
                owner.focusKey( this );
                owner.removeCurrentKey( true );
            }
        }
    }

    /**
     * export the LicenseKey into file
     */
    private void exportToFile( File selectedFile )
    {
        try
        {
            // Writes the trimmed key with no line break. A file that cannot be opened is only
            // reported on standard error, and PrintWriter does not throw on later write errors.
            PrintWriter writer = new PrintWriter( selectedFile );
            writer.print( getKey().trim() );
            writer.close();
        }
        catch( FileNotFoundException fnfe )
        {
            fnfe.printStackTrace( System.err );
        }
    }

    @Override
    public void popupMenuCanceled( PopupMenuEvent e )
    {
        popupOpen = true;
    }

    @Override
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
    {
        popupOpen = false;
    }

    @Override
    public void popupMenuWillBecomeVisible( PopupMenuEvent e )
    {
        popupOpen = true;
    }

    /**
     * @param validFlag The validFlag to set.
     */
    public void setValidFlag( boolean validFlag )
    {
        // Applies the colors again with the stored highlight state, so the new validity shows at
        // once.
        this.validFlag = validFlag;
        updateColors( highlighted );
    }

    /**
     * @return Returns the validFlag.
     */
    public boolean isValidFlag()
    {
        return validFlag;
    }
}
