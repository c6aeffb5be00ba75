package com.inet.designer.editor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import com.inet.designer.DesignerApp;

/**
 * The editor context is a tabbed pane that shows a set of documents or objects that can be edited.
 */
public class EditorContext
{

    /**
     * The tooltip of a tab always equals its title, whatever tooltip was set.
     */
    private JTabbedPane tabbedPane = new JTabbedPane()
    {
        @Override
        public String getToolTipTextAt( int index )
        {
            return getTitleAt( index );
        }

        @Override
        public void setTitleAt( int index, String title )
        {
            /* Keep the label of the tab component in sync with the title */
            super.setTitleAt( index, title );
            // Every tab must already have a LabelPanel tab component when its title is set, or the
            // cast or the call fails. addTab therefore sets the tab component before the title.
            LabelPanel labelPanel = (LabelPanel)tabbedPane.getTabComponentAt( index );
            labelPanel.setLabel( title );
        }
    };

    /**
     * At most one tab is marked as hovered at a time; mouseMoved and mouseExited reset it.
     */
    private LabelPanel hoveredTab = null;

    /**
     * Create the context.
     */
    public EditorContext()
    {
        init();
    }

    /**
     * Initialise the UI for the editor context.
     */
    private void init()
    {
        tabbedPane.setFocusable( false );
        tabbedPane.setName( "editorPanelTabbedPane" );

        /*
         * Show the popup menu of a tab on a right click and close it on a middle click
         */
        tabbedPane.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseReleased( MouseEvent e )
            {
                // A right click opens the popup of the tab under the mouse. A middle click calls
                // clearState, which closes a closable tab.
                if( SwingUtilities.isRightMouseButton( e ) )
                {
                    LabelPanel panel = tabAt( e.getX(), e.getY() );
                    if( panel != null )
                        panel.layoutComponent( tabbedPane, e.getX(), e.getY() );
                }
                else if( SwingUtilities.isMiddleMouseButton( e ) )
                {
                    LabelPanel panel = tabAt( e.getX(), e.getY() );
                    if( panel != null )
                        panel.clearState();
                }
            }
        } );
        tabbedPane.addMouseMotionListener( new MouseAdapter()
        {

            @Override
            public void mouseMoved( MouseEvent e )
            {
                LabelPanel panel = tabAt( e.getX(), e.getY() );
                /* Reset the previously hovered tab */
                if( hoveredTab != null )
                {
                    hoveredTab.setCollapsed( false );
                    hoveredTab = null;
                }

                if( panel != null )
                {
                    panel.setCollapsed( true );
                    hoveredTab = panel;
                }
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
                if( hoveredTab != null )
                {
                    hoveredTab.setCollapsed( false );
                    hoveredTab = null;
                }
            }
        } );

        /*
         * Lay out the tab components again on every property change
         */
        tabbedPane.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                /*
                 * Call doLayout() on every tab component except the last one.
                 */
                for( int i = 0; i < tabbedPane.getTabCount() - 1; i++ )
                {
                    Component component = tabbedPane.getTabComponentAt( i );
                    if( component != null )
                    {
                        component.doLayout();
                    }
                }
            }
        } );
    }

    /**
     * Get the tab component of the tab at the location x, y.
     * 
     * @param x the x position
     * @param y the y position
     * @return the tab component or null
     */
    private LabelPanel tabAt( int x, int y )
    {
        int index = tabbedPane.getUI().tabForCoordinate( tabbedPane, x, y );

        // tabForCoordinate returns -1 when the point is not over any tab.
        if( index == -1 )
        {
            return null;
        }
        // Can still return null for a tab that has no tab component.
        return (LabelPanel)tabbedPane.getTabComponentAt( index );
    }

    public void removeTab( Component component )
    {
        // The second-to-last tab is treated as the preview tab. If it is the one being closed, the
        // tab before it is selected first. With 3 tabs, closing tab 1 selects tab 0.
        int previewTabIndex = tabbedPane.getTabCount() - 2;
        if( previewTabIndex >= 0 && tabbedPane.getComponentAt( previewTabIndex ) == component )
        {
            if( previewTabIndex > 0 )
                tabbedPane.setSelectedIndex( previewTabIndex - 1 );
        }

        tabbedPane.remove( component );

        // A closed DesignerDocument is reported to the application only after it has been removed
        // from the tab pane.
        if( component instanceof DesignerDocument )
            DesignerApp.dataModel.closedSubreport( ( (DesignerDocument)component ).getEngine() );
    }

    /**
     * Get the base component, which contains the other parts of the {@link EditorContext}.
     * 
     * @return the tabbed pane
     */
    public Component getComponent()
    {
        return tabbedPane;
    }

    /**
     * Select the tab of the given component.
     * 
     * @param comp the document
     */
    public void selectComponent( Component comp )
    {
        tabbedPane.setSelectedComponent( comp );
    }

    /**
     * Add a new tab at the end. A closable tab has a button to close it, otherwise the tab is only a label.
     * 
     * @param component the content component
     * @param closable true for a tab with a close button
     */
    public void addTab( Component component, boolean closable )
    {
        addTab( component, getTabCount(), closable );
    }

    /**
     * Add a new tab. A closable tab has a button to close it, otherwise the tab is only a label.
     * 
     * @param panel The component to add.
     * @param index the position where to insert the tab
     * @param closable true for a tab with a close button
     */
    public void addTab( Component panel, int index, boolean closable )
    {
        tabbedPane.add( panel, index );
        // The index is looked up again after insertion rather than taking the requested index.
        int tabIndex = tabbedPane.indexOfComponent( panel );
        // Must run before setTitleAt, because the overridden setTitleAt casts the tab component to
        // LabelPanel.
        setTabComponent( closable, panel );

        /*
         * Make sure what ever name the panel has, it will appear in the tooltip.
         */
        tabbedPane.setToolTipTextAt( tabIndex, panel.getName() );
        setTitleAt( tabIndex, panel.getName() );
    }

    /**
     * Sets the tab component to be a closable tab if requested and attaches it to the tab of the component.
     * 
     * @param closable If the tab gets a close button
     * @param component The {@link Component} to which the {@link LabelPanel} has to be applied to
     */
    private void setTabComponent( boolean closable, Component component )
    {
        LabelPanel labelPanel;
        if( closable )
            labelPanel = new ClosableTabComponent( this );
        else
            labelPanel = new LabelPanel( this );
        // The index is looked up from the component, so this only works after the component has
        // been added as a tab.
        int previewIndex = tabbedPane.indexOfComponent( component );

        tabbedPane.setTabComponentAt( previewIndex, labelPanel );
    }

    /**
     * Check if the component is part of the context.
     * 
     * @param component the component
     * @return true if the component is part of this context
     */
    public boolean containsComponent( Component component )
    {
        return tabbedPane.indexOfComponent( component ) != -1;
    }

    /**
     * Remove all tabs. The components itself are not disposed, this needs to be done manual if needed.
     */
    public void removeAllTabs()
    {
        // Unlike removeTab, this neither changes the selection nor reports closed
        // DesignerDocuments to the application.
        tabbedPane.removeAll();
    }

    /**
     * Remove a component from the tab.
     * 
     * @param component the UI component
     */
    public void removeComponent( Component component )
    {
        // Unlike removeTab, this neither changes the selection nor reports a closed
        // DesignerDocument to the application.
        tabbedPane.remove( component );
    }

    /**
     * Set the visible tab.
     * 
     * @param i the index of the tab
     * @see JTabbedPane#setSelectedIndex(int)
     */
    public void setSelectedIndex( int i )
    {
        tabbedPane.setSelectedIndex( i );
    }

    /**
     * Get the {@link Component} at the given index.
     * 
     * @param index the position of the component
     * @return the requested {@link Component} or null
     */
    public Component getComponentAt( int index )
    {
        return tabbedPane.getComponentAt( index );
    }

    /**
     * Get the current selected index.
     * 
     * @return the selected index
     */
    public int getSelectedIndex()
    {
        return tabbedPane.getSelectedIndex();
    }

    /**
     * Get the current visible tab.
     * 
     * @return the component
     */
    public Component getSelectedComponent()
    {
        return tabbedPane.getSelectedComponent();
    }

    /**
     * Get the number of tabs.
     * 
     * @return the number of tabs
     */
    public int getTabCount()
    {
        return tabbedPane.getTabCount();
    }

    /**
     * Add a change listener.
     * 
     * @param changeListener the listener
     */
    public void addChangeListener( ChangeListener changeListener )
    {
        tabbedPane.addChangeListener( changeListener );
    }

    /**
     * Remove the change listener.
     * 
     * @param changeListener the listener
     */
    public void removeChangeListener( ChangeListener changeListener )
    {
        tabbedPane.removeChangeListener( changeListener );
    }

    /**
     * Set a new title at the given tab.
     * 
     * @param index the tab index
     * @param title the new tab title
     */
    public void setTitleAt( int index, String title )
    {
        tabbedPane.setTitleAt( index, title );
    }

    /**
     * Get the index of a tab with the given component.
     * 
     * @param component the tab component
     * @return the tab index or -1 if not found
     */
    public int indexOfTabComponent( LabelPanel component )
    {
        return tabbedPane.indexOfTabComponent( component );
    }
}
