package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.Element;
import com.inet.report.Engine;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * Utilities for embedded and applet environment.
 */
@PublicApi
public class EmbeddedUtils
{

    /*
     * Menu ids of the MenuManager. An id can be used to get the menu to change or add items on it.
     */

    /**
     * Returns the reference to the File menu.
     */
    public static final int MENU_FILE = 0;

    /**
     * Returns the reference to the Insert menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_INSERT = 1;

    /**
     * Returns the reference to the Edit menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_EDIT = 2;

    /**
     * Returns the reference to the Help menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_HELP = 3;

    /**
     * Returns the reference to the Database menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_DATABASE = 4;

    /**
     * Returns the reference to the Report menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_REPORT = 5;

    /**
     * Returns the reference to the View menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_VIEW = 6;

    /**
     * Returns the reference to the Window menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_WINDOW = 7;

    /**
     * Returns the reference to the Option menu.
     *
     * @see #getMenu(int id)
     */
    public static final int MENU_OPTION = 8;

    /**
     * Returns the current {@link com.inet.report.Engine} of the engine editor that is in focus.
     *
     * @return the current engine, or null if there is none
     */
    public static Engine getCurrentEngine()
    {
        // Returns null when there is no frame or no engine editor. The engine shown is the main
        // report, while getSelectedEngine may return a subreport.
        if (DesignerFrame.instance == null)
        {
            return null;
        }

        ReportEditor engineEditor = DesignerFrame.instance.getModel().getActiveEditor();

        if (engineEditor == null)
        {
            return null;
        }

        return engineEditor.getEngine();
    }

    /**
     * Get the currently in designer selected Engine. This Engine is used for users actions via gui. It's either a main or a subreport Engine.
     *
     * @return Engine can be null.
     */
    public static Engine getSelectedEngine()
    {
        if (DesignerFrame.instance == null)
        {
            return null;
        }

        ReportEditor engineEditor = DesignerFrame.instance.getModel().getActiveEditor();

        if (engineEditor == null)
        {
            return null;
        }

        return engineEditor.getSelectedEngine();
    }

    /**
     * Returns all loaded external Engines.
     *
     * @return all loaded external Engines.
     */
    public static Engine[] getLoadedEngines()
    {
        List<ReportEditor> editors = ActiveViews.getEditors();
        // The array follows the order of the loaded editors; an entry is null when its editor has
        // no engine.
        Engine[] list = new Engine[editors.size()];
        for (int i = 0; i < editors.size(); i++)
        {
            list[i] = editors.get(i).getEngine();
        }
        return list;
    }

    /**
     * Refreshes the Element e which was changed via an engine call.
     *
     * @param element The element that was changed.
     */
    public static void refreshObject(Element element)
    {
        // Elements that have no editor on the canvas are ignored.
        com.inet.designer.editor.DesignElement see = DesignerApp.findEditorFor(element);
        if (see != null)
        {
            see.repaint();
        }
    }

    /**
     * Returns the JMenu with the given menu id.
     *
     * @param menu The id of the menu.
     * @return The {@link JMenu}.
     */
    public static JMenu getMenu(int menu)
    {
        // Valid ids are the MENU_* constants 0 to 8.
        return DesignerMenus.instance.getMenuByType(menu);
    }

    /**
     * Returns the designer frame.
     *
     * @return The parent.
     */
    public static JFrame getParentComponent()
    {
        return DesignerFrame.instance;
    }

    /**
     * Adds a JMenu to the menubar.
     *
     * @param menu You have to add a {@link JMenu} to add an element.
     */
    public static void addMenuToMenubar(JMenu menu)
    {
        // A null menu is ignored.
        if (menu != null)
        {
            DesignerMenus.instance.add(menu);
        }
    }

    /**
     * Adds the file to the last opened files.
     *
     * @param file the file to add.
     */
    public static void addFileToLastOpened(File file)
    {
        DesignerApp.addFileToLastOpened(file);
    }

    /**
     * Sets the default page layout on the given engine.
     *
     * @param engine the engine
     */
    public static void setDefaultPageLayout(Engine engine)
    {
        com.inet.designer.dialog.pagelayout.PageLayoutDialog.applyDefaults(engine);
    }
}
