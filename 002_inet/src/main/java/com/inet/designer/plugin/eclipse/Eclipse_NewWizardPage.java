package com.inet.designer.plugin.eclipse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;

/**
 * This class will be used by the Eclipse plugin system.
 */
public class Eclipse_NewWizardPage extends WizardPage implements Listener {
    private static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;

    /**
     * The selection the wizard was opened with.
     */
    private IStructuredSelection currentSelection;

    private IFile newFile;

    /**
     * Path for the resource.
     */
    private IPath linkTargetPath = null;

    /**
     * Group for the resource and the container.
     */
    private ResourceAndContainerGroup resourceGroup;

    /**
     * Filename that will be used as default when showing.
     */
    private String initialFileName;

    /**
     * Containerpath that will be used as default when showing.
     */
    private IPath initialContainerFullPath;

    /**
     * The constructor.
     * 
     * @param pageName
     * @param selection
     */
    public Eclipse_NewWizardPage(
        String pageName,
        IStructuredSelection selection) {
        super(pageName);
        // Finish stays disabled until handleEvent reports a valid page.
        setPageComplete(false);

        this.currentSelection = selection;
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // inherit and initialize from Dialog
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(
            new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        composite.setFont(parent.getFont());

        resourceGroup =
            new ResourceAndContainerGroup(
                composite,
                this,
                "Create a new Report",
                "Create a new Report file",
                false,
                SIZING_CONTAINER_GROUP_HEIGHT);
        // Names of files that already exist are reported as a problem by the group.
        resourceGroup.setAllowExistingResources(false);
        // The container field is filled before the file name so validation sees both.
        initialPopulateContainerNameField();
        if (initialFileName != null)
            resourceGroup.setResource(initialFileName);
        validatePage();

        // Show description on opening
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
    }

    /**
     * Creates a new file resource in the selected container with the selected
     * name. Creates all missing intermediate folders too.
     */
    protected void createFile(
        IFile file,
        InputStream initialContents,
        IProgressMonitor monitor)
        throws CoreException {
        try {
            InputStream stream = initialContents;
            // A null initial content becomes an empty stream, producing an empty file.
            if (stream == null)
                stream =
                    new ByteArrayInputStream(new byte[0]);

            // A link target makes a linked resource instead of a local file; the content stream is
            // then unused.
            if (linkTargetPath != null)
                file.createLink(
                    linkTargetPath,
                    IResource.ALLOW_MISSING_LOCAL,
                    monitor);
            else
                file.create(stream, false, monitor);
        } catch (CoreException e) {
            // for status code 374 refresh the existing resource instead of failing
            if (e
                .getStatus()
                .getCode()
                == 374)
                file.refreshLocal(IResource.DEPTH_ZERO, null);
            else
                throw e;
        }

        // Checked after creation so a cancel is reported even when the file already exists.
        if (monitor.isCanceled())
            throw new OperationCanceledException();
    }

    /**
     * @param path
     *            full workspace path of the file
     * @return handle of the file
     */
    protected IFile createFileHandle(IPath path) {

        return IDEWorkbenchPlugin
            .getPluginWorkspace()
            .getRoot()
            .getFile(
                path);
    }

    /**
     * Creates a new file resource in the selected container with the selected
     * name. Creates any missing resource containers along the path; does
     * nothing if the container resource already exists.
     * <p>
     * In normal usage, this method is invoked after the user has pressed Finish
     * on the wizard; the enablement of the Finish button implies that all
     * controls on the pages currently contain valid values.
     * </p>
     * 
     * @return the created file resource, or <code>null</code> if the file was
     *         not created
     */
    public IFile createNewFile() {
        // Repeated calls return the same file instead of creating it again.
        if (newFile != null)
            return newFile;
        // Create the full file name
        final IPath containerFullPath = resourceGroup.getContainerFullPath();
        // Handle only; nothing exists on disk until the operation below runs.
        final IFile file = createFileHandle(containerFullPath.append(resourceGroup.getResource()));
        final InputStream initialContents = getInitialContents();

        WorkspaceModifyOperation op =
            new WorkspaceModifyOperation(null) {
                protected final void execute(IProgressMonitor monitor) throws CoreException, InterruptedException {
                    try {
                        // 2000 units, split 1000 for creating missing folders and 1000 for the
                        // file.
                        monitor.beginTask("Creating Report", 2000);
                        ContainerGenerator generator =
                            new ContainerGenerator(containerFullPath);
                        generator.generateContainer(new SubProgressMonitor(monitor, 1000));
                        createFile(file, initialContents, new SubProgressMonitor(monitor, 1000));
                    } finally {
                        monitor.done();
                    }
                }
            };

        try {
            // Runs forked and cancelable; a cancel yields InterruptedException and a null result.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            return null;
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof CoreException) {
                ErrorDialog.openError(
                    getContainer().getShell(),
                    "Error while creating the Report",
                    null, // no special message
                    ((CoreException) e.getTargetException()).getStatus());
            } else {
                // CoreExceptions are handled above, but unexpected runtime
                // exceptions and errors may still occur.
                String errorMessage = MessageFormat.format("Exception in {0}.getNewFile(): {1}",
                    new Object[] {getClass().getName(), e.getTargetException()});
                IDEWorkbenchPlugin.log(errorMessage);
                MessageDialog.openError(
                    getContainer().getShell(),
                    "Error while creating the Report",
                    errorMessage);

            }
            // Errors are shown to the user here; callers get null and no exception.
            return null;
        }
        // Cached only on success, so a failed attempt can be retried.
        newFile = file;
        return newFile;
    }

