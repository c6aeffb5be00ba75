package com.inet.designer.dialog.summary;

import com.inet.adhoc.client.page.ColumnPanel;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.HelpControl;
import com.inet.designer.dialog.TreeFieldSource;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.lib.swing.SwingUtils;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.report.SummaryField;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;
import com.inet.swing.search.HighlightPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * This class is a displays a dialog for creating or editing SummaryFields or
 * RunningTotalFields in a layout design.
 *
 */
public class SummaryDialogPanel extends ControlPanel
{

    /**
     * Resolved once at class load, so the title keeps the language active at that time.
     */
    private static String TITLE = Messages.getMessage( "SummaryOperationField.Summary_Field" );

    private static final String SUM_PREFIX = Messages.getMessage( "Sum" );

    /**
     * A divider location of -1 is kept when no user preference is stored.
     */
    private FieldBrowser fieldBrowser = new FieldBrowser( 55 );

    private JSplitPane splitPane;

    private int dividerLocation = -1;

    private SummaryEditor summaryPanel;

    private SummaryField summaryField;

    private DesignerDocument reportEditor;

    private JComponent highlightedComponent = null;

    private ControlManager controlManager;

    private HighlightPane highlightPane;

    private SummaryDialogPanel( SummaryField summaryField, DesignerDocument reportEditor )
    {
        super( TITLE );
        this.reportEditor = reportEditor;
        TreeFieldSource treeFieldSource = new TreeFieldSource( fieldBrowser );
        summaryPanel = new SummaryEditor( this, treeFieldSource );
        initLayout();
        fieldBrowser.setFieldValidator( reportEditor.getFieldTracker() );
        setSummaryField( summaryField );
        // disable the grouping if there are no fields
        if( reportEditor.getFieldTracker().getGroupNameFieldsCount() == 0 )
        {
            summaryPanel.setGroupingAvailable( false );
        }
    }

    private void initLayout()
    {
        setLayout( new BorderLayout() );
        JScrollPane browserPane = new JScrollPane( fieldBrowser )
        {
            @Override
            protected JViewport createViewport()
            {
                return new JViewport()
                {
                    @Override
                    protected void paintChildren( Graphics g )
                    {
                        super.paintChildren( g );
                        ColumnPanel.paintStatus( this, Messages.getMessage( "Fieldsbrowser.DragFieldFromHere" ), g );
                    }
                };
            }
        };
        browserPane.setMinimumSize( new Dimension( 100, 200 ) );
        JScrollPane summaryPane = new JScrollPane( summaryPanel );
        splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, browserPane, summaryPane );
        // Restored from the preference that saveDividerLocation writes on commit and rollback.
        dividerLocation = DesignerPrefs.getUserInt( "prefs", "d_1_summary", dividerLocation );
        splitPane.setDividerLocation( dividerLocation );
        // Weight 0 gives all extra width on resize to the summary pane, so the field browser keeps
        // its width.
        splitPane.setResizeWeight( 0 );
        SwingUtils.styleSplitPane( splitPane );
        add( splitPane, BorderLayout.CENTER );

