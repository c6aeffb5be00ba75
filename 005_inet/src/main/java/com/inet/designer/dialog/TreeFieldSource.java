package com.inet.designer.dialog;

import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.report.Field;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Field source that holds a field browser and obtain the select field from the
 * field browser.
 * 
 * @see FieldSource
 */
public class TreeFieldSource implements FieldSource {
	private FieldBrowser fieldTree;

	/**
	 * Create a new instance.
	 * 
	 * @param fieldTree
	 *            the field browser
	 */
	public TreeFieldSource(FieldBrowser fieldTree) {
		this.fieldTree = fieldTree;
	}

	@Override
	public Field getSelectedField() {
		return fieldTree.getSelectedField();
	}

	/**
	 * Each call adds a new tree listener; the tree selection event is passed on as the
	 * EventObject.
	 */
	@Override
	public void addSelectionListener(final SelectionListener listener) {
		fieldTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				listener.selectionChanged(e);
			}
		});
	}
}
