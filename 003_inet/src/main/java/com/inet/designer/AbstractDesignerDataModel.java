package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.dialog.SectionDialog;
import com.inet.designer.dialog.SortRecordsDialog;
import com.inet.designer.dialog.SubreportLinksDialog;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorViewerContext;
import com.inet.designer.editor.ReportEditor;
import com.inet.font.FontFamily;
import com.inet.font.FontProvider;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.PromptField;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.Section;
import com.inet.report.SummaryField;
import com.inet.report.filechooser.model.Repository;
import com.inet.viewer.SwingReportViewer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Abstract base class for the {@link DesignerDataModel}.
 */
@PublicApi
public abstract class AbstractDesignerDataModel implements DesignerDataModel
{

    private boolean                 databaseChangeAllowed       = true;

    private boolean                 openAllowed                 = true;

    private boolean                 saveAllowed                 = true;

    private boolean                 saveAsAllowed               = true;

    private boolean                 tablesChangeAllowed         = true;

    private boolean                 previewTabVisible           = true;

    private boolean                 designNeedsConnection       = true;

    private boolean                 closeAllowed                = true;

    private Properties              elementPermissions          = null;

    private boolean                 addGroupAllowed             = true;

    private boolean                 removeGroupAllowed          = true;

    private boolean                 reopenAllowed               = true;

    private boolean                 invalidSPSelectable         = true;

    private boolean                 addSectionAllowed           = true;

    private boolean                 removeSectionAllowed        = true;

    private boolean                 dataSourceManagerAllowed    = true;

    // The application directory, detected on first access
    private File                    applicationDirectory        = null;

    private static String           addElementKeyPrefix         = "ADD_ELEMENT_ALLOWED_";

    private static String           removeElementKeyPrefix      = "REMOVE_ELEMENT_ALLOWED_";

    /**
     * Returns the application directory, detecting it from the code location on first call.
     *
     * @return {@link File} The application directory.
     */
    @Override
    public File getApplicationDirectory()
    {
        // Lazily computed and cached. A null result from detection is not cached, so detection
        // runs again on every later call until it succeeds.
        if (applicationDirectory == null)
        {
            applicationDirectory = detectApplicationDirectory();

        }
        return applicationDirectory;
    }

    @Override
    public boolean isReportWizardEnabled()
    {
        return false;
    }

    @Override
    public boolean isInetTemplatesEnabled()
    {
        // templates allowed by default
        return true;
    }

    @Override
    public ArrayList<FontFamily> getAvailableFonts()
    {
        // The cast assumes the font provider returns an ArrayList; any other List implementation
        // fails here with a ClassCastException.
        return (ArrayList<FontFamily>)FontProvider.getInstance().getAvailableFonts();
    }