    /**
     * Returns the container path.
     * 
     * @return IPath containerpath
     */
    public IPath getContainerFullPath() {
        return resourceGroup.getContainerFullPath();
    }

    /**
     * Returns the filename.
     * 
     * @return String filename
     */
    public String getFileName() {
        // Before createControl the group does not exist, so the stored initial name is returned.
        if (resourceGroup == null)
            return initialFileName;
        return resourceGroup.getResource();
    }

    /**
     * Returns the initial contents of the new file; <code>null</code>
     * creates an empty file. Subclasses may override.
     * 
     * @return InputStream The intial content
     */
    protected InputStream getInitialContents() {
        return null;
    }

    /**
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
        setPageComplete(validatePage());
    }

    /**
     * Initializes the resourcegroup.
     */
    protected void initialPopulateContainerNameField() {
        if (initialContainerFullPath != null) {
            resourceGroup.setContainerFullPath(initialContainerFullPath);
            return;
        }

        // only the first selected element is used
        Iterator it = currentSelection.iterator();
        if (it.hasNext()) {
            Object element = it.next();
            IResource resource = null;
            if (element instanceof IResource)
                resource = (IResource) element;
            else if (element instanceof IAdaptable)
                resource =
                    (
                        (IResource)
                            ((IAdaptable) element).getAdapter(IResource.class));

            if (resource != null) {
                // A selected file points to its parent folder, the container for the new report.
                if (resource.getType() == IResource.FILE)
                    resource = resource.getParent();
                if (resource.isAccessible())
                    resourceGroup.setContainerFullPath(resource.getFullPath());
            }
        }
    }

    /**
     * Sets the containerfullpath.
     * 
     * @param path
     *            The path to the container
     */
    public void setContainerFullPath(IPath path) {
        // Values set before createControl are kept and applied when the group is built.
        if (resourceGroup == null)
            initialContainerFullPath = path;
        else
            resourceGroup.setContainerFullPath(path);
    }

    /**
     * Sets the resourcename.
     * 
     * @param filename
     *            the filename
     */
    public void setFileName(String filename) {
        if (resourceGroup == null)
            initialFileName = filename;
        else
            resourceGroup.setResource(filename);
    }

    /**
     * Validates the current input.
     * 
     * @return boolean value
     */
    protected boolean validatePage() {
        boolean valid = true;

        // Problem types 1 and 5 appear as a plain message; any other problem is an error.
        if (!resourceGroup.areAllValuesValid()) {
            // problem types 1 and 5 are shown as a message, not as an error
            if (resourceGroup.getProblemType()
                == 1
                || resourceGroup.getProblemType()
                    == 5) {
                setMessage(resourceGroup.getProblemMessage());
                setErrorMessage(null);
            } else {
                setErrorMessage(resourceGroup.getProblemMessage());
            }
            valid = false;
        }

        // problem type 4 does not prevent finishing
        if (resourceGroup.getProblemType()
            == 4) {
            // Problem type 4 overrides the result above and allows finishing.
            valid = true;
        }

        if (valid) {
            setMessage(null);
            setErrorMessage(null);
        }
        return valid;
    }

    /**
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible)
            resourceGroup.setFocus();
    }
}
