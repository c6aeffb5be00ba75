/*
 * Builds a font formatting panel with a font name box, a size box kept in twips, a color picker,
 * bold, italic and underline toggles and four alignment toggles, and keeps one shared instance.
 * Each control turns its own event into an ActionEvent with a fixed command string and sends it
 * through the inherited listener list. On the shared bar, the router added by getInstance hands
 * each command to the matching DesignerApp handler. applyAttributes works the other way and sets
 * the controls to match the attributes of the selected text. create must build every control
 * before init touches them.
 */
package com.inet.designer.actions.toolbar;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorPickerButton;
import com.inet.designer.swing.SizeInputPanel;
import com.inet.designer.swing.fontbox.FontBoxFactory;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.swing.ButtonFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A panel with buttons to make font changes
 */
public class FontToolBar extends ToolBarPanel {

    /**
     * Shared bar returned by getInstance; it stays null until the first call, which is also the
     * only place a router is attached.
     */
    private static FontToolBar instance = null;
    /**
     * the "New" string
     */
    public static final String newLabel = Messages.getString( "FileActions.New_" );
    /**
     * bold button
     */
    public JToggleButton boldButton;
    /**
     * italic button
     */
    public JToggleButton italicButton;
    /**
     * underline button
     */
    public JToggleButton underlineButton;

    /**
     * Align left button
     */
    public JToggleButton alignLeftButton;

    /**
     * Align center button
     */
    public JToggleButton alignCenterButton;

    /**
     * Align right button
     */
    public JToggleButton alignRightButton;

    /**
     * Align justify button
     */
    public JToggleButton alignJustifyButton;

    /**
     * Color chooser field
     */
    public ColorPickerButton colorChooser;
    /**
     * font name combo box
     */
    public FontComboBox fontNameBox;

    /**
     * font size combo box
     */
    public SizeInputPanel fontSizeBox;

    /**
     * Static, so it is shared by every bar; applyAttributes merges each incoming set into it,
     * overwriting the keys that set holds and keeping other keys from earlier calls.
     */
    private final static SimpleAttributeSet currentAttributes = new SimpleAttributeSet();