    @Override
    public List<FontFamily> getAvailableFontsFromRepository()
    {
        DesignerFrame designerFrame = DesignerFrame.instance;
        if (designerFrame != null)
        {
            ReportEditor reportEditor = designerFrame.getModel().getActiveEditor();
            if (reportEditor != null)
            {
                Engine engine = reportEditor.getEngine();
                if (engine != null)
                {
                    Repository repositoryFile;
                    URL orgPath;
                    try
                    {
                        // Up to three lookups are tried in order: by the report path mapped to a
                        // remote path, then by the connector URL stored in the meta properties,
                        // then by a model with the same file name anywhere in the repository. The
                        // first non-null result wins.
                        orgPath = engine.getReportFile();
                        repositoryFile = com.inet.designer.remote.RemoteConnections.findRepositoryForUrl(orgPath);
                        if (repositoryFile == null)
                        {
                            // The meta property is checked with instanceof, so a missing key or a
                            // value of another type simply skips this lookup.
                            Object orgUrl = engine.getMetaProperties().get("ConnectorURLString");
                            if (orgUrl instanceof com.inet.designer.remote.StringHolder)
                            {
                                //probably the report was open from repository and was not yet checked in, report path does not point to the repository
                                repositoryFile = com.inet.designer.remote.RemoteConnections.findRepository(((com.inet.designer.remote.StringHolder)orgUrl).getValue());
                            }
                        }
                        if (repositoryFile == null)
                        {
                            //orgPath was no repository model --> check if a model with the same name is found somewhere in the repository
                            repositoryFile = com.inet.designer.remote.RemoteConnections.getRepositoryFor(com.inet.designer.remote.RemoteConnections.getFileCache(engine.getReportFile()));
                        }
                        if (repositoryFile != null)
                        {
                            return repositoryFile.getAvailableFonts();
                        }
                    }
                    catch (ReportException e)
                    {
                        com.inet.designer.util.DesignerLog.logError(e);
                    }
                }
            }
        }

        // An empty list, not null, is returned when there is no frame, editor, engine or matching
        // repository model, or when the lookup throws.
        return new ArrayList<>();
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private File detectApplicationDirectory() //NOSONAR Cognitive-Complexity
    {
        try
        {
            // The first strategy takes the code source location of the runtime class and returns
            // its parent directory. For a jar at /opt/app/lib/x.jar this yields /opt/app/lib. Any
            // failure, including a null code source, falls through to the URL parsing below.
            File file = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
            com.inet.designer.util.DesignerLog.logInfo("app directory detected: " + file.getAbsolutePath() + "'s parent: " + file.getParentFile().getAbsolutePath());
            return file.getParentFile();
        }
        catch (Exception e)
        {
            //not important
        }

        // Builds the class resource name, e.g.
        // "/com/inet/designer/AbstractDesignerDataModel.class", and locates it through the runtime
        // class. The part of the resource URL before this name is the class container.
        String resourceName = "/" + AbstractDesignerDataModel.class.getName().replace('.', '/') + ".class";
        String resourcePath = getClass().getResource(resourceName).toExternalForm();
        String clazzLocation = resourcePath.substring(0, resourcePath.indexOf(resourceName));
        // The order of stripping matters: trailing slashes first, then the jar separator "!" (or
        // "|"), then the "jar:" and "file:" schemes. For "jar:file:/opt/app/x.jar!/..." this
        // leaves "/opt/app/x.jar".
        while (clazzLocation.endsWith("/"))
        {
            clazzLocation = clazzLocation.substring(0, clazzLocation.length() - 1);
        }
        while (clazzLocation.endsWith("!") || clazzLocation.endsWith("|"))
        {
            clazzLocation = clazzLocation.substring(0, clazzLocation.length() - 1);
        }
        if (clazzLocation.startsWith("jar:"))
        {
            clazzLocation = clazzLocation.substring("jar:".length());
        }
        if (clazzLocation.startsWith("file:"))
        {
            clazzLocation = clazzLocation.substring("file:".length());
        }
        // Collapses leading slashes down to a single one, so "//host/path" becomes "/host/path".
        while (clazzLocation.startsWith("//"))
        {
            clazzLocation = clazzLocation.substring(1);
        }
        boolean isJar = false;
        String lowerCase = clazzLocation.toLowerCase();
        if (lowerCase.endsWith(".jar") || lowerCase.endsWith(".zip"))
        {
            isJar = true;
            int pos = clazzLocation.lastIndexOf('/');
            // A jar path without any '/' is cut after its last ':', e.g. "C:x.jar" becomes "C:".
            // If there is no ':' either, pos2 + 1 is 0 and the result is an empty path.
            if (pos == -1)
            {
                int pos2 = clazzLocation.lastIndexOf(':');
                clazzLocation = clazzLocation.substring(0, pos2 + 1);
            }
            else
            {
                clazzLocation = clazzLocation.substring(0, pos);
            }
        }
        // For a class directory, the last path segment is dropped, so the parent of the classes
        // folder is used.
        if (!isJar)
        {
            int pos = clazzLocation.lastIndexOf('/');
            if (pos != -1)
            {
                clazzLocation = clazzLocation.substring(0, pos);
            }
        }
        File file = new File(clazzLocation);
        try
        {
            // Only an existing directory is accepted. Anything else, or a failed canonicalisation,
            // yields null.
            return file.isDirectory() ? file.getCanonicalFile() : null;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public boolean isPreviewTabVisible()
    {
        return previewTabVisible;
    }

    @Override
    public void setPreviewTabVisible(boolean previewTabVisible)
    {
        this.previewTabVisible = previewTabVisible;
    }

    @Override
    public boolean isDatabaseObjectVisible(int databaseObjectType, String databaseObjectName)
    {
        return true;
    }

    @Override
    public boolean isDatabaseChangeAllowed()
    {
        return databaseChangeAllowed;
    }

    @Override
    public boolean isOpenAllowed()
    {
        return openAllowed;
    }

    @Override
    public boolean isSaveAllowed()
    {
        return saveAllowed;
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return saveAsAllowed;
    }

    @Override
    public boolean isTablesChangeAllowed()
    {
        return tablesChangeAllowed;
    }

    @Override
    public void setDatabaseChangeAllowed(boolean databaseChangeAllowed)
    {
        this.databaseChangeAllowed = databaseChangeAllowed;
    }

    @Override
    public void setOpenAllowed(boolean openAllowed)
    {
        this.openAllowed = openAllowed;
    }

    @Override
    public void setSaveAllowed(boolean saveAllowed)
    {
        this.saveAllowed = saveAllowed;
    }

    @Override
    public void setSaveAsAllowed(boolean saveAsAllowed)
    {
        this.saveAsAllowed = saveAsAllowed;
    }

    @Override
    public void setTablesChangeAllowed(boolean tablesChangeAllowed)
    {
        this.tablesChangeAllowed = tablesChangeAllowed;
    }

    @Override
    public boolean isDesignNeedsConnection()
    {
        return designNeedsConnection;
    }

    @Override
    public void setDesignNeedsConnection(boolean designNeedsConnection)
    {
        this.designNeedsConnection = designNeedsConnection;
    }

    @Override
    public boolean isInvalidSPSelectable()
    {
        return invalidSPSelectable;
    }

    /**
     * Sets whether invalid SP selection is allowed
     *
     * @param newSIISPS if true it is allowed to select an invalid
     *            SP
     */
    public void setIsInvalidSPSelectable(boolean newSIISPS)
    {
        invalidSPSelectable = newSIISPS;
    }

    @Override
    public boolean isAddGroupAllowed()
    {
        return addGroupAllowed;
    }

    @Override
    public void setAddGroupAllowed(boolean isAddGroupAllowed)
    {
        addGroupAllowed = isAddGroupAllowed;
    }

    @Override
    public boolean isCloseAllowed()
    {
        return closeAllowed;
    }

    @Override
    public void setCloseAllowed(boolean isCloseAllowed)
    {
        closeAllowed = isCloseAllowed;
    }

    @Override
    public boolean isRemoveGroupAllowed()
    {
        return removeGroupAllowed;
    }

    @Override
    public void setRemoveGroupAllowed(boolean isRemoveGroupAllowed)
    {
        removeGroupAllowed = isRemoveGroupAllowed;
    }

    @Override
    public boolean isReopenAllowed()
    {
        return reopenAllowed;
    }

    @Override
    public void setReopenAllowed(boolean isReopenAllowed)
    {
        reopenAllowed = isReopenAllowed;
    }

    /**
     * Permits or denies the addition of elements to a section.<br>
     * Default is allowed.
     *
     * @param isAddElementAllowed whether elements of the given type may be added
     * @param elementType element type from
     *            com.inet.report.Element.e*
     */
    @Override
    public void setAddElementAllowed(boolean isAddElementAllowed, int elementType)
    {
        // Permissions are created lazily. The keys combine a prefix with the element type number,
        // e.g. "ADD_ELEMENT_ALLOWED_5", so add and remove rights are stored separately per type.
        if (elementPermissions == null)
        {
            elementPermissions = new Properties();
        }
        elementPermissions.put(addElementKeyPrefix + elementType, String.valueOf(isAddElementAllowed));
    }

    /**
     * Request if an element may be added to a section.<br>
     * Default is allowed.
     *
     * @return true if an element may be added to a section.<br>
     * @param elementType element type from
     *            com.inet.report.Element.e*
     */
    @Override
    public boolean isAddElementAllowed(int elementType)
    {
        String value = null;
        if (elementPermissions != null)
        {
            // Types that were never set default to "true". Stored values go through
            // Boolean.parseBoolean, so anything other than a case-insensitive "true" counts as
            // denied.
            value = elementPermissions.getProperty(addElementKeyPrefix + elementType, "true");
        }
        if (value == null)
        {
            return true;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Permits or denies the removal of elements from a section.<br>
     * Default is allowed.
     *
     * @param isRemoveElementAllowed whether elements of the given type may be removed
     * @param elementType element type from
     *            com.inet.report.Element.e*
     */
    @Override
    public void setRemoveElementAllowed(boolean isRemoveElementAllowed, int elementType)
    {
        if (elementPermissions == null)
        {
            elementPermissions = new Properties();
        }
        elementPermissions.put(removeElementKeyPrefix + elementType, String.valueOf(isRemoveElementAllowed));
    }

    /**
     * Request if an element may be removed from a section.<br>
     * Default is allowed.
     *
     * @return true if an element may be removed from a section.<br>
     * @param elementType element type from
     *            com.inet.report.Element.e*
     */
    @Override
    public boolean isRemoveElementAllowed(int elementType)
    {
        String value = null;
        if (elementPermissions != null)
        {
            // Same default-true rule as the add permission, using the remove prefix.
            value = elementPermissions.getProperty(removeElementKeyPrefix + elementType, "true");
        }
        if (value == null)
        {
            return true;
        }
        return Boolean.parseBoolean(value);
    }

    @Override
    public boolean isAddSectionAllowed()
    {
        return addSectionAllowed;
    }

    @Override
    public void setAddSectionAllowed(boolean isAddSectionAllowed)
    {
        addSectionAllowed = isAddSectionAllowed;
    }

    @Override
    public boolean isRemoveSectionAllowed()
    {
        return removeSectionAllowed;
    }

    @Override
    public void setRemoveSectionAllowed(boolean isRemoveSectionAllowed)
    {
        removeSectionAllowed = isRemoveSectionAllowed;
    }

    /**
     * Opens the parameter dialog with the given PromptField parameterField.
     *
     * @param parameterField The {@link PromptField} to show.
     */
    @Override
    public void openParameterDialog(PromptField parameterField)
    {
        // Like most dialog openers here, this assumes a designer frame and report editor exist;
        // with no frame it throws a NullPointerException.
        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
        com.inet.designer.dialog.prompt.PromptDialog.show(reportEditor, parameterField);
    }

    /**
     * Opens the SQL Dialog.
     */
    @Override
    public SQLField openSQLDialog(SQLField sqlField)
    {
        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
        return com.inet.designer.dialog.formulaeditor2.EditorContext.openSqlExpressionEditor(reportEditor, sqlField);
    }

    /**
     * This method shows the SummaryDialog with default selections.
     *
     * @param sumfield The {@link SummaryField} to show.
     */
    @Override
    public void openSumDialog(SummaryField sumfield)
    {
        com.inet.designer.dialog.summary.SummaryDialogPanel.show(sumfield, ActiveViews.getActiveReportEditor(false));
        // Repaints the canvas after the dialog returns, so changes made to the summary field
        // become visible.
        ActiveViews.getActiveReportEditor(false).getPage().repaint();
    }

    /**
     * Shows the group dialog for the given group.
     *
     * @param group The {@link Group} to change.
     */
    @Override
    public void openGroupDialog(Group group)
    {
        com.inet.designer.dialog.DialogSetup.show(ActiveViews.getActiveReportEditor(false).getController(), group);
    }

    /**
     * This method shows the report properties dialog.
     */
    @Override
    public void openSummaryInfoDialog()
    {
        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if (reportEditor != null)
        {
            com.inet.designer.dialog.reportproperties.ReportPropertiesDialog.showDialog(reportEditor.getSelectedEngine());
        }
    }

    /**
     * This method shows the SortRecordsDialog.
     */
    @Override
    public void openSortRecordsDialog()
    {
        SortRecordsDialog.show(ActiveViews.getActiveReportEditor(false));
    }

    /**
     * This method shows the SubreportLinksDialog.
     *
     * @param reportName the name of the report
     */
    @Override
    public void openSubreportLinksDialog(String reportName)
    {
        SubreportLinksDialog.showSubreportLinks(ActiveViews.getActiveReportEditor(false), reportName);
    }

    /**
     * Shows the SectionDialog.
     *
     * @param section The {@link Section} to show.
     */
    @Override
    public void openSectionDialog(Section section)
    {
        DesignerDocument designerEditor = ActiveViews.getActiveReportEditor(false);
        try
        {
            if (section != null)
            {
                SectionDialog.show(designerEditor, section);
            }
            else
            {
                // open first area, first section, when no one is set
                SectionDialog.show(designerEditor, designerEditor.getEngine().getArea(0).getSection(0));
            }
        }
        catch (ReportException e)
        {
            DesignerMessages.logException(null, e);
        }
    }

    @Override
    public void openVisualDatabaseWizardDialog()
    {
        com.inet.designer.dialog.visualdb2.VisualDatabaseWizardDialog.showDialog(DesignerFrame.instance, DesignerFrame.instance.getModel().getActiveEditor());
    }

    /**
     * This method opens the JavaBeanWizard and opens it on the ReportEngine.
     */
    @Override
    public void openJavaBeanDialog()
    {
        com.inet.designer.dialog.JavaBeanDialog.showDialog(ActiveViews.getActiveReportEditor(false));
    }

    /**
     * This method opens the dialog to enter a user formula.
     *
     * @param formulafield the formula field
     * @return the selected and edited field
     */
    @Override
    public FormulaField openUserFormulaDialog(FormulaField formulafield)
    {
        // The numeric arguments select the editor mode and value type passed to the formula
        // editor. Property formulas use mode 3, record selection 1 and group selection 2, the
        // latter two with value type 8.
        return com.inet.designer.dialog.formulaeditor2.EditorContext.openFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), formulafield, 0, 0, null, null, "", false);
    }

    /**
     * This method opens the dialog to enter a property formula.
     *
     * @param formulafield the formula field
     * @return the selected and edited field
     */
    @Override
    public FormulaField openPropertyFormulaDialog(FormulaField formulafield, int valueType, ReportComponent element, Object defaultValue, String property, boolean isTristate)
    {
        return com.inet.designer.dialog.formulaeditor2.EditorContext.openFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), formulafield, 3, valueType, element, defaultValue, property, isTristate);
    }

    /**
     * This method opens the dialog to enter a record selection formula.
     *
     * @param formulafield the formula field
     * @return the selected and edited field
     */
    @Override
    public FormulaField openRecordSelectionFormulaDialog(FormulaField formulafield)
    {
        return com.inet.designer.dialog.formulaeditor2.EditorContext.openFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), formulafield, 1, 8, null, null, "", false);
    }

    /**
     * This method opens the dialog to enter a group selection formula.
     *
     * @param formulafield formulafield
     * @return the selected and edited field
     */
    @Override
    public FormulaField openGroupSelectionFormulaDialog(FormulaField formulafield)
    {
        return com.inet.designer.dialog.formulaeditor2.EditorContext.openFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), formulafield, 2, 8, null, null, "",
                                                                                false);
    }

    /**
     * Informs that the report is closed.
     *
     * @param engine the {@link Engine} object.
     */
    @Override
    public void closedReport(Engine engine)
    {
        // The main engine is unregistered before its subreports. If reading the subreports throws,
        // the remaining subreports stay registered.
        DesignerApp.closeDatasources(engine);
        try
        {
            for (int i = 0; i < engine.getSubReportCount(); i++)
            {
                DesignerApp.closeDatasources(engine.getSubReport(i));
            }
        }
        catch (ReportException e)
        {
            // ignore
        }
    }

    @Override
    public void addedSubreport(Engine engine)
    {
        // nothing to do
    }

    @Override
    public void removedSubreport(Engine engine)
    {
        // nothing to do
    }

    @Override
    public void openedSubreport(Engine engine)
    {
        // nothing to do
    }

    @Override
    public void closedSubreport(Engine engine)
    {
        // nothing to do
    }

    @Override
    public void addedGroup(Group group)
    {
        // nothing to do
    }

    @Override
    public void removedGroup(Group group)
    {
        // nothing to do
    }

    @Override
    public void addedElement(Element element)
    {
        // nothing to do
    }

    @Override
    public void removedElement(Element element)
    {
        // nothing to do
    }

    /**
     * Re-opens a report.
     *
     * @param reportFile the report file.
     * @return the re-opened engine, or null if the file location is not a valid URL.
     */
    @Override
    public Engine reopenReport(File reportFile) throws ReportException
    {
        try
        {
            // A malformed URL is reported as a null engine, not thrown; other ReportExceptions
            // propagate to the caller.
            return DesignerApp.openReportFile(DesignerApp.getRootWindow(), reportFile, true);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * This shows the page layout dialog for the current editor.
     */
    @Override
    public void openPageLayoutDialog()
    {
        // The true argument differs from the other openers, which pass false. A missing editor or
        // engine makes this a silent no-op.
        DesignerDocument designerEditor = ActiveViews.getActiveReportEditor(true);
        if (designerEditor == null)
        {
            return;
        }

        if (designerEditor.getEngine() == null)
        {
            return;
        }
        com.inet.designer.dialog.pagelayout.PageLayoutDialog.show(designerEditor);
    }

    /**
     * @return the isDataSourceManagerAllowed
     */
    @Override
    public boolean isDataSourceManagerAllowed()
    {
        return dataSourceManagerAllowed;
    }

    /**
     * @param isAllowed the isDataSourceManagerAllowed to set
     */
    @Override
    public void setDataSourceManagerAllowed(boolean isAllowed)
    {
        this.dataSourceManagerAllowed = isAllowed;
    }

    @Override
    public void openRepositoryConfigDialog()
    {
        com.inet.designer.actions.menu.DesignerOptionsMenu.REPOSITORY_ACTION.actionPerformed(null);
    }

    @Override
    public void openFacturMappingDialog(String searchterm)
    {
        com.inet.designer.dialog.factur.FacturXDialog.show(DesignerFrame.instance.getModel().getActiveEditor(), searchterm);
    }

    /**
     * Returns null by default.
     */
    @Override
    public Engine[] loadReportsFrom(Component parent, URL initialURL) throws IOException, ReportException
    {
        return null;
    }

    @Override
    public void saveOnRepository()
    {
        Engine engine = DesignerFrame.instance.getModel().getActiveEditor().getEngine();
        try
        {
            DesignerApp.dataModel.saveReport(DesignerApp.getRootWindow(), engine, true);
        }
        catch (Exception e)
        {
            DesignerMessages.logException(null, e);
        }
    }

    @Override
    public void openFromRepository()
    {
        Window parent = DesignerApp.getRootWindow();
        try
        {
            Repository model = com.inet.designer.remote.RemoteConnections.getActiveRepository();
            if (model == null)
            {
                // With no selected model, the first model in the repository list is used. A null
                // URL is passed when the repository has none.
                List<Repository> modelList = com.inet.designer.remote.RemoteConnections.getRepositories(false);
                if (modelList != null && modelList.size() > 0)
                {
                    model = modelList.get(0);
                }
            }

            // Each engine is opened on its own, so one failing report does not stop the rest from
            // opening.
            Engine[] engines = DesignerApp.dataModel.loadReportsFrom(parent, model == null ? null : model.getUrl());
            if (engines != null)
            {
                for (Engine element : engines)
                {
                    try
                    {
                        DesignerApp.openEngine(element, false);
                    }
                    catch (Throwable e)
                    {
                        DesignerMessages.logException(null, e);
                    }
                }
            }
        }
        catch (Throwable e1)
        {
            DesignerMessages.logException(null, e1);
        }
    }

    @Override
    public SwingReportViewer createViewer()
    {
        SwingReportViewer viewer = new SwingReportViewer();
        viewer.setViewerContext(new EditorViewerContext(viewer));
        SwingReportViewer.setLoggingStream(Engine.getLogStream());
        InputMap inputMap = viewer.getInputMap();
        ActionMap actionMap = viewer.getActionMap();
        // Binds the platform shortcut mask plus F4 in the viewer to the same close-window action
        // as the menu.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, DesignerAction.getMenuShortcutMask()), "closeWindow");
        actionMap.put("closeWindow", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                FileActions.CLOSE_ACTION.actionPerformed(e);
            }
        });
        return viewer;
    }
}
