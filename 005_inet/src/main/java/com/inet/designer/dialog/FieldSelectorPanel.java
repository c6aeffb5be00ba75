/*
 * A Swing panel that shows one report field and lets the user set it either by pressing an arrow
 * button, which takes the field currently selected in a FieldSource, or by dropping a dragged
 * Field array onto the text box. An optional FieldFilter decides which fields both paths accept
 * and whether the button is enabled. The chosen field is kept as an EditorHandle from the active
 * report editor, and every setField call redraws the text box and notifies the registered
 * ChangeListeners. When no field is set, the text box shows the drop hint in italics and the
 * disabled text colour.
 */
package com.inet.designer.dialog;

import com.inet.designer.ActiveEditorManager;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.summary.FieldFilter;
import com.inet.designer.dialog.summary.IconTextField;
import com.inet.designer.editor.EditorHandle;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.Field;
import com.inet.report.SortField;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A field selector panel which indicate the current selected field and has
 * drop functionality.
 * 
 * @see FieldSource
 */
public class FieldSelectorPanel extends JPanel {
	private final JButton addFieldButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.loadIcon("arrow_right_16.png"));
	private final IconTextField fieldText = new IconTextField();
	private final FieldDropTarget dropTarget = new FieldDropTarget();
	private FieldSource source;
	private FieldFilter filter = null;
	/**
	 * A null handle means no field is set; getField and setDropHint read the field through this
	 * handle.
	 */
	private EditorHandle<Field> fieldRef = null;
	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	private String dropHint = LanguageMessages.getMessage("SummaryEditor.DropFieldHere");
	private Font baseFont;
	private Color baseForeground;
	private ImageIcon disabledIcon;

	/**
	 * Create a new instance.
	 * 
	 * @param model
	 *            the field source model for the panel
	 */
	public FieldSelectorPanel(FieldSource model) {
		this.source = model;
		init();
	}

	private void init() {
		ImageIcon icon = (ImageIcon) DesignerIcons.loadIcon("f_16.png");
		// Grayed copy of the formula icon, shown by the text box while it is disabled and a field
		// is set.
		disabledIcon = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
		// The normal font and colour are captured before setField(null) switches to italics, so
		// that setting a field later can restore them.
		baseFont = fieldText.getFont();
		baseForeground = fieldText.getForeground();
		setLayout(new BorderLayout());
		add(addFieldButton, BorderLayout.WEST);
		// The button stays disabled until a selection change or setFilter finds an allowed field
		// in the source.
		addFieldButton.setEnabled(false);
		addFieldButton.setName("AddField");
		fieldText.setName("IconTextField");
		add(fieldText, BorderLayout.CENTER);
		fieldText.setEditable(false);
		fieldText.setDropTarget(dropTarget);
		addFieldButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Field f = source.getSelectedField();
				if (isFieldAllowed(f)) {
					setField(f);
				}
			}
		});
		source.addSelectionListener(new FieldSource.SelectionListener() {
			@Override
			public void selectionChanged(EventObject event) {
				Field f = source.getSelectedField();
				addFieldButton.setEnabled(isFieldAllowed(f));
			}
		});
		fieldText.setBackground(Color.WHITE);
		addFieldButton.setPreferredSize(new Dimension(25, (fieldText.getHeight() - 1)));
		// Shows the hint styling from the start; no listeners are registered yet, so the change
		// event reaches nobody.
		setField(null);
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		fieldText.setEnabled(enable);
	}

	/**
	 * Adds listener for selection changes
	 * 
	 * @param changeListener
	 *            the listener
	 */
	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);
	}

	/**
	 * @param dropHint
	 *            the dropHint to set
	 */
	public void setDropHint(String dropHint) {
		// The new hint is shown only when no field is set; an empty panel keeps its italic
		// styling.
		this.dropHint = dropHint;
		// show dropHint if no field is set
		if (fieldRef != null && fieldRef.get() != null) {
			// nothing to show
			return;
		}
		fieldText.setText(dropHint);
	}

	/**
	 * Set the current field.
	 * 
	 * @param newField
	 *            the new field to set, can be null
	 */
	public void setField(Field newField) {
		if (newField != null) {
			// Stores a handle from the active report editor rather than the field itself, and
			// getField returns whatever the handle currently resolves to.
			fieldRef = ActiveEditorManager.getActiveReportEditor(false).getHandle(newField);
			fieldText.setFont(baseFont);
			fieldText.setForeground(baseForeground);
			fieldText.setText(newField.getName());
			// Sort fields get the field-specific icon; all other fields get an icon for their
			// type.
			if (newField instanceof SortField) {
				fieldText.setIcon(DesignerIcons.getFieldIcon(newField));
			} else {
				fieldText.setIcon(DesignerIcons.getFieldTypeIcon(newField));
			}
			fieldText.setDisabledIcon(disabledIcon);
		} else {
			fieldRef = null;
			fieldText.setFont(baseFont.deriveFont(Font.ITALIC));
			fieldText.setForeground(fieldText.getDisabledTextColor());
			fieldText.setText(dropHint);
			fieldText.setIcon(null);
			fieldText.setDisabledIcon(null);
		}
		fireChange();
	}

	private void fireChange() {
		// Listeners are called in the order they were added, and each one gets its own event.
		for (ChangeListener l : changeListeners) {
			l.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Checks if a dragged object can be dropped.
	 * 
	 * @param field
	 *            the field to check for dropping.
	 * @return true if the field can be dropped
	 */
	protected boolean isFieldAllowed(Field field) {
		// With no filter, every field is allowed, null included.
		if (filter != null) {
			return filter.accept(field);
		}
		return true;
	}

	/**
	 * Sets the field filter.
	 * 
	 * @param filter
	 *            the field filter
	 */
	public void setFilter(FieldFilter filter) {
		this.filter = filter;
		// A field that the new filter rejects is cleared, which shows the hint and fires a change
		// event.
		Field f = fieldRef != null ? fieldRef.get() : null;
		if (f != null && !isFieldAllowed(f)) {
			setField(null);
		}
		// The button state is recomputed for the source's current selection, because that
		// selection may now pass or fail the new filter.
		addFieldButton.setEnabled(isFieldAllowed(source.getSelectedField()));
	}

	/**
	 * Returns the current field. Will return null if no field is specified yet
	 * 
	 * @return the field
	 */
	public Field getField() {
		return fieldRef != null ? fieldRef.get() : null;
	}

	class FieldDropTarget extends DropTarget {
		/**
		 * Only the first data flavor and the first array element are checked; any other payload,
		 * or an exception while reading it, refuses the drag.
		 */
		private boolean canAccept(DropTargetDragEvent ev) {
			DataFlavor[] dataFlavors = ev.getCurrentDataFlavors();
			Transferable transferable = ev.getTransferable();
			if (dataFlavors.length > 0) {
				DataFlavor chosen = dataFlavors[0];
				try {
					Object object = transferable.getTransferData(chosen);
					if (!(object instanceof Field[])) {
						return false;
					}
					Field field = ((Field[]) object)[0];
					return isFieldAllowed(field);
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		}

		@Override
		public synchronized void dragOver(DropTargetDragEvent dtde) {
			if (!canAccept(dtde)) {
				// An acceptable drag is left alone; an unacceptable one is rejected so that the
				// cursor shows no drop.
				dtde.rejectDrag();
			}
		}

		@Override
		public void drop(DropTargetDropEvent ev) {
			DropTargetContext dropTargetContext = ev.getDropTargetContext();
			DataFlavor[] dataFlavors = ev.getCurrentDataFlavors();
			Transferable transferable = ev.getTransferable();
			if (dataFlavors.length > 0) {
				DataFlavor chosen = dataFlavors[0];
				try {
					Object object = transferable.getTransferData(chosen);

					if (object instanceof Field[]) {
						Field field = ((Field[]) object)[0];
						if (isFieldAllowed(field)) {
							// The drop is accepted with the user's action before the field is set,
							// and then it is reported as successful.
							ev.acceptDrop(ev.getDropAction());

							setField(field);
							dropTargetContext.dropComplete(true);
							return;
						} else {
							dropTargetContext.dropComplete(false);
						}
					}
				} catch (Exception e) {
					// A failed transfer completes the drop as unsuccessful and returns without
					// calling the superclass.
					dropTargetContext.dropComplete(false);
					return;
				}
			}
			// Reached after refused Field drops, and for other payloads.
			super.drop(ev);
		}

	}
}
