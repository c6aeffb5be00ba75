package com.inet.designer.plugin.eclipse;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class will be used by the Eclipse plugin system.
 * 
 * @see Helper_NewWizard
 */
public class Eclipse_NewWizard extends Wizard implements INewWizard {

    private IWorkbench workbench;
    private IStructuredSelection selection;
    private Eclipse_NewWizardPage wizardPage;

    private Helper_NewWizard helperNewWizard = new Helper_NewWizard();

    /**
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        try {
            // Any failure, including a null window or page, is logged and returns false so the
            // wizard stays open.
            IWorkbenchWindow dw = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage page = dw.getActivePage();
            IFile file = createNewFile();
            page.openEditor(
                new FileEditorInput(file),
                Eclipse_PluginLifeCycle.ID_EDITOR,
                true);
        } catch (IOException e) {
            Eclipse_PluginLifeCycle.logError(e.getMessage(), e);
            return false;
        } catch (Exception e) {
            Eclipse_PluginLifeCycle.logError(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Creates the new report file and saves an engine into it.
     */
    public IFile createNewFile() throws Exception {
        // File to create
        String fileName = wizardPage.getFileName();
        // File extension
        if (fileName.indexOf('.') == -1) {
            fileName = fileName.concat(".rpt");
            // Written back to the page so the workspace file created next uses the same name as
            // the one written to disk.
            wizardPage.setFileName(fileName);
        }
        // The empty workspace file is created first; the engine is then written over it at the
        // file's location and the workspace is refreshed.
        IFile file = wizardPage.createNewFile();
        saveEngine(file.getLocation().toFile());
        file.refreshLocal(IResource.DEPTH_ZERO, null);
        return file;
    }

    public void saveEngine(File file) throws Exception {
        helperNewWizard.saveEngine(file);
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
        setWindowTitle(Eclipse_PluginLifeCycle.NEW_FILE_WINDOWTITLE);
    }

    /**
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        wizardPage =
            new Eclipse_NewWizardPage(
                "Report",
                selection);
        wizardPage.setDescription(
            Eclipse_PluginLifeCycle.NEW_FILE_DESCRIPTION);
        wizardPage.setTitle(Eclipse_PluginLifeCycle.NEW_FILE_TITLE);
        addPage(wizardPage);
    }

    /**
     * Release the wizard
     */
    public void dispose() {
        // wizardPage exists only after addPages; dispose assumes it has been called.
        wizardPage.dispose();
        super.dispose();
    }

    /**
     * Cancels the wizard and closes its dialog.
     * 
     * @return boolean true by cancel
     */
    public boolean performCancel() {
        // Returning true lets the dialog close after the page is released.
        dispose();
        return true;
    }
}
