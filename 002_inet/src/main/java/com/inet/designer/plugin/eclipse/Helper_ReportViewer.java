/*
 * Loads one report into an editor, either from a local file path or from a UTF-8 character stream,
 * and embeds the editor's component in an AWT frame. Undo events from the editor refresh the
 * contributor's buttons, and saveEngine writes the report back as an .rpt file. All instances
 * share one static fields browser, which activatePart points at the active editor's selected
 * report. init must run first, because the editor field stays null until then.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.DesignerApp;
import com.inet.designer.dialog.DialogUtils;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldsBrowser;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.report.Engine;
import com.inet.report.RDC;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Helper_ReportViewer {

    private ReportEditor reportEditor;
    /**
     * Shared by every helper; the static initializer builds and prepares it once, when the class
     * loads.
     */
    static FieldsBrowser fieldsBrowser;
    private Eclipse_ReportViewer viewer;
    /**
     * Set only when init reads a local file or through setReportFilePath; while it is null,
     * isDirty answers false even for a changed report.
     */
    private String reportFilePath = null;

    /**
     * Creates the helper for the given report viewer.
     * 
     * The {@link ReportEditor} is created in {@link #init(String, String, InputStream)}.
     * 
     */
    Helper_ReportViewer(Eclipse_ReportViewer viewer) {
        this.viewer = viewer;
    }

    static {
        fieldsBrowser = new FieldsBrowser();
        DialogUtils.prepareFieldsBrowser(fieldsBrowser);
    }

    /**
     * Each instance starts with a fresh engine; init keeps it in the file case but replaces it
     * with the engine read from the stream.
     */
    private Engine engine = new Engine();

    public boolean isDirty() {
        if (reportEditor.isModified() && reportFilePath != null) {
            return true;
        } else {
            return false;
        }
    }

    public void init(String viewerName, String localFileName, InputStream input) throws Throwable {
        // A null stream means the report is read from localFileName through a file: URL, and that
        // path is kept for isDirty.
        if (input == null) {
            reportFilePath = localFileName;
            engine.setReportFile("file:" + localFileName);
        } else {
            InputStreamReader reader = new InputStreamReader(input, "UTF8");
            BufferedReader in = new BufferedReader(reader);
            try {
                engine = RDC.loadEngine(new File(""),  in );
            } catch (Throwable e) {
                Eclipse_PluginLifeCycle.logError("Loading Report from CVS failed.", e);
                // Rethrown after logging, so the editor is never created for a stream that fails
                // to load.
                throw e;
            }
        }
        reportEditor = EditorComponent.createEditor(engine, DesignerApp.fieldBrowser, false);
        DialogUtils.prepareReportEditor(reportEditor);
        // Only modification events matter: each one refreshes the contributor's buttons.
        reportEditor.addUndoListener(new EngineChangeListener() {
            public void onStart() {
            }

            public final void onModified() {
                Helper_ReportViewerContributor.updateButtons();
            }

            public void onEnd() {
            }
        });
    }

    public void addReportEditorToFrame(Frame frame) {
        ReportFrame reportFrame = new ReportFrame();
        reportFrame.getContentPane().add(reportEditor.getComponent());

        frame.add(reportFrame);
    }

    public FieldsBrowser getFieldsBrowser() {
        return fieldsBrowser;
    }

    public void saveEngine(String fileName) {
        // The extension is added only when it is missing: "sales" becomes "sales.rpt", while
        // "sales.rpt" is kept as it is.
        if (!fileName.endsWith(".rpt")) {
        	fileName = fileName.concat(".rpt");
        }
        try {
            RDC.saveEngine(new File(fileName), reportEditor.getEngine());
            // Only a save that succeeded clears the changed flag; a failed one leaves the report changed.
            reportEditor.clearModified();
        } catch (Exception e) {
        	// Failures are only logged, and the method returns normally either way.
        	Eclipse_PluginLifeCycle.logError(e.getMessage(), e);
        }
    }

    public ReportEditor getReportEditor() {
        return reportEditor;
    }

    public void activatePart(Eclipse_ReportViewer source) {
        // Acts only when the activated viewer's helper holds this same editor instance. The shared
        // fields browser is then given the selected report even if it is null, while the report
        // browser is updated only for a non-null one.
        if(source.getHelperReportViewer().getReportEditor()==reportEditor) {
            ActiveEditorHolder.setActiveEditor(reportEditor);
            fieldsBrowser.setEngine(reportEditor.getSelectedEngine());
            if( reportEditor.getSelectedEngine()!=null) {
                ReportBrowser.getInstance().setReport(reportEditor.getSelectedEngine());
            }
            viewer.prepareFieldsBrowserView(source);
        }
    }

    public void setReportFilePath( String reportFilePath ) {
        this.reportFilePath = reportFilePath;
    }
}
