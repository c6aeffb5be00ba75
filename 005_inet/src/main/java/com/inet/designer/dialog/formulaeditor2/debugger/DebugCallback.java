/*
 * Runs an interactive debugger window for formula evaluation. The engine calls stopOnSuspend,
 * onError and onDone on its own thread, and each call first goes through handleSuspend. That
 * method uses invokeAndWait either to build the dialog on the event thread at the first stop or to
 * refresh the panel and swap the formula shown in the editor. Stepping itself is then handed to
 * the callback that the DebugPanel supplies. The fields dialog, finished and overrideRequested are
 * shared between the event thread and the engine thread, and the finish listener added in the
 * constructor tears the window down when the engine ends.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.Designer;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.HighlightableFormulaInput;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorController;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaElement;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.event.EngineFinishEvent;
import com.inet.report.event.EngineFinishListener;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.DebugExecutionCallback;
import com.inet.report.formula.debug.DebugPointControl;
import com.inet.report.formula.debug.DebugReferences;
import com.inet.report.formula.debug.PropertyKeyGenerator;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.swing.control.Control;
import com.inet.swing.control.Message;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * This callback helps to debug the Code in the {@link FormulaEditor}.
 */
public class DebugCallback extends DebugExecutionCallback {

	/**
	 * Parent window for the debug dialog.
	 */
	private Window owner;
	/**
	 * Engine used by onDone to evaluate the override text the user types; showDialog and
	 * handleSuspend use the engine taken from the control instead.
	 */
	private Engine engine;
	/**
	 * Builds the bread-crumb prefix that updateTitle shows for property formulas.
	 */
	private PropertyKeyGenerator keyGenerator;

	private FormulaEditor formulaEditor;
	private JLabel fieldLabel;
	private DebugPanel debugPanel;
	/**
	 * Null until the first stop and set back to null when the window closes; handleSuspend uses
	 * null to decide whether a new dialog must be built.
	 */
	private JDialog dialog;
	/**
	 * Set when the window closes or an error ends debugging; once true, every later stop returns
	 * at once without any UI, and nothing in this class resets it.
	 */
	private boolean finished;

	/**
	 * Value type of the formula last shown by updateTitle; onDone uses it to format the current
	 * result and to quote the override text.
	 */
	private int valueType;
	/**
	 * Set by the Return button and reset by onDone; while it is set, handleSuspend skips every
	 * stop so evaluation reaches onDone.
	 */
	private boolean overrideRequested;
	private JButton returnButton;

	/**
	 * Formula or user function being evaluated; it is compared by identity with the editor's item
	 * to decide whether the text must be reloaded.
	 */
	private Object currentData;
	/**
	 * Callback of the DebugPanel, assigned in showDialog; it stays null when no dialog was built,
	 * which is why onDone checks it.
	 */
	private DebugExecutionCallback delegate;

