package com.inet.designer;

import com.inet.designer.actions.ActionGroupMenu;
import com.inet.designer.actions.menu.DesignerOptionsMenu;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.MenuBuilder;
import com.inet.designer.actions.menu.NewDocumentAction;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.actions.menu.ViewMenuActions;
import com.inet.designer.actions.menu.WindowMenuActions;
import com.inet.designer.editor.DocumentFrame;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowserPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Menus for report designer.
 * 
 */
public final class DesignerMenus extends JMenuBar {

    /** File menu. */
    private JMenu fileMenu;

    /** Edit menu. */
    private JMenu editMenu;

    /** Insert menu. */
    private JMenu insertMenu;

    /** Help menu. */
    private JMenu helpMenu;

    /** View menu. */
    private JMenu viewMenu;

    /** Report menu. */
    private JMenu reportMenu;

    /** Debug menu. */
    private JMenu debugMenu;

    /** Window menu. */
    private JMenu windowMenu;

    /** Options menu. */
    private JMenu optionsMenu;

    /** Singleton. */
    public static DesignerMenus instance = new DesignerMenus();

    /**
     * Creates the menu bar.
     */
    public DesignerMenus() {
        // Any failure while building is only logged, so the bar may come up with some menus
        // missing.
        try {
            createMenus();
        } catch (Throwable th) {
            DesignerLog.logWarn(th);
        }
    }

    private void createMenus() throws Exception {
        FileActions fileActions = new FileActions();
        fileMenu = MenuBuilder.createMenu(Messages.getString("File"), fileActions);
        fileMenu.setToolTipText(Messages.getString("File"));
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.addMenuListener(fileActions);

        InsertMenu insertMenuActions = new InsertMenu();
        insertMenu = MenuBuilder.createMenu(Messages.getString("Insert"), insertMenuActions);
        insertMenu.setMnemonic(KeyEvent.VK_I);
        insertMenu.addMenuListener(insertMenuActions);

        EditMenu editActions = new EditMenu();
        editMenu = MenuBuilder.createMenu(Messages.getString("Edit"), editActions);
        editMenu.setMnemonic(KeyEvent.VK_E);
        editMenu.addMenuListener(editActions);

        HelpActions helpActions = new HelpActions();
        helpMenu = MenuBuilder.createMenu(Messages.getString("Help"), helpActions);
        // Unlike the other menus, the help menu gets no menu listener.
        helpMenu.setMnemonic(KeyEvent.VK_H);

        ReportMenuActions reportMenuActions = new ReportMenuActions();
        reportMenu = MenuBuilder.createMenu(Messages.getString("Report"), reportMenuActions);
        reportMenu.setMnemonic(KeyEvent.VK_R);
        reportMenu.addMenuListener(reportMenuActions);

        ViewMenuActions viewActions = new ViewMenuActions();
        viewMenu = MenuBuilder.createMenu(Messages.getString("DesignerMenuBar.View"), viewActions);
        viewMenu.setMnemonic(KeyEvent.VK_V);
        viewMenu.addMenuListener(viewActions);

        NewDocumentAction debugActions = new NewDocumentAction();
        debugMenu = MenuBuilder.createMenu(Messages.getString("DesignerMenuBar.Debug"), debugActions);
        debugMenu.setMnemonic(KeyEvent.VK_U);
        debugMenu.addMenuListener(debugActions);

        DesignerOptionsMenu optionsActions = new DesignerOptionsMenu();
        optionsMenu = MenuBuilder.createMenu(Messages.getString("DesignerMenuBar.Options"), optionsActions);
        optionsMenu.setMnemonic(KeyEvent.VK_O);
        optionsMenu.addMenuListener(optionsActions);

        WindowMenuActions windowActions = new WindowMenuActions();
        windowMenu = new ActionGroupMenu(windowActions.getWindowMenu());
        // The window menu is built from the window action group and gets a submenu titled with the
        // Options message, built from the window actions.
        windowMenu.add(MenuBuilder.createMenu(Messages.getString("DesignerMenuBar.Options"), windowActions));
        windowMenu.setMnemonic(KeyEvent.VK_W);
        windowMenu.addMenuListener(windowActions);

        // This order fixes the left-to-right order of the bar and differs from the order of
        // creation.
        add(fileMenu);
        add(editMenu);
        add(viewMenu);
        add(insertMenu);
        add(reportMenu);
        add(optionsMenu);
        add(windowMenu);
        add(helpMenu);
        // The debug menu is always built but only added when debugging is on.
        if (DesignerUtils.DEBUG) {
            add(debugMenu);
        }
    }

