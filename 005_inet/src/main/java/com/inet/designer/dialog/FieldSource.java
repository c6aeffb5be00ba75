package com.inet.designer.dialog;

import com.inet.report.Field;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Interface to provide a selected field from some element.
 * 
 * @see FieldSelectorPanel
 */
public interface FieldSource {
	/**
	 * Get the selected field of the element, if the selection is a non field
	 * object a null value should be returned.
	 * 
	 * @return the selected field, or null if the selection is not a field
	 */
	Field getSelectedField();

	/**
	 * Add a selection listener to this source
	 * 
	 * @param listener
	 *            the listener
	 */
	void addSelectionListener(SelectionListener listener);

	/**
	 * Interface for selection listener.
	 */
	public interface SelectionListener extends EventListener {

		/**
		 * Is called if the selection at the source has changed.
		 * 
		 * @param evt
		 *            the selection change event
		 */
		void selectionChanged(EventObject evt);

	}
}