	/**
	 * Creates a DebugCallback
	 *
	 * @param owner  the parent of the dialog.
	 * @param engine the engine to debug.
	 */
	public DebugCallback(Window owner, Engine engine) {
		this.owner = owner;
		this.engine = engine;
		this.keyGenerator = new PropertyKeyGenerator(engine);
		// The listener runs on the engine thread, so the teardown is posted to the event thread;
		// dispose fires the windowClosed handler from showDialog, which also sets finished and
		// clears dialog.
		engine.addFinishListener(new EngineFinishListener() {
			public void engineFinish(EngineFinishEvent event) {
				SwingUtilities.invokeLater(() -> {
					if (dialog != null) {
						dialog.setVisible(false);
						dialog.dispose();
						debugPanel.finish();
						currentData = null;
						formulaEditor = null;
					}
				});
			}
		});
	}

	
	/**
	 * Builds the non-modal window: a read-only FormulaEditor with the suspended formula on top,
	 * the DebugPanel below, and a header label that updateTitle fills. It must run before
	 * returnButton and delegate are used, since both are assigned here.
	 */
	private void showDialog(IFormulaData data, Engine engine) {
		dialog = new JDialog(owner, com.inet.designer.i18n.LanguageMessages.getMessage("FormulaEditor.Debug"));
		dialog.setLayout(new BorderLayout(5, 5));
		// The empty element only serves to construct the controller; setItem replaces the editor
		// content right after.
		FormulaElement formulaElement = new FormulaElement("", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		FormulaStructure structure = new FormulaStructure(formulaElement, engine);
		FormulaEditorController controller = new FormulaEditorController(engine, structure);
		formulaEditor = new FormulaEditor(engine, controller, null, null);
		// Any data that is not a FormulaField is cast to UserFunction here.
		if (data instanceof FormulaField) {
			formulaEditor.setItem(new FormulaFieldItem((FormulaField) data), false);
		} else {
			formulaEditor.setItem(new HighlightableFormulaInput((UserFunction) data), false);
		}
		formulaEditor.getTextArea().setEditable(false);
		EmptyControl control = new EmptyControl();
		// The stop button is always enabled; pressing it also stops the engine and disposes the
		// window, which ends debugging through windowClosed.
		debugPanel = new DebugPanel(engine, formulaEditor, control) {

			@Override
			protected boolean isStopEnabled() {
				return true;
			}

			@Override
			protected void onStop() {
				super.onStop();
				engine.stop("Formula Editor Stop Button");
				DebugCallback.this.dialog.dispose();
			}
		};


		// Return finishes the current step with overrideRequested set, so the engine's next onDone
		// call prompts for a replacement result instead of passing the computed one.
		returnButton = new JButton(new AbstractAction("Return"){
			@Override
			public void actionPerformed(ActionEvent e) {
				overrideRequested = true;
				debugPanel.finish();
			}
		});
		debugPanel.getButtonPanel().add(returnButton);

		// Every later stop is forwarded to the panel's own callback.
		delegate = debugPanel.getCallback();
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, formulaEditor.getEditorPanel(), debugPanel);
		// The editor gets two thirds of any extra height.
		splitPane.setResizeWeight(0.66);
		dialog.add(splitPane, BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Field: "), BorderLayout.WEST);
		fieldLabel = new JLabel("---");
		fieldLabel.setIconTextGap(5);
		panel.add(fieldLabel, BorderLayout.CENTER);
		dialog.add(panel, BorderLayout.NORTH);

		dialog.pack();
		dialog.setModal(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// windowClosed fires both on a user close and on dispose from the stop button or the
		// finish listener; setting finished lets evaluation run to the end without stopping again.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				finished = true;
				dialog = null;
				debugPanel.finish();
				debugPanel.cleanUp();
			}
		});
		// Because the dialog is non-modal, setVisible returns at once and the invokeAndWait in
		// handleSuspend is not held up by it.
		dialog.setVisible(true);
	}

	
	@Override
	public Object stopOnSuspend(final DebugPointControl.StepType type, DebugPointControl control) {
		if (handleSuspend(control)) {
			return null;
		}
		return delegate.stopOnSuspend(type, control);
	}

	/**
	 * Returns true when the caller should skip the interactive stop: after the window closed,
	 * while an override is pending, or when the event-thread call failed or was interrupted.
	 * Otherwise it blocks the engine thread until the UI has been updated and returns false.
	 */
	private boolean handleSuspend(final DebugPointControl control) {
		if (overrideRequested || finished) {
			return true;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					IFormulaData source = control.getCurrentField();
					currentData = source;
					Engine engine = control.getCurrentEngine();
					// The first stop of a still-running engine creates the window; later stops
					// only refresh it.
					if (dialog == null && !engine.isFinish()) {
						showDialog(source, engine);
						debugPanel.showControl(control);
					} else {
						debugPanel.updateFromEngine(engine);
						// The editor is reloaded only when the formula it shows differs by
						// identity from the current one, for example when evaluation steps from a
						// formula into a user function.
						if (formulaEditor.getFormulaItem() == null || formulaEditor.getFormulaItem().getSource() != currentData) {
							if (currentData instanceof FormulaField) {
								formulaEditor.setItem(new FormulaFieldItem((FormulaField) currentData), true);
							} else if (currentData instanceof UserFunction) {
								formulaEditor.setItem(new HighlightableFormulaInput((UserFunction) currentData), true);
							}
						}

					}
					// Also refreshes valueType, which a later onDone relies on.
					updateTitle(source, control.getRecordNumber());
				}
			});
		} catch (InvocationTargetException e) {
			return true;
		} catch (InterruptedException ee) {
			return true;
		}
		return false;
	}


	@Override
	public Object onError(final DebugPointControl control, Throwable t) {
		if (handleSuspend(control)) {
			return null;
		}
		returnButton.setEnabled(false);
		// An AtomicReference serves as an effectively final holder that the anonymous class can
		// write into.
		final AtomicReference<DebugPointControl.StepType> stepRequest = new AtomicReference<>(DebugPointControl.StepType.INTERRUPT);
		delegate.onError(new DebugPointControl() {
			@Override public void setStepping(DebugPointControl.StepType type) {
				stepRequest.set(type);
				control.setStepping(type);
			}

			@Override public Object inspectCurrentTerm() throws ReportException {
				return control.inspectCurrentTerm();
			}

			@Override public int getStartIndex() {
				return control.getStartIndex();
			}

			@Override public int getRecordNumber() {
				return control.getRecordNumber();
			}

			@Override public int getLine() {
				return control.getLine();
			}

			@Override public int getEndIndex() {
				return control.getEndIndex();
			}

			@Override public IFormulaData getCurrentField() {
				return control.getCurrentField();
			}

			@Override public Engine getCurrentEngine() {
				return control.getCurrentEngine();
			}
		}, t);
		// Unless the user chose RUN, debugging ends: finished is set, and each report view of the
		// current designer editor whose loading status is 1 is cancelled.
		if (stepRequest.get() != DebugPointControl.StepType.RUN) {
			finished = true;
			DesignerEditor currentEditor = Designer.getCurrentEditor();
			if (currentEditor instanceof EditorComponent) {
				EditorComponent editor = (EditorComponent) currentEditor;
				SwingReportViewer viewer = editor.getViewer();
				for (int j = 0; j < viewer.getReportViewCount(); j++) {
					ReportView reportView = viewer.getReportView(j);
					if (reportView.getLoadingStatus() == 1) {
						reportView.cancel();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Records the formula the engine starts to evaluate, only while a dialog is open;
	 * handleSuspend later overwrites it with the field taken from the control.
	 */
	public void onStartEval(IFormulaData code) {
		if (dialog != null) {
			if (currentData != code) {
				currentData = code;
			}
		}
	}

	@Override
	public Object onDone(Object obj) {
		if (!overrideRequested) {
			overrideRequested = false;
			if (delegate != null) {
				return delegate.onDone(obj);
			} else {
				return obj;
			}
		}
		overrideRequested = false;
		String text = ReferencesTable.formatValue(obj, valueType, false);
		
		String messageType = DebugReferences.getValueTypeString(valueType);

		text = JOptionPane.showInputDialog(debugPanel, "Override, type " + messageType, text);
		if (text != null && text.length() != 0) {
			// For codes 15, 9 and 10, which formatValue treats as date-time, date and time, the
			// text is lower-cased and wrapped in #, so 1/2/2020 becomes #1/2/2020#. For code 11 it
			// becomes a single-quoted literal with inner quotes doubled, so it's becomes 'it''s'.
			switch (valueType) {
				case 15:
				case 9:
				case 10:
					text = text.trim().toLowerCase();
					if (!text.startsWith("#") && !text.startsWith("date") && !text.startsWith("time")) {
						text = "#" + text + "#";
					}
					break;
				case 11:
					if (!text.startsWith("'") || !text.endsWith("'") || text.length() < 2) {
						text = "'" + text.replace("'", "''") + "'";
					}

					break;
			}
			try {
				return inlineEvaluate(engine, text);
			} catch (ReportException e) {
				// The failure is reported only when BaseUtils.isError() allows it, and null is
				// then returned as the result.
				if (BaseUtils.isError()) {
					BaseUtils.error(e);
				}
			}
		}
		return null;
	}

	private void updateTitle(IFormulaData source, int recordNumber) {
		
		String msg = "---";
		valueType = 16384;
		String name = source.getName();

		if (source instanceof FormulaField) {
			FormulaField field = (FormulaField) source;
			valueType = field.getValueType();
			
			name = "Formula " + name;
			// property formulas are prefixed with the bread crumbs of their owner
			if (field.getFormulaType() == 3) {
				// With crumbs A and B, the name becomes "A - B - Property Formula Total"; when the
				// crumbs are null, the plain "Formula" name stays.
				PropertyKeyGenerator.BreadCrumb[] breadCrumbs = keyGenerator.getBreadCrumbsForField(field);
				if (breadCrumbs != null) {
					StringBuilder sb = new StringBuilder();
					for (PropertyKeyGenerator.BreadCrumb crumb : breadCrumbs) {
						if (sb.length() > 0) {
							sb.append(" - ");
						}
						sb.append(crumb);
					}
					sb.append(" - Property ").append(name);
					name = sb.toString();
				}
			}
		} else if (source instanceof UserFunction) {
			UserFunction userFunction = (UserFunction) source;
			valueType = userFunction.getValueType();
			
			name = "Function " + name;
		}

		fieldLabel.setIcon(DebugIcons.getValueTypeIcon(valueType));
		fieldLabel.setText(name + " @Record #" + recordNumber);

	}

	/**
	 * Placeholder Control handed to the DebugPanel; every method does nothing or returns null, 0
	 * or false.
	 */
	private static class EmptyControl implements Control {
		@Override
		public void commit() {
			// do nothing
		}

		@Override
		public void rollback() {
			// do nothing
		}

		@Override
		public String help() {
			return null;
		}

		@Override
		public void apply() {
		}

		@Override
		public Message verify(boolean forExit) {
			return null;
		}

		public String getName() {
			return null;
		}

		public int getButtons() {
			return 0;
		}

		public Action[] getAdditionalActions() {
			return null;
		}

		public void requestVerify() {
		}

		@Override
		public void cleanUp() {
		}

		public Icon getIcon() {
			return null;
		}

		public String getDescription() {
			return null;
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
		}

		public void setControlEnabled(boolean enabled) {
		}

		public boolean isControlEnabled() {
			return false;
		}

		public void select() {
		}
	}
}