    /**
     * Bold action
     */
    DesignerAction.NamedAction boldAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_bold.gif" ), Messages
        .getString( "Bold" ), KeyStroke.getKeyStroke( KeyEvent.VK_B, DesignerAction.getMenuShortcutMask() ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                // Bold is the only action with a key stroke, the menu shortcut plus B; it reports
                // the bold button as source with command "styleBold", which the router sends to
                // onFontStyleChanged by its "style" prefix.
                fireAction( new ActionEvent( boldButton, ActionEvent.ACTION_PERFORMED, "styleBold" ) );
            }
        };

    /**
     * Italic action
     */
    DesignerAction.NamedAction italicAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_italic.gif" ), Messages
        .getString( "Italic" ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                // Italic and underline follow the bold pattern and differ only in source and
                // command; both commands start with "style".
                fireAction( new ActionEvent( italicButton, ActionEvent.ACTION_PERFORMED, "styleItalic" ) );
            }
        };

    /**
     * Underline action
     */
    DesignerAction.NamedAction underlineAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_underlined.gif" ), Messages
        .getString( "Underline" ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                fireAction( new ActionEvent( underlineButton, ActionEvent.ACTION_PERFORMED, "styleUnderline" ) );
            }
        };

    /**
     * Align left action
     */
    public DesignerAction.NamedAction alignLeftAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_align_left.gif" ), Messages
        .getString( "FontToolBarPanel.alignLeft" ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                // The toggle has already flipped its own selection when this runs, so a click on
                // the selected left button would clear it; selectAlignment then forces this button
                // on and the other three off. Firing first means listeners run before the other
                // buttons are cleared.
                fireAction( new ActionEvent( alignLeftButton, ActionEvent.ACTION_PERFORMED, "alignLeft" ) );
                selectAlignment( StyleConstants.ALIGN_LEFT );
            }
        };

    /**
     * Align center action
     */
    public DesignerAction.NamedAction alignCenterAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_align_center.gif" ), Messages
        .getString( "FontToolBarPanel.alignCenter" ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                // Same pattern as left: fire "alignCenter", then make center the only selected
                // alignment button.
                fireAction( new ActionEvent( alignCenterButton, ActionEvent.ACTION_PERFORMED, "alignCenter" ) );
                selectAlignment( StyleConstants.ALIGN_CENTER );
            }
        };

    /**
     * Align right action
     */
    public DesignerAction.NamedAction alignRightAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_align_right.gif" ), Messages
        .getString( "FontToolBarPanel.alignRight" ) )
        {
            @Override
            public void actionPerformed( ActionEvent ae )
            {
                // Same pattern as left, with command "alignRight" and the right button left
                // selected.
                fireAction( new ActionEvent( alignRightButton, ActionEvent.ACTION_PERFORMED, "alignRight" ) );
                selectAlignment( StyleConstants.ALIGN_RIGHT );
            }
        };

    /**
     * Align justify action
     */
    DesignerAction.NamedAction alignJustifyAction = new DesignerAction.NamedAction( "", DesignerIcons.getIcon( "font_align_justify.gif" ), "Align justify" )
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {
            // "alignJustified" also starts with "align", so the router treats it like the other
            // three; this action's tooltip text is a fixed string, while its button gets a
            // localized label.
            fireAction( new ActionEvent( alignJustifyButton, ActionEvent.ACTION_PERFORMED, "alignJustified" ) );
            selectAlignment( StyleConstants.ALIGN_JUSTIFIED );
        }
    };

    /**
     * Holds the last state asked of setControlsEnabled, not the controls' real state. Starting as
     * true lets the first setControlsEnabled(false), reached from init, go through and disable all
     * ten controls.
     */
    private boolean controlsActive = true;

    /**
     * Private, so bars come only from create; create is public and returns a new bar with no
     * listeners each time, unlike getInstance.
     */
    private FontToolBar()
    {
    }

    /**
     * Create a new toolbar
     * 
     * @return new toolbar
     */
    public static final synchronized FontToolBar create()
    {
        // The order of these calls sets the left-to-right order: font name and size, then color,
        // style toggles and alignment toggles. createFontBoxes reads DesignerFrame.instance, so
        // the frame must exist first.
        FontToolBar bar = new FontToolBar();
        bar.createFontBoxes();
        bar.createColorButton();
        bar.createStyleButtons();
        bar.createAlignButtons( true );
        // init must come after all create calls, since setEnabled reaches setControlsEnabled,
        // which dereferences every control field.
        bar.init();
        // init has disabled the controls with the panel already, so this call returns at once
        // without touching them.
        bar.setControlsEnabled( false );
        return bar;
    }

    /**
     * Singleton getter
     * 
     * @return instance
     */
    public static synchronized FontToolBar getInstance()
    {
        // Both getInstance and create are synchronized on the class, so concurrent first calls
        // build only one shared bar.
        if ( instance == null )
        {
            instance = create();
            // Only the shared bar gets an ActionRouter; on a bar from create alone, fireAction
            // reaches no listener and clicks change nothing outside the bar.
            instance.addActionListener( new ActionRouter() );
        }
        return instance;
    }

    /**
     * Set all the controls in the font tool bar enabled or disabled.
     * 
     * @param enabled
     *            true to enable; false to disable
     */
    public void setControlsEnabled( boolean enabled )
    {
        // A request equal to the last one returns without touching any control. Example:
        // setEnabled(true) after init moves the flag from false to true with the panel now
        // enabled, so all ten controls turn on.
        if ( controlsActive == enabled )
        {
            return;
        }
        controlsActive = enabled;

        // controlsActive keeps the requested state, while the controls themselves are enabled only
        // if the panel is enabled too. setEnabled passes the new panel state.
        enabled = enabled && isEnabled();
        // set the buttons enabled / disabled
        colorChooser.setEnabled( enabled );
        fontNameBox.setEnabled( enabled );
        fontSizeBox.setEnabled( enabled );
        boldButton.setEnabled( enabled );
        italicButton.setEnabled( enabled );
        underlineButton.setEnabled( enabled );
        alignLeftButton.setEnabled( enabled );
        alignCenterButton.setEnabled( enabled );
        alignRightButton.setEnabled( enabled );
        alignJustifyButton.setEnabled( enabled );
    }

    /**
     * Disables the panel and, through the setEnabled override, every control; selecting null
     * leaves the name box empty until applyAttributes sets a name.
     */
    private void init()
    {
        setEnabled( false );
        fontNameBox.setSelectedItem( null );
    }

    /**
     * The buttons are always created, so the fields are set for setControlsEnabled and
     * selectAlignment; the flag only decides whether they are placed in the panel, and create
     * passes true.
     */
    private void createAlignButtons( boolean addToToolBar )
    {
        alignLeftButton = ButtonFactory.createToggleButton( alignLeftAction, Messages.getString( "FontToolBarPanel.alignLeft" ) );
        alignCenterButton = ButtonFactory.createToggleButton( alignCenterAction, Messages.getString( "FontToolBarPanel.alignCenter" ) );
        alignRightButton = ButtonFactory.createToggleButton( alignRightAction, Messages.getString( "FontToolBarPanel.alignRight" ) );
        alignJustifyButton = ButtonFactory.createToggleButton( alignJustifyAction, Messages
            .getString( "FontToolBarPanel.alignJustify" ) );
        if ( addToToolBar )
        {
            add( alignLeftButton );
            add( alignCenterButton );
            add( alignRightButton );
            add( alignJustifyButton );
        }
    }

    private void createStyleButtons()
    {
        // ToolBarPanel.add hides any button without an icon, so each style toggle shows only if
        // the button built from its action carries an icon.
        boldButton = ButtonFactory.createToggleButton( boldAction, Messages.getString( "Bold" ) );
        add( boldButton );
        italicButton = ButtonFactory.createToggleButton( italicAction, Messages.getString( "Italic" ) );
        add( italicButton );
        underlineButton = ButtonFactory.createToggleButton( underlineAction, Messages.getString( "Underline" ) );
        add( underlineButton );
        addSeparator();
    }

    private void createColorButton()
    {
        colorChooser = new ColorPickerButton();
        add( colorChooser );
        // Color changes arrive as ChangeEvents, so each one is recast as an ActionEvent with
        // command "fontColorChanged", which the router sends to onColorChanged.
        colorChooser.addColorChangeListener( new javax.swing.event.ChangeListener()
        {

            @Override
            public void stateChanged( javax.swing.event.ChangeEvent arg0 )
            {
                fireAction( new ActionEvent( colorChooser, ActionEvent.ACTION_PERFORMED, "fontColorChanged" ) );
            }
        } );
        colorChooser.setToolTipText( Messages.getString( "FontToolBarPanel.fontColor" ) );
        addSeparator();
    }

    private void createFontBoxes()
    {
        // Needs DesignerFrame.instance and its model to exist; the box lists local fonts for
        // whatever editor is active at this moment.
        fontNameBox = FontBoxFactory.getInstance().createComboBox( FontBoxFactory.FontSource.Local, DesignerFrame.instance.getModel()
            .getActiveEditor() );
        fontNameBox.setEditable( true );
        fontNameBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                // An editable JComboBox also fires "comboBoxEdited" when typing is confirmed; only
                // the selection change is forwarded as "fontNameChanged".
                if ( e.getActionCommand().equals( "comboBoxChanged" ) )
                {
                    fireAction( new ActionEvent( fontNameBox, ActionEvent.ACTION_PERFORMED, "fontNameChanged" ) );
                }
            }
        } );
        // Under GridBagLayout with default constraints the combo box gets its preferred size and
        // is centered inside this wrapper.
        JPanel panel = new JPanel( new java.awt.GridBagLayout() );
        panel.add( fontNameBox );
        add( panel );

        fontSizeBox = new SizeInputPanel();
        fontSizeBox.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                // Every action from the size panel is forwarded; unlike the name box, no command
                // is filtered out.
                fireAction( new ActionEvent( fontSizeBox, ActionEvent.ACTION_PERFORMED, "fontSizeChanged" ) );
            }
        } );
        add( fontSizeBox );
        addSeparator();
    }

    /**
     * Get the font name shown in the font name box
     * 
     * @return name
     */
    public String getFontName()
    {
        // Returns the localized name, which applyAttributes compares with the FontFamily
        // attribute.
        return fontNameBox.getLocalizedFontName();
    }

    /**
     * Get the font size shown in the font size box, in twips
     * 
     * @return size
     */
    public int getFontSize()
    {
        return fontSizeBox.getTwips();
    }

    /**
     * Get the font size shown in the font size box, in points
     * 
     * @return size
     */
    public int getFontSizePoints()
    {
        // Integer division truncates: 230 twips gives 11 points, and a box holding -1 gives 0.
        return fontSizeBox.getTwips() / 20;
    }

    /**
     * Is bold button selected?
     * 
     * @return <code>false</code> if not selected
     */
    public boolean isBold()
    {
        return boldButton.isSelected();
    }

    /**
     * Is italic button selected?
     * 
     * @return <code>false</code> if not selected
     */
    public boolean isItalic()
    {
        return italicButton.isSelected();
    }

    /**
     * Is underline button selected?
     * 
     * @return <code>false</code> if not selected
     */
    public boolean isUnderline()
    {
        return underlineButton.isSelected();
    }

    /**
     * Set enabled
     * 
     * @param b
     *            flag
     */
    @Override
    public void setEnabled( boolean b )
    {
        super.setEnabled( b );
        // The child controls follow the panel.
        setControlsEnabled( b );
    }

    /**
     * Apply the given {@link AttributeSet} to the UI display.
     * 
     * @param attributes
     *            The current attributes of the selected text.
     */
    public void applyAttributes( AttributeSet attributes )
    {
        // Without an active report editor, with null attributes or with the panel disabled, every
        // control keeps its current state.
        if ( ActiveViews.getActiveReportEditor( false ) == null )
        {
            return;
        }
        if ( attributes == null || !isEnabled() )
        {
            return;
        }

        currentAttributes.addAttributes( attributes );
        // The name box is written only when the name differs; a missing FontFamily clears the
        // shown name.
        String fontFamily = (String)attributes.getAttribute( StyleConstants.FontFamily );
        if ( fontFamily != null )
        {
            if ( !fontFamily.equals( getFontName() ) )
            {
                fontNameBox.setFontName( fontFamily );
            }
        }
        else
        {
            if ( fontNameBox.getLocalizedFontName() != null )
            {
                fontNameBox.setFontName( null );
            }
        }
        // "FontStyleTwips" wins over FontSize because it keeps fractions of a point: 230 twips is
        // set as is, where FontSize only holds whole points such as 11. With neither key present
        // the box is set to -1.
        Integer fontStyleTwips = (Integer)attributes.getAttribute( "FontStyleTwips" );
        Integer fontSize = (Integer)attributes.getAttribute( StyleConstants.FontSize );
        if ( fontStyleTwips != null )
        {
            int twips = fontStyleTwips;
            if ( twips != getFontSize() )
            {
                fontSizeBox.setTwips( twips );
            }
        }
        else if ( fontSize != null )
        {
            // Compared in whole points: FontSize 11 with 230 twips shown gives 230 / 20 = 11, so
            // the box keeps 230 and is not reset to 220.
            if ( fontSize != getFontSizePoints() )
            {
                // The size box holds twips, 20 per point, so a FontSize of 10 sets 200 twips.
                fontSizeBox.setTwips( fontSize * 20 );
            }
        }
        else
        {
            if ( fontSizeBox.getTwips() != -1 )
            {
                fontSizeBox.setTwips( -1 );
            }
        }
        // Bold, italic and underline share one rule: a present value changes its toggle only if it
        // differs, and a missing value clears it. setSelected fires no ActionEvent, so these
        // updates do not call back into DesignerApp.
        Boolean isBold = (Boolean)attributes.getAttribute( StyleConstants.Bold );
        if ( isBold != null )
        {
            if ( isBold() != isBold )
            {
                boldButton.setSelected( isBold );
            }
        }
        else
        {
            boldButton.setSelected( false );
        }
        Boolean isItalic = (Boolean)attributes.getAttribute( StyleConstants.Italic );
        if ( isItalic != null )
        {
            if ( isItalic() != isItalic )
            {
                italicButton.setSelected( isItalic );
            }
        }
        else
        {
            italicButton.setSelected( false );
        }
        Boolean isUnderline = (Boolean)attributes.getAttribute( StyleConstants.Underline );
        if ( isUnderline != null )
        {
            if ( isUnderline() != isUnderline )
            {
                underlineButton.setSelected( isUnderline );
            }
        }
        else
        {
            underlineButton.setSelected( false );
        }

        alignLeftButton.setSelected( false );
        alignCenterButton.setSelected( false );
        alignRightButton.setSelected( false );
        alignJustifyButton.setSelected( false );

        // A missing alignment shows left; a value other than the four StyleConstants alignments
        // leaves all four buttons off, since the switch has no default.
        Integer alignment = (Integer)attributes.getAttribute( StyleConstants.Alignment );
        if ( alignment != null )
        {
            selectAlignment( alignment );
        }
        else
        {
            selectAlignment( StyleConstants.ALIGN_LEFT );
        }
    }

    /**
     * Gives the four toggles single-choice behavior without a ButtonGroup: all are cleared, then
     * at most one is set.
     */
    private void selectAlignment( int alignment )
    {
        alignLeftButton.setSelected( false );
        alignCenterButton.setSelected( false );
        alignRightButton.setSelected( false );
        alignJustifyButton.setSelected( false );
        switch ( alignment )
        {
            case StyleConstants.ALIGN_LEFT:
                alignLeftButton.setSelected( true );
                break;
            case StyleConstants.ALIGN_CENTER:
                alignCenterButton.setSelected( true );
                break;
            case StyleConstants.ALIGN_RIGHT:
                alignRightButton.setSelected( true );
                break;
            case StyleConstants.ALIGN_JUSTIFIED:
                alignJustifyButton.setSelected( true );
                break;
        }
    }

    /**
     * Action listener that routes the toolbar's action commands to the matching static methods of
     * {@link DesignerApp}.
     */
    private static class ActionRouter implements ActionListener
    {
        public ActionRouter()
        {
        }

        @Override
        public void actionPerformed( ActionEvent ae )
        {
            // The exact names are tested first, then the "align" and "style" prefixes, then the
            // color command; a command matching none of these is ignored.
            String command = ae.getActionCommand();
            if ( "fontNameChanged".equals( command ) )
            {
                DesignerApp.onFontChanged( ae );
            }
            else if ( "fontSizeChanged".equals( command ) )
            {
                DesignerApp.onFontSizeChanged( ae );
            }
            else if ( command.startsWith( "align" ) )
            {
                DesignerApp.onAlignmentChanged( ae );
            }
            else if ( command.startsWith( "style" ) )
            {
                DesignerApp.onFontStyleChanged( ae );
            }
            else if ( "fontColorChanged".equals( command ) )
            {
                DesignerApp.onColorChanged( ae );
            }
        }
    }
}
