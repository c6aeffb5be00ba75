/*
 * An Eclipse editor part that hosts a Swing report editor inside an embedded AWT frame, with
 * Helper_ReportViewer doing the report work. init reads the editor input into reportFilePath,
 * reportTitle and stream, builds the helper and registers a part listener. createPartControl
 * embeds the frame and starts a Swing timer that every 500 ms queues a PROP_DIRTY event on the SWT
 * display thread, so the workbench re-reads isDirty from the helper. The part listener moves the
 * timer to whichever report viewer is activated and keeps the fields browser view in step. Save
 * and Save As write through the helper, and dispose undoes what init and createPartControl set up.
 */
package com.inet.designer.plugin.eclipse;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Timer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class Eclipse_ReportViewer extends EditorPart {

	/**
	 * Set in init and returned by getSite and getEditorSite in place of the base class's site.
	 */
	IEditorSite editorSite;
	
    // Member Variables
    private String reportFilePath;
    private String reportTitle;
    /**
     * One instance per editor, so dispose removes exactly the listener that init added to the
     * page.
     */
    private EditorListener editorListener = new EditorListener();
    
	/**
	 * Starts as the workbench input and is replaced with a FileEditorInput after a successful Save
	 * As.
	 */
	private IEditorInput input;
	
	private Frame locationFrame;
	private Composite defComp;  //The everything composite this window is a child of
	
	/**
	 * Filled only for storage inputs; for path inputs it stays null when handed to the helper's
	 * init.
	 */
	private InputStream stream = null;
    
    Helper_ReportViewer helperReportViewer;
    
    /* timer, once started fires a dirty property change every 500 msec */
    Timer refreshTimer = new Timer(500, new TimerListener());

    /* cached class used to locate the title image */
    static Class helperPluginLifeCycleClass;
    
	public IEditorInput getEditorInput() {
		return input;
	}

	public IEditorSite getEditorSite() {
		return editorSite;
	}
    
    /**
     * Called by the part listener on the editor that was just activated, which may be a different
     * instance from the listener's owner.
     */
    public void startTimer() {
        refreshTimer.start();
    }


    public void createPartControl(Composite parent) {

        // SWT.EMBEDDED is needed so SWT_AWT can create an AWT Frame inside this composite.
        defComp = new Composite(parent,SWT.EMBEDDED);
        locationFrame = SWT_AWT.new_Frame(defComp);
        helperReportViewer.addReportEditorToFrame(locationFrame);       
       
        // Repeating keeps the dirty polling going until partActivated or dispose stops it.
        refreshTimer.setRepeats(true);
        refreshTimer.start();
        
		URL url = com.inet.designer.plugin.eclipse.Helper_PluginLifeCycle.getResource("cc_doc_16.gif");
		URL fullPathString = url;
		if (fullPathString != null) {
			// The class is looked up once and cached in the static field; loadClass turns a
			// missing class into NoClassDefFoundError.
			ImageDescriptor id = ImageDescriptor.createFromFile(helperPluginLifeCycleClass == null
					? (helperPluginLifeCycleClass = loadClass("com.inet.designer.plugin.eclipse.Helper_PluginLifeCycle"))
					: helperPluginLifeCycleClass, fullPathString.getFile());
			Image i = null;
			if (id != null) {
				// The title image is set only when the descriptor yields image data, so a missing
				// icon leaves the default image.
				if (id.getImageData() != null) {
					i = new Image(parent.getDisplay(), id.getImageData());
					setTitleImage(i);
				}
			}
		}
		
		setPartName(reportTitle);
		setTitleToolTip(reportFilePath);

		setSite(editorSite);
    }

    public void dispose() {
    	refreshTimer.stop();
    	( (IPartService) editorSite.getPage()).removePartListener(editorListener);
    	
        if(locationFrame != null){
            locationFrame.dispose();
        }
        if(defComp != null) {
            defComp.dispose();
        }
 
    	super.dispose();
		// Runs after super.dispose; the fields browser shows its no-editor output only when the
		// page's active editor is not another report viewer.
		if(!(editorSite.getPage().getActiveEditor() instanceof Eclipse_ReportViewer)) {
			if(getFieldsBrowserView() != null) {
			    ((Eclipse_FieldsBrowserView)getFieldsBrowserView()).createNoEditorFoundOutput();
			}
		}
    }

	public IWorkbenchPartSite getSite() {
		return editorSite;
	}

	public void setFocus() {
	}

	public void doSave(IProgressMonitor arg0) {
		// Saves to the current reportFilePath, which Save As may have changed.
		helperReportViewer.saveEngine(reportFilePath);
		// A failed save leaves the report changed; the cancelled monitor tells the workbench that the save
		// failed, so that it does not close the editor.
		arg0.setCanceled(helperReportViewer.getReportEditor().isModified());
        arg0.done();
	}

	/**
	 * The target path is the workspace root location followed by the dialog path, e.g. root "/ws"
	 * and result "/proj/a" give "/ws/proj/a", then "/ws/proj/a.rpt".
	 */
	public void doSaveAs() {
		SaveAsDialog dialog = new SaveAsDialog(
				Display.getCurrent().getActiveShell());
		dialog.open();
		if(dialog.getResult() == null) {
			// dialog was cancelled
			return;
		}
		String fullWorkspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString().concat(dialog.getResult().toOSString());
		
		// The dot test covers the whole path, so a dot in any folder name also stops ".rpt" from
		// being appended.
		if(fullWorkspacePath.indexOf('.') == -1){
			fullWorkspacePath = fullWorkspacePath.concat(".rpt");
		}
		
		// When checkFile returns false, because the user refused to overwrite, path, title and
		// input all stay unchanged.
		if(checkFile(fullWorkspacePath)){
		reportFilePath = fullWorkspacePath;
		reportTitle = getFileNameFromPath(reportFilePath);
		setPartName(reportTitle);
		setTitleToolTip(reportFilePath);
		helperReportViewer.setReportFilePath(reportFilePath);
		helperReportViewer.saveEngine(fullWorkspacePath);
        Path path = new Path(reportFilePath);
	    // The new file is mapped back to a workspace IFile so the editor input matches the saved
	    // location; PROP_INPUT then tells the workbench the input changed.
	    IFile ifile = IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFileForLocation(path);
	    input = new FileEditorInput(ifile);
	    firePartChange(Eclipse_ReportViewer.this,IWorkbenchPartConstants.PROP_INPUT);
		}
	}

	/**
	 * The timer's periodic PROP_DIRTY events are what make the workbench call this again after
	 * edits in the Swing editor.
	 */
	public boolean isDirty() {
        return helperReportViewer.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Site and input are stored before the helper is built because getReportData reads input
		// and the helper receives this part.
		this.editorSite = site;
		this.input = input;
		helperReportViewer = new Helper_ReportViewer(this);
        try {
            getReportData();
            helperReportViewer.init(reportTitle, reportFilePath, stream);
            
        	( (IPartService) site.getPage()).addPartListener(editorListener);
        } catch(Throwable e) {
            Eclipse_PluginLifeCycle.logError(e.getMessage(), e);
            dispose();
            throw new PartInitException(e.getMessage(), e);
        }
	}
	
    final class EditorListener implements IPartListener2{
    	
		/**
		 * Every open report viewer has its own listener, so each stops its own timer on any
		 * activation and only the activated viewer restarts its timer.
		 */
		public void partActivated(IWorkbenchPartReference arg0) {
			refreshTimer.stop();
			if (arg0.getPart(false) instanceof Eclipse_ReportViewer) {
				
				if(getFieldsBrowserView() == null) {
		    		try {
				    	// Opens the fields browser by its view id when it is not already open; a
				    	// failure is only logged and activation continues.
				    	editorSite.getPage().showView("com.inet.designer.plugin.eclipse.FieldsBrowser");
		    		} catch (PartInitException e) {
		    			Eclipse_PluginLifeCycle.logError(e.getMessage(), e);
		    		}
		        }
				
				Eclipse_ReportViewer partLibrary = (Eclipse_ReportViewer) arg0.getPart(false);				                
				partLibrary.startTimer();
				helperReportViewer.activatePart(partLibrary);
			} else if((arg0.getPart(false) instanceof IEditorPart)&& getFieldsBrowserView() != null) {
                helperReportViewer.getFieldsBrowser().setVisible(false);
			    ((Eclipse_FieldsBrowserView)getFieldsBrowserView()).getViewFrame().removeAll();
			    ((Eclipse_FieldsBrowserView)getFieldsBrowserView()).createNoEditorFoundOutput();
			}
		}
		
		public void partBroughtToTop(IWorkbenchPartReference arg0) {
		}
		
		public void partClosed(IWorkbenchPartReference arg0) {
		}
		
		public void partDeactivated(IWorkbenchPartReference arg0) {
		}
		
		public void partOpened(IWorkbenchPartReference arg0) {
		}
		
		public void partHidden(IWorkbenchPartReference arg0) {
			
		}
		
		public void partVisible(IWorkbenchPartReference arg0) {
		}
		
		public void partInputChanged(IWorkbenchPartReference arg0) {
		}
	
    }
    
	
    /**
     * A path input gives the full path and its last segment as title, e.g. "/ws/p/r.rpt" gives
     * "r.rpt". A storage input sets no file path, reads the contents into stream and appends "
     * (CVS)" to the title. Any other input throws.
     */
    public void getReportData() throws Exception {
		if(input instanceof IPathEditorInput) {
			IPathEditorInput editorInput = (IPathEditorInput) input;
			reportFilePath = editorInput.getPath().toString();
			reportTitle = editorInput.getPath().segment(editorInput.getPath().segmentCount()-1);
		} else if(input instanceof IStorageEditorInput) {
			IStorageEditorInput editorInput = (IStorageEditorInput) input;
			IStorage st = editorInput.getStorage();
			reportTitle = st.getFullPath().segment(st.getFullPath().segmentCount()-1);
			stream = st.getContents();
			reportTitle = reportTitle + " (CVS)";
		} else {
			throw new Exception("Unsupported input type: " + input.getClass().getName() + ".");
		}
    }
    
    final class TimerListener implements ActionListener {
        private final Eclipse_ReportViewer viewer = Eclipse_ReportViewer.this;

        /**
         * The Swing timer fires on the AWT event thread, but the part event must be fired on the
         * SWT display thread, so it is queued with asyncExec.
         */
        public final void actionPerformed(ActionEvent arg0) {
            IWorkbenchSite windowSite = (IWorkbenchSite) viewer.getSite();
            Shell shell = windowSite.getShell();
            Display display = ((Widget)shell).getDisplay();
            display.asyncExec(new Runnable() {
            	private final TimerListener timerListener = TimerListener.this;
            	
                public final void run() {
                    timerListener.viewer.firePartChange(timerListener.viewer, IWorkbenchPartConstants.PROP_DIRTY);
                }
            }            );
        }
    }
    
    /**
     * Returns null when the view is not open or is not an Eclipse_FieldsBrowserView.
     */
    public IViewPart getFieldsBrowserView() {
    	IViewPart fieldsBrowserView = editorSite.getPage().findView("com.inet.designer.plugin.eclipse.FieldsBrowser");
        if(fieldsBrowserView != null && fieldsBrowserView instanceof Eclipse_FieldsBrowserView) {
        	return fieldsBrowserView;
        }
    	return null;
    }
    
    /**
     * Puts the given editor's fields browser into the open view's frame; with no view open nothing
     * happens, and any exception is swallowed.
     */
    public void prepareFieldsBrowserView(Eclipse_ReportViewer partLibrary){
    	try {
    		IViewPart view = getFieldsBrowserView();
    		if(view != null) {
    		    ((Eclipse_FieldsBrowserView)view).getHelperFieldsBrowserView().addToViewFrame(partLibrary.getHelperReportViewer().getFieldsBrowser());
    		}
    	}
    	catch (Exception e) {}
    }

	/**
	 * Returns false for a null or empty path or when the user answers No to replacing an existing
	 * file; otherwise returns true.
	 */
	private boolean checkFile(String path) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			MessageBox overWriteQuery = new MessageBox(((IWorkbenchSite) editorSite).getShell(), SWT.ICON_WARNING
					| SWT.YES | SWT.NO); 
			overWriteQuery.setText("Save As"); 
			overWriteQuery
					.setMessage(path
							+ " already exists.\nDo you want to replace the existing file?"); 
			int overwriteAnswer = overWriteQuery.open(); 
			if (overwriteAnswer == SWT.NO) {
				return false;
			}
		}
		return true;
	}

	public Helper_ReportViewer getHelperReportViewer(){
		return helperReportViewer;
	}
	
    private String getFileNameFromPath(String path) {
        // The last backslash is tried first, then the last slash, e.g. "C:\ws\a.rpt" and
        // "/ws/a.rpt" both give "a.rpt"; a path with neither separator gives null.
        int index = path.lastIndexOf("\\");
        if(index == -1) {
            index = path.lastIndexOf("/");
            if(index == -1) {
                return null;
            }
        }
        return path.substring(index + 1, path.length());
    }

    /**
     * Fires a property changed event with the given property id.
     */
    static void firePartChange(Eclipse_ReportViewer oberver, int proprty) {
        oberver.firePropertyChange(proprty);
    }

    /**
     * Loads a class by name. Throws NoClassDefFoundError on error.
     * @param className full qualified class name
     * @return class with the name
     */
    static Class/*<?>*/ loadClass( String className ) {
        try{
          return Class.forName( className );
        }catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
