/*
 * Shows one toggle button per wizard page type and lets the caller decide which buttons are
 * visible and which can be clicked. init creates twelve hidden, disabled buttons whose action
 * command is the page type's name, then calls updateButtons so that only Report shows.
 * updateButtons parses each command back into a PageType and sets visibility and enablement from
 * the two lists. The selected state is never stored; it is read from the controller's current page
 * each time Swing asks. Clicks pass through actionPerformed to the single listener set by
 * setActionListener.
 */
package com.inet.adhoc.client;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.PageType;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * This panel contains a collection {@link PageType} buttons. Each {@link PageType} is visible or
 * enabled depending on the current page type of the model.
 */
public class PageTypeToolBar extends JToolBar implements ActionListener
{
    private ActionListener actionListener;

    private WizardPanel controller;

    private ButtonGroup pageTypeGroup = new ButtonGroup();


    /**
     * Creates a navigation tool bar for ADHOC report wizard. The navigation bar include
     * {@link PageType} buttons, depending on the settings.
     *
     * @param controller The controller that provides the current page
     */
    public PageTypeToolBar(WizardPanel controller )
    {
        this.controller = controller;
        setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
        setFloatable( false );
        init();
    }

    protected void init()
    {
        // The index picks the icon file toolbar/<index>.png, so reordering these calls changes
        // which icon each page type gets.
        addPageButton( PageType.Report, 0 );
        addPageButton( PageType.Datasource, 1 );
        addPageButton( PageType.VisualLinking, 2 );
        addPageButton( PageType.DataView, 3 );
        addPageButton( PageType.Column, 4 );
        addPageButton( PageType.Filter, 5 );
        addPageButton( PageType.Groups, 6 );
        addPageButton( PageType.Summary, 7 );
        addPageButton( PageType.Chart, 8 );
        addPageButton( PageType.Crosstab, 9 );
        addPageButton( PageType.MailingLabel, 10 );
        addPageButton( PageType.Document, 11 );

        // Starting state: only Report is visible, and it is disabled because the target list is
        // empty.
        updateButtons( new ArrayList<>(Arrays.asList(PageType.Report)),
                       new ArrayList<PageType>(), PageType.Report );
    }



    private void addPageButton( final PageType pageType, int index )
    {
        Icon icon = ClientIcons.loadIcon( "toolbar/" + index + ".png" );
        JToggleButton toogleButton = new JToggleButton(icon);
        // isSelected asks the controller on every call, so the highlighted button follows the
        // current page without explicit selection updates; with no current page, no button is
        // selected.
        toogleButton.setModel( new JToggleButton.ToggleButtonModel()
        {
            @Override
            public boolean isSelected()
            {
                return controller.getCurrentPage() != null && pageType == controller.getCurrentPage().getPageType();
            }
        });
        toogleButton.setFocusable( false );
        toogleButton.setToolTipText( Messages.getMessage( pageType.getKey() ) );
        toogleButton.setMargin( new Insets(2, 2, 2, 2) );
        // The button stays hidden and disabled until updateButtons finds its type in the matching
        // lists.
        toogleButton.setVisible( false );
        toogleButton.setEnabled( false );
        toogleButton.addActionListener( this );
        toogleButton.setActionCommand( pageType.name() );

        add( toogleButton );
        pageTypeGroup.add( toogleButton );
    }

    public void updateButtons(List<PageType> availablePages, List<PageType> currentTargetPages, PageType currentPage)
    {
        for(Component c : getComponents())
        {
            if(c instanceof AbstractButton)
            {
                String actionCommand = ((AbstractButton)c).getActionCommand();

                if ("ACTION_SHOW".equals( actionCommand ))
                {
                    c.setVisible( true );
                }
                else
                {
                    try
                    {
                        // valueOf turns the name back into a PageType; a command that names no
                        // type throws, and the catch leaves that component unchanged. A button is
                        // visible only if its type is in availablePages and enabled only if its
                        // type is in currentTargetPages, with a null list counting as empty. For
                        // example, available [Report, Datasource] with targets [Datasource] shows
                        // Report disabled, shows Datasource enabled and hides the rest.
                        PageType pagetype = PageType.valueOf( actionCommand );
                        c.setVisible( availablePages != null && availablePages.contains( pagetype ) );
                        c.setEnabled( currentTargetPages != null && currentTargetPages.contains( pagetype ) );
                    }
                    catch ( RuntimeException e )
                    {
                        // Ignore and continue
                    }
                }
            }
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // The forwarded event carries the page type's name as its command, so the listener can map
        // it back with PageType.valueOf.
        if ( actionListener != null )
        {
            actionListener.actionPerformed( e );
        }
    }

    /**
     * @param actionListener The action listener
     */
    public void setActionListener( ActionListener actionListener )
    {
        this.actionListener = actionListener;
    }
}