    /**
     * Creates the window menu item for popping up an individual DocumentFrame, when triggered.
     * In addition it sets the frame's editor as active editor when the frame gets activated
     * and removes the editor when the frame gets closed.
     * 
     * @param frame A designeroutputframe for which the entry should be created.
     * @return JCheckBoxMenuItem The final menu item.
     */
    public static JCheckBoxMenuItem createMenuItem(final DocumentFrame frame) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(frame.getTitle()) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // this is the window menu
                DesignerApp.selectFrame(frame);
            }

        });
        // Activating the frame makes its editor active; closing it removes and disposes the editor
        // through ActiveViews.
        frame.addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                DesignerFrame.instance.getModel().setActiveEditor(frame.getEditorWindow());
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                ActiveViews.removeEditor(frame.getEditorWindow());
            }
        });
        return item;
    }

    /**
     * Class designed to attach the FieldNavigator to an existing open report
     */
    static class FrameListener extends InternalFrameAdapter {

        /**
         * Referenz to the FieldBrowserPanel.
         */
        FieldBrowserPanel fieldBrowser;

        /**
         * Constructor
         * @param fieldBrowser     A FieldBrowserPanel.
         */
        public FrameListener(FieldBrowserPanel fieldBrowser) {
            this.fieldBrowser = fieldBrowser;
        }

        /**
         * If a column gets activated, activate also the corresponding part in ReportBrowser and field browser.
         * @param e InternalFrameEvent
         */
        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            activateFrame(e);
        }

        /**
         * If a colum gets deactivated, sync the ReportBrowser and FieldBrowser with the active editor.
         * @param e InternalFrameEvent
         */
        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
            syncBrowser(e);
        }

        /**
         * If a column gets opened, activate the corresponding part in ReportBrowser and FieldBrowser.
         * @param e InternalFrameEvent
         */
        @Override
        public void internalFrameOpened(InternalFrameEvent e) {
            activateFrame(e);
        }

        /**
         * @param e InternalFrameEvent
         */
        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            syncBrowser(e);

            // give focus back to the designer frame, after closing a document
            if (DesignerFrame.instance != null && ActiveViews.getEditorCount() == 0) {
                DesignerFrame.instance.requestFocus();
            }
        }

        //synchronize the browser and the editor
        private void syncBrowser(InternalFrameEvent e) {
            // The return value is unused; the browsers follow the model's active editor, not the
            // event's frame.
            e.getInternalFrame();
            // if creation failed, the instance may already be set to null.
            if (DesignerFrame.instance == null) {
                return;
            }
            // update the browsers with the active editor
            ActiveViews model = DesignerFrame.instance.getModel();
            fieldBrowser.setEditor(model.getActiveEditor());
            if (model.getActiveEditor() == null) {
                ReportBrowser.getInstance().setReport(null);
            } else {
                ReportBrowser.getInstance().setReport(model.getActiveEditor().getSelectedEngine());
            }
        }

        //activate the frame and load the corresponding data
        private void activateFrame(InternalFrameEvent e) {
            // show the results in the report explorer
            if (e.getInternalFrame() instanceof DocumentFrame) {
                ReportEditor editor = ((DocumentFrame)e.getInternalFrame()).getEditorWindow();
                // Only editor components update the report browser here; for other editors it
                // keeps its previous engine.
                if (editor instanceof EditorComponent) {
                    EditorComponent comp = (EditorComponent)editor;
                    DesignerDocument doc = comp.getSelectedTab();
                    Engine engine;
                    if (doc != null) {
                        // The design panel is refreshed before its engine is shown in the report
                        // browser.
                        doc.getPage().refreshElementLayout();
                        engine = doc.getEngine();
                    } else {
                        engine = null;
                    }
                    ReportBrowser.getInstance().setReport(engine);
                }
                fieldBrowser.setEditor(editor);
            } else {
                fieldBrowser.setEditor(null);
                ReportBrowser.getInstance().setReport(null);
            }
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            // This handles an individual window closing.
            DesignerApp.closeFrame(fieldBrowser, e.getInternalFrame());
        }

    }

    /**
     * Returns the requested menu by its type; {@link #getMenu(int)} of the menu bar takes the position in the bar.
     * 
     * @param type 0 file, 1 insert, 2 edit, 3 help, 5 report, 6 view, 7 window or 8 options menu
     * @return the requested menu or <code>null</code> if type is none of the above
     */
    public JMenu getMenuByType(int type) {
        // Type 4 has no case and returns null, as do unknown types.
        switch (type) {
        case 0:
            return fileMenu;
        case 2:
            return editMenu;
        case 1:
            return insertMenu;
        case 3:
            return helpMenu;
        case 5:
            return reportMenu;
        case 6:
            return viewMenu;
        case 7:
            return windowMenu;
        case 8:
            return optionsMenu;

        default:
            break;
        }
        return null;
    }
}
