package com.inet.designer.checker;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerRenderData;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.lib.core.OS;
import com.inet.problemfinder.ProblemFinder;
import com.inet.problemfinder.ProblemFinderWarning;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.SQLField;
import com.inet.report.SummaryField;
import com.inet.swing.ButtonFactory;
import com.inet.viewer.RenderData;
import com.inet.viewer.URLRenderData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Singleton class that handles all GUI-actions relating to the checking process.
 * <p>
 * The gui contains a scrollable panel that holds a {@link com.inet.designer.checker.ReportCheckerTree}.
 * The tree provides all direct interaction with the user. This class is mainly a Controller for this tree.
 * <p>
 * The controller offers means to request refreshes of the currently loadedReportEngine. Use this to trigger a reload
 * of the warnings for the report that is currently being edited.
 * <p>
 * The Checker-GUI is either visible or not. Use {@link com.inet.designer.checker.ReportChecker#isOpened} and
 * {@link com.inet.designer.checker.ReportChecker#setVisible} to set these.
 * <p>
 * To access the checker call {@code ReportChecker.getInstance()}
 */
public class ReportChecker implements ActionListener {

  /**
   * The instance is created eagerly when the class loads, and its constructor builds the Swing
   * components.
   */
  private static ReportChecker INSTANCE = new ReportChecker();
  private JPanel panel;
  private ReportCheckerTree tree;
  /**
   * Flags used on the next refresh of problemfinder (bitflags). <br/>
   * These cause an update to occur the next time a check is performed. This means
   * a previously scheduled update may occur together with another one.
   */
  private int pendingFlags;
  private JButton closeButton;
  private ReportEditor editor;
  private ThrottledTimer timer;
  private SwingWorker<Boolean, Void> worker;
  private JLabel titleLabel;

  private ProblemFinder problemFinder;
  private ReportCheckerListener listener = new ReportCheckerListener();

  private ReportChecker() {
    problemFinder = ProblemFinder.getInstance();
    panel = new JPanel();

    buildUi();
  }

  private void buildUi() {
    panel.setName("ReportCheckerName");

    //The timer is used to delay refreshes when multiple signals reach the ReportChecker in short time.
    timer = new ThrottledTimer(200, this);
    timer.setRepeats(false);

    panel.setLayout(new BorderLayout());
    tree = new ReportCheckerTree(this);
    tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JScrollPane jScrollPane = new JScrollPane(tree);
    if (OS.isMac()) {
      jScrollPane.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createEmptyBorder(0, 5, 0, 5), jScrollPane.getBorder()));
    }

    JPanel titlePanel = new JPanel(new BorderLayout());
    if (OS.isMac()) {
      titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    } else {
      titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    titleLabel = new JLabel(Messages.getMessage("ReportChecker.Title"));
    titleLabel.setIcon(DesignerIcons.getIcon("report-checker.png"));
    titlePanel.add(titleLabel, BorderLayout.WEST);

    closeButton = ButtonFactory.createSmallButton(new CloseAction(), Messages.getMessage("ReportChecker.close"));
    closeButton.setName("ReportCheckerCloseButton");
    titlePanel.add(closeButton, BorderLayout.EAST);

    panel.add(jScrollPane, BorderLayout.CENTER);
    panel.add(titlePanel, BorderLayout.NORTH);
  }

  public JComponent getPanel() {
    // Returns null while the stored preference says the checker is closed.
    if (isOpened()) {
      return panel;
    }
    return null;
  }

  public static ReportChecker getInstance() {
    return INSTANCE;
  }

  public void setVisible(boolean isVisible) {
    // The preference is stored first, because setEditor reaches updateState, which does nothing
    // unless isOpened returns true.
    DesignerPrefs.putUserBoolean("ReportChecker", "ReportCheckerOpened", isVisible);
    if (isVisible) {
      setEditor(DesignerFrame.getCurrentDocument());
    } else {
      // Hiding only detaches the listeners; the editor reference is kept.
      detachListeners();
    }
  }

  /**
   * Tells whether the ReportChecker pane should be visible or hidden.
   *
   * @return true for visible, false otherwise.
   */
  public static boolean isOpened() {
    // Defaults to open when no preference has been stored.
    return DesignerPrefs.getUserBoolean("ReportChecker", "ReportCheckerOpened", true);
  }

  /**
   * Sets the editor used by the ReportChecker (Only relevant for displaying tree).
   * If no subreports are present than an empty tree will be shown.
   *
   * @param editor to use by the ReportChecker (null for no editor)
   */
  public void setEditor(ReportEditor editor) {
    // Listeners must come off the old editor before it is replaced, or it keeps sending events and
    // updateState would attach them a second time.
    detachListeners();
    this.editor = editor;
    updateState();
    if (this.editor != null) {
      requestRefresh(255);
    }
  }

  /**
   * Sets the enabled state of ReportChecker-elements (Tree, Close-Button, Title) appropriately.<br/>
   * Attaches Listeners to the Editor and its action handler if the checker is opened.
   */
  private void updateState() {
    if (isOpened()) {
      if (editor != null) {
        // Listeners are added on every call; this relies on setEditor having detached them first.
        setCheckerEnabled(editor.getSelectedEngine() != null);
        editor.addUndoListener(listener);
        FieldVerifierRegistry verRegistry = editor.getFieldRegistry();
        if (verRegistry != null) {
          verRegistry.addListener(listener);
        }
      } else {
        setCheckerEnabled(false);
      }
      // Old results are cleared whenever the checker is open, even when there is no editor.
      problemFinder.clearAll();
    }
  }

  private void setCheckerEnabled(boolean enabled) {
    tree.setEnabled(enabled);
    closeButton.setEnabled(enabled);
    titleLabel.setEnabled(enabled);
  }

  /**
   * Detaches the Listeners from the Editor and its action handler.
   */
  private void detachListeners() {
    if (editor != null) {
      editor.removeUndoListener(listener);
      FieldVerifierRegistry verRegistry = editor.getFieldRegistry();
      if (verRegistry != null) {
        verRegistry.removeListener(listener);
      }
    }
  }

  /**
   * Request a refresh of the report of the currently loaded tab.<br/>
   * Schedules a refresh to happen some time in the future. Masks requested before the refresh is executed
   * are combined into one refresh.
   *
   * @param refreshMask bit mask of the parts to refresh
   */
  public void requestRefresh(int refreshMask) {
    timer.scheduleAction(refreshMask);
  }

  /**
   *
   * @return ArrayList of Warnings for the report the currently selected Tab belongs to
   */
  public List<ProblemFinderWarning> getWarnings() {
    return problemFinder.getWarningList();
  }

  /**
   * @return the full warning data of the engines, including its subreports.
   */
  public HashMap<Engine, List<ProblemFinderWarning>> getSubreportWarnings() {
    return problemFinder.getSubreportWarningMap();

  }

  /**
   * This is only called if the timer (and as such the ThrottledTimer) has ticked.
   * The id is a combination of the ids from all occurring events since the last tick.
   */
  public void actionPerformed(ActionEvent e) {
    if (editor != null) {
      Engine engine = editor.getSelectedEngine();
      // With no engine selected the tick is dropped, and pendingFlags is left unchanged.
      if (engine == null) {
        return;
      }

      if (editor instanceof EditorComponent) {
        RenderData renderData = ((EditorComponent) editor).getRenderData();
        if (renderData != null) {
          Properties properties = null;
          if (renderData instanceof DesignerRenderData) {
            properties = ((DesignerRenderData) renderData).getProperties();
          } else if (renderData instanceof URLRenderData) {
            properties = ((URLRenderData) renderData).getProperties();
          }
          if (properties != null) {
            // The properties are cloned, so the background check does not see later changes made
            // to the render data.
            problemFinder.setUserProperties((Properties) properties.clone());
          }
        }
      }

      int id = e.getID();

      //there might still be a worker running, signal it to stop.
      if (worker != null && !worker.isDone() && !worker.isCancelled()) {
        worker.cancel(true);
      }

      // Unfinished earlier masks are combined with the new one; for example, pending 0x02 and a
      // new 0x04 give 0x06.
      final int flags = pendingFlags | id;
      worker = new SwingWorker<Boolean, Void>() {

        private Boolean checkInBackground() throws Exception {
          Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
          return problemFinder.check(engine, flags);
        }

        @Override
        protected void done() {
          try {
            // A cancelled or interrupted check keeps pendingFlags for the next run. A failed check
            // still refreshes the tree but also keeps the flags.
            Boolean finished = true;
            try {
              finished = get();
            } catch (CancellationException e) {
              finished = false;
            } catch (InterruptedException e) {
              finished = false;
            } catch (ExecutionException e) {// somethings was wrong and exit the check
              finished = false;
              tree.refresh(engine);
            }

            if (finished) {
              tree.refresh(engine);
              // Pending flags are cleared only after a check completes with a true result.
              pendingFlags = 0;
            }
          } catch (RuntimeException ex) {
            // Runtime errors are rethrown while the designer frame exists; otherwise they are only
            // logged at debug level.
            if (DesignerFrame.instance != null) {
              // unexpected so rethrow
              throw ex;
            }
            DesignerLog.logDebug(ex);
          }
        }

        @Override
        protected Boolean doInBackground() throws Exception {
          return checkInBackground();
        }
      };
      // pendingFlags is set before execute, so a worker cancelled by the next tick still passes
      // its mask on.
      pendingFlags = flags;
      worker.execute();
    }
  }

  private class ReportCheckerListener implements EngineChangeListener, FieldBrowser.FieldBrowserListener {
    @Override
    public void onStart() {
      // Each callback is moved to the event dispatch thread, where the timer and editor state are
      // handled.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          requestRefresh(112);
        }
      });
    }

    @Override
    public void onModified() {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setEditor(DesignerFrame.getCurrentDocument());
          requestRefresh(255);
        }
      });
    }

    @Override
    public void onEnd() {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setEditor(DesignerFrame.getCurrentDocument());
          requestRefresh(255);
        }
      });
    }

    @Override
    public void onFieldsRefreshed(final FieldBrowser.FieldBrowserEvent evt) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          Field field = evt.getField();
          if (field instanceof FormulaField) {
            // A formula field requests mask 1, plus 0x40 when its formula type is 3, which gives
            // 0x41. Summary fields request 4, SQL fields 2, and any other field 15, which is
            // 1|2|4|8.
            int flags = 1;
            if (((FormulaField) field).getFormulaType() == 3) {
              flags |= 0x40;
            }
            requestRefresh(flags);
          } else if (field instanceof SummaryField) {
            requestRefresh(4);
          } else if (field instanceof SQLField) {
            requestRefresh(2);
          } else {
            requestRefresh(15);
          }
        }
      });
    }
  }

  /**
   * Used to prevent costly and repeated refreshes when many actions occur in a limited amount of time.<br/>
   * This class combines the id's of every actionEvent that has occurred. The
   * resulting action later provides all these masks and it is up to the user to filter them into the functional groupings.
   * Take a look at the actions within {@link com.inet.designer.checker.ReportChecker}
   * to consider the handling of multiple id's.
   */
  private class ThrottledTimer extends Timer {
    /**
     * Holds each distinct mask requested since the last tick.
     */
    private List<Integer> pendingActions;
    public ThrottledTimer(int delay, ActionListener listener) {
      super(delay, listener);
      pendingActions = new ArrayList<>();
    }

    @Override
    public void start() {
      // A plain start is routed through scheduleAction with the full mask, so the tick never fires
      // with an empty list.
      scheduleAction(255);
    }

    /**
     * Delays any previously scheduled actions for this timer by a little more than this timers initial delay.
     * These actions can be grouped by their id.
     *
     * @param id the masks any action to be performed should be given, in order to optimize refresh calls
     */
    public void scheduleAction(int id) {
      // The delay restarts on the first request and when a mask that is already pending is
      // requested again. A new distinct mask joins the waiting batch without postponing it.
      boolean dontRestart = pendingActions.isEmpty();
      if (!pendingActions.contains(id)) {
        pendingActions.add(id);
      } else {
        dontRestart = true;
      }
      if (dontRestart) {
        // The superclass methods are called directly, because this class's start would call back
        // into scheduleAction.
        super.stop();
        super.start();
      }
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
      // The masks are ORed into the event ID; for example, 4 and 0x40 give 0x44. The list is then
      // cleared, so the next batch starts empty.
      int total = 0;
      for (Integer actionID : pendingActions) {
        total |= actionID;
      }
      pendingActions.clear();

      super.fireActionPerformed(new ActionEvent(event.getSource(), total, event.getActionCommand(), event.getWhen(), event.getModifiers()));
    }
  }

  private class CloseAction extends AbstractAction {

    public CloseAction() {
      super("", DesignerIcons.getIcon("close.gif"));
    }

    public void actionPerformed(ActionEvent e) {
      DesignerFrame.instance.setCheckerVisible(false);
    }
  }

  /**
   * Gives the frames divider-location if the ReportChecker divides another panel (e.g. CallerSearch) and itself.
   *
   * @return value between 0.0-1.0, where 0.5 indicates divider centered around middle
   */
  public static double getDividerLocation() {
    double location = DesignerPrefs.getUserDouble("ReportChecker", "ReportCheckerDivider", .75);
    // Stored values outside 0 to 1 are replaced by the default of 0.75.
    if (location < 0 || location > 1) {
      location = .75;
    }

    return location;
  }
}