        summaryPanel.addBaseListener( new SummaryEditPanel.SummaryNameValidator()
        {
            @Override
            public String validateName( String name )
            {
                // An empty name is rejected before the lookup, so the uniqueness check only sees
                // non-empty names.
                if( name == null || name.length() == 0 )
                {
                    return Messages.getMessage( "Summary.name_required" );
                }
                if( !isNameAvailable( name ) )
                {
                    return Messages.getMessage( "Summary.name_exists" );
                }
                return null;
            }
        } );
    }

    /**
     * Sets the report {@link SummaryField field} to be edited by this panel.
     *
     * @param summaryField the field to be edited
     */
    public void setSummaryField( SummaryField summaryField )
    {
        summaryPanel.setSummaryField( summaryField );
        if( summaryField == null )
        {
            // Picks the first free default name. For example, if "Sum 1" and "Sum 2" exist, the
            // new field gets "Sum 3".
            int number = 1;
            String name = SUM_PREFIX + " " + number;
            while( !isNameAvailable( name ) )
            {
                number++;
                name = SUM_PREFIX + " " + number;
            }
            summaryPanel.setBaseText( name );
        }
        else
        {
            // set the selected field
            Field field = summaryField.getField();
            if( field != null )
            {
                fieldBrowser.selectField( field );
            }
        }
        // save the current field
        this.summaryField = summaryField;
        requestVerify();
    }

    /**
     * This is the entry point of the summary dialog. It will cause the dialog
     * to show itself.
     *
     * @param summaryField the summary field that is to be edited
     * @param reportEditor the currently active report editor
     */
    public static void show( SummaryField summaryField, DesignerDocument reportEditor )
    {
        // A report editor is required; the panel reads its engine and field tracker.
        if( reportEditor == null )
        {
            throw new IllegalStateException( "Can't execute the summary dialog without a opened report." );
        }
        SummaryDialogPanel panel = new SummaryDialogPanel( summaryField, reportEditor );
        HelpControl m = new HelpControl( panel, Messages.getMessage( "SummaryEditor.Change" ) );
        // verify fires COMMIT state changes through controlManager, so it must be assigned before
        // verification runs.
        panel.controlManager = m;
        JDialog dialog = ControlDialog.create( m, reportEditor, TITLE );
        // restoring dialog bounds
        Rectangle r = DesignerApp.getBounds( panel.getClass() );
        if( r != null )
        {
            dialog.setBounds( r );
        }
        panel.requestVerify();
        dialog.setVisible( true );
        // saving Dialog Bounds
        DesignerApp.setBounds( panel.getClass(), dialog.getBounds() );
    }

    /**
     * Validates the contents of this dialog panel. This may include the
     * validity of the summary field and whether the input is complete enough to
     * be used in the definition of a summary operation.
     *
     * @return the {@link Message} that corresponds to the first error found, or
     *         null.
     */
    @Override
    public Message verify( boolean arg0 )
    {
        // Any error disables COMMIT, so the dialog cannot be confirmed with invalid input. Only a
        // null result enables it.
        VerifyResult result = summaryPanel.validateInput();
        highlightError( result );
        if( result != null )
        {
            controlManager.firePropertyChange( "COMMIT", "DISABLE" );
            return result.getMessage();
        }
        else
        {
            controlManager.firePropertyChange( "COMMIT", "ENABLE" );
            return null;
        }
    }

    /**
     * Add a visual indicator that details which component is affected by the
     * return result.
     *
     * @param r the result of a validate
     */
    private void highlightError( VerifyResult r )
    {
        // Obtain the JRootPane where we can add the highlight pane
        JRootPane portletPane = SwingUtilities.getRootPane( this );
        /* for removal, keep it if it's the same, else remove */
        /* for addition, if the new result has no component test or it's the same, keep it */
        JComponent c = null;
        if( r != null )
        {
            c = r.getComponent();
        }
        // The same component as last time keeps the existing highlight without recomputing it.
        if( c != null && c.equals( highlightedComponent ) )
        {
            return;
        }
        highlightedComponent = c;
        // No error hides the pane and does not remove it, so later errors reuse it.
        if( highlightedComponent == null && highlightPane != null )
        {
            highlightPane.setVisible( false );
            return;
        }
        // Before the panel is in a root pane, nothing is drawn. highlightedComponent is still
        // updated.
        if( portletPane != null )
        {
            // Created once and added to the palette layer so it draws above the dialog content,
            // clipped to the summary editor.
            if( highlightPane == null )
            {
                highlightPane = new HighlightPane();
                highlightPane.setBackgroundTransparentcy( 0.03f );
                highlightPane.setSteps( 8 );
                highlightPane.setClipComponent( summaryPanel );
                JLayeredPane layeredPane = portletPane.getLayeredPane();
                Integer zDepth = JLayeredPane.PALETTE_LAYER;
                layeredPane.add( highlightPane, zDepth, 1 );
                highlightPane.validate();
            }
            highlightPane.setHightlightArea( highlightedComponent );
            // keep the highlight pane aligned with this panel
            addComponentListener( new ComponentAdapter()
            {
                @Override
                public void componentResized( ComponentEvent evt )
                {
                    highlightPane.setBounds( getX(), getY(), getWidth(), getHeight() );
                }
            } );
            // Deferred so the bounds are read after pending layout has given this panel its final
            // size.
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    highlightPane.setBounds( getX(), getY(), getWidth(), getHeight() );
                }
            } );

            highlightPane.setVisible( true );
        }
    }

    /**
     * Checks whether the given name is not used by another summary field.
     *
     * @param name the name to check
     * @return true if the name can be used for the edited field.
     */
    private boolean isNameAvailable( String name )
    {
        // Returns true when no summary has this name or when the name belongs to the field being
        // edited.
        Engine report = reportEditor.getEngine();
        try
        {
            SummaryField existingField = report.getFields().getSummaryField( name );
            return ( existingField == null || ( existingField == summaryField ) );
        }
        catch( ReportException re )
        {
            // A lookup failure is logged and the name is treated as available.
            DesignerLog.logError( re );
            return true;
        }
    }

    /**
     * Saves the position of the divider
     */
    private void saveDividerLocation()
    {
        DesignerPrefs.putUserInt( "prefs", "d_1_summary", splitPane.getDividerLocation() );
    }

    /** {@inheritDoc} */
    @Override
    public void commit()
    {
        // The divider position is saved on both commit and rollback so it persists either way.
        saveDividerLocation();
        summaryPanel.applyToField( reportEditor.getEngine(), summaryField );
    }

    /** {@inheritDoc} */
    @Override
    public void rollback()
    {
        saveDividerLocation();
        super.rollback();
    }

    /**
     * Returns the icon of this dialog.
     *
     * @return the icon
     */
    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/summary_32.gif" );
    }

    /**
     * Returns the description of this dialog.
     *
     * @return the description
     */
    public String getDescription()
    {
        return Messages.getMessage( "SummaryOperationField.description" );
    }

    /** {@inheritDoc} */
    @Override
    public String help()
    {
        return "SummaryField";
    }
}
