package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.font.FontFamily;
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
import com.inet.viewer.SwingReportViewer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The model behind the Designer: it loads, creates and saves reports, opens the dialogs that edit them, tells what the
 * user may change and is told about changes of the report structure. The Designer uses {@link BasicDesignerDataModel}
 * unless another model is set with {@link Startup#setModel(DesignerDataModel)}.
 */
@PublicApi
public interface DesignerDataModel {

    /**
     * Returns the directory of the application.
     * @return the application directory or null if it can not be detected
     */
    public File getApplicationDirectory();

    /**
     * Whether a new report is created with the report wizard.
     * @return true if the report wizard is enabled
     */
    public boolean isReportWizardEnabled();

    /**
     * Whether the templates that ship with the Designer are offered.
     * @return true if the templates are enabled
     */
    public boolean isInetTemplatesEnabled();

    /**
     * Returns the fonts the user can choose from.
     * @return the available fonts
     */
    public ArrayList<FontFamily> getAvailableFonts();

    /**
     * Returns the fonts of the repository that holds the current report.
     * @return the fonts of the repository, empty if there are none
     */
    public List<FontFamily> getAvailableFontsFromRepository();

    /**
     * Whether the preview tab is shown.
     * @return true if visible
     */
    public boolean isPreviewTabVisible();

    /**
     * Shows or hides the preview tab.
     * @param previewTabVisible true to show it
     */
    public void setPreviewTabVisible( boolean previewTabVisible );

    /**
     * Whether a database object is shown to the user.
     * @param databaseObjectType the type of the object
     * @param databaseObjectName the name of the object
     * @return true if the object is visible
     */
    public boolean isDatabaseObjectVisible( int databaseObjectType, String databaseObjectName );

    /**
     * Whether the database of a report may be changed.
     * @return true if allowed
     */
    public boolean isDatabaseChangeAllowed();

    /**
     * Whether reports may be opened.
     * @return true if allowed
     */
    public boolean isOpenAllowed();

    /**
     * Whether reports may be saved.
     * @return true if allowed
     */
    public boolean isSaveAllowed();

    /**
     * Whether reports may be saved under another name.
     * @return true if allowed
     */
    public boolean isSaveAsAllowed();

    /**
     * Whether the tables of a report may be changed.
     * @return true if allowed
     */
    public boolean isTablesChangeAllowed();

    /**
     * Permits or denies changing the database.
     * @param databaseChangeAllowed true to permit
     */
    public void setDatabaseChangeAllowed( boolean databaseChangeAllowed );

    /**
     * Permits or denies opening reports.
     * @param openAllowed true to permit
     */
    public void setOpenAllowed( boolean openAllowed );

    /**
     * Permits or denies saving reports.
     * @param saveAllowed true to permit
     */
    public void setSaveAllowed( boolean saveAllowed );

    /**
     * Permits or denies saving reports under another name.
     * @param saveAsAllowed true to permit
     */
    public void setSaveAsAllowed( boolean saveAsAllowed );

    /**
     * Permits or denies changing the tables.
     * @param tablesChangeAllowed true to permit
     */
    public void setTablesChangeAllowed( boolean tablesChangeAllowed );

    /**
     * Whether designing a report needs a database connection.
     * @return true if a connection is needed
     */
    public boolean isDesignNeedsConnection();

    /**
     * Sets whether designing a report needs a database connection.
     * @param designNeedsConnection true if a connection is needed
     */
    public void setDesignNeedsConnection( boolean designNeedsConnection );

    /**
     * Whether an invalid stored procedure may be selected.
     * @return true if allowed
     */
    public boolean isInvalidSPSelectable();

    /**
     * Whether groups may be added.
     * @return true if allowed
     */
    public boolean isAddGroupAllowed();

    /**
     * Permits or denies adding groups.
     * @param isAddGroupAllowed true to permit
     */
    public void setAddGroupAllowed( boolean isAddGroupAllowed );

    /**
     * Whether reports may be closed.
     * @return true if allowed
     */
    public boolean isCloseAllowed();

    /**
     * Permits or denies closing reports.
     * @param isCloseAllowed true to permit
     */
    public void setCloseAllowed( boolean isCloseAllowed );

    /**
     * Whether groups may be removed.
     * @return true if allowed
     */
    public boolean isRemoveGroupAllowed();

    /**
     * Permits or denies removing groups.
     * @param isRemoveGroupAllowed true to permit
     */
    public void setRemoveGroupAllowed( boolean isRemoveGroupAllowed );

    /**
     * Whether reports may be reopened.
     * @return true if allowed
     */
    public boolean isReopenAllowed();

    /**
     * Permits or denies reopening reports.
     * @param isReopenAllowed true to permit
     */
    public void setReopenAllowed( boolean isReopenAllowed );

    /**
     * Permits or denies adding elements of a type.
     * @param isAddElementAllowed true to permit
     * @param elementType the element type
     */
    public void setAddElementAllowed( boolean isAddElementAllowed, int elementType );

    /**
     * Whether elements of a type may be added.
     * @param elementType the element type
     * @return true if allowed
     */
    public boolean isAddElementAllowed( int elementType );

    /**
     * Permits or denies removing elements of a type.
     * @param isRemoveElementAllowed true to permit
     * @param elementType the element type
     */
    public void setRemoveElementAllowed( boolean isRemoveElementAllowed, int elementType );

    /**
     * Whether elements of a type may be removed.
     * @param elementType the element type
     * @return true if allowed
     */
    public boolean isRemoveElementAllowed( int elementType );

    /**
     * Whether sections may be added.
     * @return true if allowed
     */
    public boolean isAddSectionAllowed();

    /**
     * Permits or denies adding sections.
     * @param isAddSectionAllowed true to permit
     */
    public void setAddSectionAllowed( boolean isAddSectionAllowed );

    /**
     * Whether sections may be removed.
     * @return true if allowed
     */
    public boolean isRemoveSectionAllowed();

    /**
     * Permits or denies removing sections.
     * @param isRemoveSectionAllowed true to permit
     */
    public void setRemoveSectionAllowed( boolean isRemoveSectionAllowed );

    /**
     * Opens the dialog of a prompt field.
     * @param parameterField the field
     */
    public void openParameterDialog( PromptField parameterField );

    /**
     * Opens the dialog of an SQL expression field.
     * @param sqlField the field
     * @return the edited field
     */
    public SQLField openSQLDialog( SQLField sqlField );

    /**
     * Opens the dialog of a summary field.
     * @param sumfield the field
     */
    public void openSumDialog( SummaryField sumfield );

    /**
     * Opens the dialog of a group.
     * @param group the group
     */
    public void openGroupDialog( Group group );

    /**
     * Opens the report properties dialog.
     */
    public void openSummaryInfoDialog();

    /**
     * Opens the dialog for the record sort order.
     */
    public void openSortRecordsDialog();

    /**
     * Opens the dialog for the links of a subreport.
     * @param reportName the name of the subreport
     */
    public void openSubreportLinksDialog( String reportName );

    /**
     * Opens the dialog of a section.
     * @param section the section, null for the first
     */
    public void openSectionDialog( Section section );

    /**
     * Opens the visual database wizard.
     */
    public void openVisualDatabaseWizardDialog();

    /**
     * Opens the dialog for Java beans.
     */
    public void openJavaBeanDialog();

    /**
     * Opens the dialog for a user formula.
     * @param formulafield the formula
     * @return the edited formula
     */
    public FormulaField openUserFormulaDialog( FormulaField formulafield );

    /**
     * Opens the dialog for a property formula.
     * @param formulafield the formula
     * @param valueType the type of the value
     * @param element the element of the property
     * @param defaultValue the default value
     * @param property the name of the property
     * @param isTristate whether the property has three states
     * @return the edited formula
     */
    public FormulaField openPropertyFormulaDialog( FormulaField formulafield, int valueType, ReportComponent element, Object defaultValue, String property, boolean isTristate );

    /**
     * Opens the dialog for the record selection formula.
     * @param formulafield the formula
     * @return the edited formula
     */
    public FormulaField openRecordSelectionFormulaDialog( FormulaField formulafield );

    /**
     * Opens the dialog for the group selection formula.
     * @param formulafield the formula
     * @return the edited formula
     */
    public FormulaField openGroupSelectionFormulaDialog( FormulaField formulafield );

    /**
     * Called when a report was closed.
     * @param engine the report
     */
    public void closedReport( Engine engine );

    /**
     * Called when a subreport was added.
     * @param engine the subreport
     */
    public void addedSubreport( Engine engine );

    /**
     * Called when a subreport was removed.
     * @param engine the subreport
     */
    public void removedSubreport( Engine engine );

    /**
     * Called when a subreport was opened.
     * @param engine the subreport
     */
    public void openedSubreport( Engine engine );

    /**
     * Called when a subreport was closed.
     * @param engine the subreport
     */
    public void closedSubreport( Engine engine );

    /**
     * Called when a group was added.
     * @param group the group
     */
    public void addedGroup( Group group );

    /**
     * Called when a group was removed.
     * @param group the group
     */
    public void removedGroup( Group group );

    /**
     * Called when an element was added.
     * @param element the element
     */
    public void addedElement( Element element );

    /**
     * Called when an element was removed.
     * @param element the element
     */
    public void removedElement( Element element );

    /**
     * Opens a report again.
     * @param reportFile the file of the report
     * @return the report
     * @throws ReportException if the report can not be read
     */
    public Engine reopenReport( File reportFile ) throws ReportException;

    /**
     * Opens the page layout dialog of the current report.
     */
    public void openPageLayoutDialog();

    /**
     * Whether the data source manager may be used.
     * @return true if allowed
     */
    public boolean isDataSourceManagerAllowed();

    /**
     * Permits or denies the data source manager.
     * @param isAllowed true to permit
     */
    public void setDataSourceManagerAllowed( boolean isAllowed );

    /**
     * Opens the dialog that configures the repositories.
     */
    public void openRepositoryConfigDialog();

    /**
     * Opens the dialog that maps fields for electronic invoices.
     * @param searchterm the initial search term
     */
    public void openFacturMappingDialog( String searchterm );

    /**
     * Creates a new report.
     * @param parent the parent component of dialogs
     * @return the new report or null if cancelled
     * @throws ReportException if the report can not be created
     */
    public Engine createNewReport( Component parent ) throws ReportException;

    /**
     * Asks the user for a report and loads it.
     * @param parent the parent component of dialogs
     * @return the report or null if cancelled
     * @throws IOException if reading fails
     * @throws ReportException if the report can not be read
     */
    public Engine loadReport( Component parent ) throws IOException, ReportException;

    /**
     * Loads a report from a file.
     * @param parent the parent component of dialogs
     * @param loadFrom the file
     * @return the report or null
     * @throws IOException if reading fails
     * @throws ReportException if the report can not be read
     */
    public Engine loadReportFrom( Component parent, File loadFrom ) throws IOException, ReportException;

    /**
     * Asks the user for reports starting at a location and loads them.
     * @param parent the parent component of dialogs
     * @param initialURL the location to start at
     * @return the reports or null if cancelled
     * @throws IOException if reading fails
     * @throws ReportException if a report can not be read
     */
    public Engine[] loadReportsFrom( Component parent, URL initialURL ) throws IOException, ReportException;

    /**
     * Saves a report.
     * @param parent the parent component of dialogs
     * @param e the report
     * @param askforFile true to ask the user for the file
     * @return true if saved
     * @throws IOException if writing fails
     * @throws ReportException if the report can not be written
     */
    public boolean saveReport( Component parent, Engine e, boolean askforFile ) throws IOException, ReportException;

    /**
     * Saves the current report in the repository.
     */
    public void saveOnRepository();

    /**
     * Opens reports from the repository.
     */
    public void openFromRepository();

    /**
     * Creates the viewer of the preview.
     * @return the viewer
     */
    public SwingReportViewer createViewer();
}
