package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportComponent;
import com.inet.swing.widgets.TristateComponent;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a button that shows the state of a formula field. It depends on the
 * state, whether the button shows an empty formula icon, a filled formula icon
 * or a tristate probably multiple formula icon.
 * 
 */
public class ChartAware extends JButton implements TristateComponent {

	/**
	 * The formula.
	 */
	private FormulaField formula;
	/**
	 * Used when the field has an empty content.
	 */
	private static Icon emptyFormulaIcon = DesignerIcons.getIcon("formula.gif");
	/**
	 * Used when the field has a content.
	 */
	private static Icon filledFormulaIcon = DesignerIcons.getIcon("formula2.gif");
	/**
	 * Used when the field will be applied on a multiple components.
	 */
	private static Icon tristateFormulaIcon = DesignerIcons.getIcon("formula3.gif");

	/**
	 * The report component, that belongs to the formula field.
	 */
	private ReportComponent reportComponent;
	private Engine engine;
	private Object defaultValue;

	/**
	 * List of ChangeListeners, that listens to value changes.
	 */
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * When set, getFormula and getReportComponent return these references' current values instead
	 * of the plain fields.
	 */
	private EngineSource<FormulaField> formulaRef = null;
	private EngineSource<ReportComponent> componentRef = null;
	private boolean tristate = false;

	/**
	 * Creates a new instance of the button.
	 * 
	 * @param engine
	 *            the engine
	 * @param propertyId
	 *            id of the property
	 * @param propertyName
	 *            name of the property
	 */
	public ChartAware(Engine engine, final int propertyId, final String propertyName) {
		this.engine = engine;
		init(propertyId, propertyName);
	}

	/**
	 * Sets up this component.
	 * 
	 * @param propertyId
	 *            id of the property
	 * @param propertyName
	 *            name of the property
	 */
	private void init(final int propertyId, final String propertyName) {
		setMargin(new Insets(0, 0, 0, 0));
		setIcon(emptyFormulaIcon);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FormulaField oldProperty = getFormula();
				// A missing formula counts as empty text, so oldFormula is never null.
				String oldFormula = oldProperty == null ? "" : oldProperty.getFormula();
				FormulaField property = DesignerApp.dataModel.openPropertyFormulaDialog(oldProperty, propertyId,
						getReportComponent(), defaultValue, propertyName, tristate);
				setFormula(property);
				String newFormula = null;
				if (getFormula() != null) {
					newFormula = getFormula().getFormula();
				}
				// setFormula above has already notified the change listeners. The property change,
				// tristate reset and icon update follow only when the formula text differs.
				if ((oldFormula != newFormula) && (oldFormula != null) && !oldFormula.equals(newFormula)) {
					firePropertyChange("formula", oldFormula, newFormula);

					if (getFormula() != null) {
						// Choosing a formula leaves the tristate state; a null result keeps the
						// current flag.
						tristate = false;
					}
					updateIcon();
				}
			}
		});
	}

	/**
	 * Sets whether the button shows the third (tristate) state. Enabling it
	 * clears the current formula.
	 * 
	 * @param tristateEnabled
	 *            <code>true</code> if we want to show three states, otherwise
	 *            <code>false</code>
	 */
	public void setTristate(boolean tristateEnabled) {
		tristate = tristateEnabled;
		// Enabling clears the plain formula field; disabling leaves the formula as it is.
		if (tristateEnabled) {
			formula = null;
			// remove reference
			ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
			if (activeEditor != null && formulaRef != null) {
				activeEditor.removeReference(formulaRef);
				formulaRef = null;
			}
		}
		updateIcon();
	}

	/**
	 * Returns <code>true</code> if we have three states for this button.
	 * 
	 * @return <code>true</code> if we have three states for this button
	 */
	public boolean isTristate() {
		return tristate;
	}

	/**
	 * Sets the report component, that belongs to the formula field.
	 * 
	 * @param reportComponent
	 *            the report component
	 */
	public void setReportComponent(ReportComponent reportComponent) {
		this.reportComponent = reportComponent;
		ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
		if (activeEditor != null) {
			// remove old reference
			if (componentRef != null) {
				activeEditor.removeReference(componentRef);
			}
			// create new reference
			componentRef = null;
			if (reportComponent != null) {
				componentRef = activeEditor.createReference(reportComponent);
			}
		} else {
			componentRef = null;
		}
	}

	/**
	 * Sets the formula to the button.
	 * 
	 * @param formula
	 *            formula for the button
	 */
	public void setFormula(FormulaField formula) {
		this.formula = formula;
		if (this.formula != null) {
			// resetReferences runs on every non-null formula passed in, before the reference is
			// created.
			this.formula.resetReferences();
		}
		formulaRef = createReference(formula);

		// Listeners fire on every call, even for null or an unchanged formula.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).stateChanged(new ChangeEvent(this));
		}
		updateIcon();
	}

	/**
	 * Removes the references to the engine.
	 */
	public void cleanUp() {
		// Drops the plain values and hands both references to the active editor. Without an active
		// editor the references stay set.
		this.reportComponent = null;
		this.formula = null;
		engine = null;
		ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
		if (activeEditor != null) {
			// remove old references
			if (formulaRef != null) {
				activeEditor.removeReference(formulaRef);
				formulaRef = null;
			}
			if (componentRef != null) {
				activeEditor.removeReference(componentRef);
				componentRef = null;
			}
		}
	}

	private EngineSource<FormulaField> createReference(FormulaField f) {
		ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
		if (activeEditor == null || f == null) {
			return null;
		}
		return activeEditor.createReference(this.formula);
	}

	/**
	 * Returns the report component, that belongs to the formula field.
	 * 
	 * @return the report component
	 */
	public ReportComponent getReportComponent() {
		if (componentRef != null) {
			return componentRef.getValue();
		}
		return reportComponent;
	}

	/**
	 * Returns the formula that represents the value of the button.
	 * 
	 * @return the formula
	 */
	public FormulaField getFormula() {
		if (formulaRef == null) {
			return formula;
		} else {
			return formulaRef.getValue();
		}
	}

	/**
	 * Updates the icon of the button.
	 */
	private void updateIcon() {
		// The tristate icon takes precedence; otherwise the icon depends on whether the formula
		// text is empty.
		setIcon(tristate ? tristateFormulaIcon : (isFormulaEmpty() ? emptyFormulaIcon : filledFormulaIcon));
	}

	/**
	 * Returns <code>true</code> if the formula field has an empty content.
	 * 
	 * @return <code>true</code> if the formula field has an empty content
	 */
	private boolean isFormulaEmpty() {

		String s = null;
		Object o = null;
		// Checks the plain field, not formulaRef. A null field, an empty formula, null text or
		// whitespace-only text such as "  " all count as empty.
		if (formula == null) {
			return true;
		}
		if (formula.isEmpty()) {
			return true;
		}
		s = formula.getFormula();
		if (s == null) {
			return true;
		} else {
			if (s.trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the change listener to the list. If the value of this button is
	 * changed, the listener will be informed about that.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addChangeListener(ChangeListener listener) {
		if (listeners == null) {
			// called by the look and feel from the JButton constructor, before the fields are set
			super.addChangeListener(listener);
			return;
		}
		listeners.add(listener);
	}

	/**
	 * Sets the default-value of the property.
	 * 
	 * @param o
	 *            the new default value
	 */

	public void setDefaultValue(Object o) {
		// The default is applied to the current formula, with the required type taken from that
		// formula, before being stored for the dialog.
		PropertyConstants.setPropertyDefault(getFormula(), o, PropertyConstants.getRequiredValueType(getFormula()));
		defaultValue = o;
	}

}
