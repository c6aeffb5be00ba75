package com.inet.designer.plugin.eclipse;

import javax.swing.text.AttributeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Builds the designer toolbar groups and menus and hands their filling to
 * Helper_ReportViewerContributor.
 */
public class Eclipse_ReportViewerContributor extends EditorActionBarContributor {

    /*
	 * Do not change the contents of these Static Variables 
	 * Use Static variables and do not add any new String variables 
	 */
	public static String INSERT = "INSERT";		// Name Insert placeholder
	public static String FONT = "FONT";			// Name for the placeholder for Font ComboBoxes
	public static String REPORT = "REPORT";		// Name for the placeholder for Report File Buttons
	public static String DATABASE = "DATABASE";	// Name for Database Report Wizard ComboBox
	public static String EDIT = "EDIT";			// Name for placeHolder for Edit Buttons
    public static String HELP = "HELP";			// Name for placeHolder for Help Buttons
    public static String LAYOUT = "LAYOUT";
    public static String UNDO = ActionFactory.UNDO.getId();
    public static String REDO = ActionFactory.REDO.getId();
    public static String COPY = ActionFactory.COPY.getId();
    public static String PASTE = ActionFactory.PASTE.getId();
    public static String CUT = ActionFactory.CUT.getId();
    public static String DELETE = ActionFactory.DELETE.getId();
	
    public static int NONE = 0;
    public static int TOGGLE = 2;
    /**
     * 8 << 1 is 16.
     */
    public static int RADIO = 8 << 1;
    private IToolBarManager toolBarManager;
    
    public IMenuManager mainMenu;
    public IMenuManager insertMenu;
    public IMenuManager reportMenu;
    public IMenuManager databaseMenu;
    public IMenuManager optionsMenu;
    public IMenuManager helpMenu;
    
    public Helper_ReportViewerContributor helperReportViewerContributor;
    
    /**
     * Holds the most recently constructed contributor, because each constructor overwrites it.
     */
    public static Eclipse_ReportViewerContributor toolBar = null;
    		
    /**
     * Basic Constructor to set the <code>toolBar</code> static variable.
     * This helps to keep track of which contributor has been added to the plug-in
     */
    public Eclipse_ReportViewerContributor() {
        mainMenu = new MenuManager("Designer");
        insertMenu = new MenuManager("Insert");
        reportMenu = new MenuManager("Report");
        databaseMenu = new MenuManager("Database");
        optionsMenu = new MenuManager("Options");
        toolBar = this;
        this.helperReportViewerContributor = new Helper_ReportViewerContributor(this);
    }
    
	/**
	 * <code>contributeToToolBar</code> - Adds the group separators to the toolbar
	 * and initializes the toolbar items.
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
        // Kept for appendToGroup and appendItemToGroup, which therefore work only after this
        // method has run.
        this.toolBarManager = toolBarManager;
        // Separators are added in this order, so the groups appear on the toolbar in this order.
        // initToolbar runs only after every group exists.
        toolBarManager.add(new Separator(INSERT));
        toolBarManager.add(new Separator(FONT));
        toolBarManager.add(new Separator(REPORT));
        toolBarManager.add(new Separator(DATABASE));
        toolBarManager.add(new Separator(LAYOUT));
        toolBarManager.add(new Separator(EDIT));
        toolBarManager.add(new Separator(HELP));
        helperReportViewerContributor.initToolbar();
	}
	
	public void appendToGroup(String string, IAction action) {
        toolBarManager.appendToGroup(string,action);
    }
	
	/**
	 * Add new Item to this Toolbar.
	 */
	public void appendItemToGroup(String string, IContributionItem item) {
        toolBarManager.appendToGroup(string,item);
	}

    /**
     * <code>contributeToMenu</code> method to add the actions to the necessary menus.
     *
     * @param menuManager the <code>IMenuManager</code> for the current <code>Editor</code>.
     */
    public void contributeToMenu(IMenuManager menuManager) {
        // helpMenu is looked up before initMenu runs. It may be null if the workbench has no help
        // menu.
        helpMenu = getActionBars().getMenuManager().findMenuUsingPath(IWorkbenchActionConstants.M_HELP);
        helperReportViewerContributor.initMenu();
        mainMenu.add(insertMenu);
        mainMenu.add(reportMenu);
        mainMenu.add(databaseMenu);
        mainMenu.add(optionsMenu);
        // The Designer menu is placed right after the workbench Window menu, and its submenus are
        // added once initMenu has run.
        menuManager.insertAfter(IWorkbenchActionConstants.M_WINDOW, mainMenu);
        // The workbench Delete command is sent to the helper while this contributor's action bars
        // are in use.
        getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), 
                new Action() {
                  public void run() {
                     helperReportViewerContributor.deleteKeyPressed();
                  }
                });
    }
    
    public void addToMenu(IMenuManager mgr, Action action){
        mgr.add(action);
    }

    public void setGlobalActionHandler(String actionID, Action action){
        getActionBars().setGlobalActionHandler(actionID, action);
    }

    /**
     * <code>setToolBarFontAttributes</code> - Set the attributes of the
     * font toolbar items.
     */
    public void setToolBarFontAttributes(final AttributeSet attributes){
        Runnable runnable = new Runnable() {
            public void run() {
                helperReportViewerContributor.updateToolBarFontAttributes(attributes);
            }
        };
        Display currentDisplay = getPage().getWorkbenchWindow().getShell().getDisplay();
        // syncExec blocks the caller until the toolbar has been updated on the SWT UI thread, so
        // this can be called from any thread.
        currentDisplay.syncExec(runnable);
    }
    
    
    /**
     * <code>setFontToolBarEnabled</code> - Set whether the font toolbar
     * items should be enabled or disabled.
     */
    public void setFontToolBarEnabled(boolean enabled){
       helperReportViewerContributor.setFontToolBarEnabled(enabled);
    }
}
