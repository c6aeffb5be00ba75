/*
 * Provides an Eclipse view that embeds an AWT frame in an SWT composite and fills it with the
 * fields browser of the active report editor. The workbench calls init to store the site, then
 * createPartControl, which builds the frame through initFieldsBrowser and hands it to the helper.
 * It then either passes the editor's fields browser to the helper or shows a label instead.
 * getSite and getViewSite return the stored site rather than the inherited one. initFieldsBrowser
 * must run before createNoEditorFoundOutput, repaint or dispose, since they use the frame and
 * composite it creates.
 */
package com.inet.designer.plugin.eclipse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * 
 * This class will be used by the Eclipse plugin system.
 * 
 * @see Helper_FieldsBrowserView
 */
public class Eclipse_FieldsBrowserView extends ViewPart implements IViewPart {

    /**
     * Set only by the init methods. If it is still null when createPartControl runs, the view
     * disposes itself.
     */
    private IViewSite site;
    /**
     * Created by SWT_AWT inside viewComp and shared with the helper, which places the fields
     * browser in it.
     */
    private Frame viewFrame;
    private Composite parent;
    /**
     * Shown in the frame in place of the fields browser when no report viewer is active.
     */
    private Label awtLabel;
    private Composite viewComp;

    private Helper_FieldsBrowserView helperFieldsBrowserView = new Helper_FieldsBrowserView();

    /**
     * @see org.eclipse.ui.part.ViewPart#getViewSite()
     */
    public IViewSite getViewSite( ) {
        return site;
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#createPartControl(Composite)
     */
    public void createPartControl( Composite parent ) {
        this.parent = parent;
        initFieldsBrowser( );

        // check if the active editor is a report viewer
        if( site != null ) {
            // Only an active Eclipse_ReportViewer supplies a fields browser; any other editor, or
            // no editor at all, leads to the label.
            if( (site.getPage( ).getActiveEditor( ) != null) && (site.getPage( ).getActiveEditor( ) instanceof Eclipse_ReportViewer) ) {
                helperFieldsBrowserView.addToViewFrame( ((Eclipse_ReportViewer)site.getPage( )
                        .getActiveEditor( )).getHelperReportViewer( ).getFieldsBrowser( ) );
            } else {
                createNoEditorFoundOutput( );
            }
        } else {
            dispose( );
        }
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose( ) {
		// The AWT frame is closed before the SWT composite that hosts it.
		if (viewFrame != null) {
			viewFrame.dispose( );
		}
		viewComp.dispose();
        super.dispose( );
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#getSite()
     */
    @Override
    public IWorkbenchPartSite getSite( ) {
        return site;
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus( ) {
        // wird nicht gebraucht
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
     */
    public void init( IViewSite sitep ) throws PartInitException {
        site = sitep;
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite,
     *      org.eclipse.ui.IMemento)
     */
    public void init( IViewSite sitep, IMemento memento ) throws PartInitException {
        site = sitep;
    }

    /**
     * Creates a entry to the AwtFrame used if no editor is available.
     */
    public void createNoEditorFoundOutput() {
        // Earlier content is removed so the label becomes the only component, placed at the top by
        // the BorderLayout.
        viewFrame.removeAll();
        viewFrame.setLayout( new BorderLayout( ) );
        viewFrame.add(awtLabel, BorderLayout.NORTH);
        repaint( );
    }

    /**
     * Creates the Frame used for the Designer panels.
     */
    private void initFieldsBrowser() {	
        // embedded composite hosting the AWT frame
		viewComp = new Composite(parent, SWT.EMBEDDED);
		awtLabel = new Label(Eclipse_PluginLifeCycle.ERROR_OUTPUT_NO_FIELDSBORWSER);
        awtLabel.setFont(Eclipse_PluginLifeCycle.STANDARD_FONT);
		viewFrame = SWT_AWT.new_Frame(viewComp);
        // Copies the RGB of the composite's SWT background so the AWT area matches the surrounding
        // view.
        viewFrame.setBackground(new Color(viewComp.getBackground().getRed(), viewComp
                .getBackground().getGreen(), viewComp.getBackground().getBlue()));

        setPartName( Eclipse_PluginLifeCycle.FIELDSBROWSER_NAME );
        
		// The title image is set only when the icon resource is found and its image data loads;
		// otherwise the default image stays.
		URL url = Helper_PluginLifeCycle.getResource("cc_doc_16.gif" );
        if( url != null ) {
            ImageDescriptor id = ImageDescriptor.createFromFile( Helper_PluginLifeCycle.class, url.getFile( ) );
            if( id != null ) {
                if( id.getImageData( ) != null ){
                	setTitleImage( new Image( parent.getDisplay(), id.getImageData( ) ) ); 
                }
            }        
		}
		setTitleToolTip( Eclipse_PluginLifeCycle.FIELDSBROWSER_NAME );
		
		// Gives the helper its target frame before createPartControl calls addToViewFrame.
		helperFieldsBrowserView.setViewFrame( viewFrame );
    }

    /**
     * Repaints the frame to show all elements.
     */
    private void repaint( ) {
        // Paints the frame and all its children with the frame's own Graphics, so a newly added
        // label appears at once.
        viewFrame.paintAll(viewFrame.getGraphics());
    }

    /**
     * Returns the frame used.
     * 
     * @return Frame
     */
    public Frame getViewFrame( ) {
        return viewFrame;
    }

    /**
     * Returns the embedded instance of HelperFieldsBrowserView.
     * @return Helper_FieldsBrowserView
     */
    public Helper_FieldsBrowserView getHelperFieldsBrowserView( ) {
        return helperFieldsBrowserView;
    }
}
