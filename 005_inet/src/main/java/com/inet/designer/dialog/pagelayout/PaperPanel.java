/*
 * Builds the paper section of the page layout dialog: a grouped combo of predefined page sizes,
 * plus width and height fields that can be edited only for the user-defined size. The dialog
 * drives it through the LayoutSection calls. refresh copies the settings into the widgets, and
 * commit writes the chosen size back, adding the typed dimensions only for the custom size.
 * applyLayoutDefaults derives paper dimensions from the chosen size and orientation. A user's
 * selection is not applied here directly: the combo listener asks the controller for a PAPER
 * update, which comes back through these methods, and selectionUpdating keeps selections set by
 * refresh itself from starting that round trip again.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.dialog.pagelayout.PageLayoutDialog.UpdateType;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.i18n.ResourceLookup;
import com.inet.designer.swing.MeasureField;
import com.inet.designer.util.FontSizeConverter;
import com.inet.viewer.RealtimeValidationPopup;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The panel used for the paper settings in the page layout dialog.
 */
public class PaperPanel extends TitledPanel implements LayoutSection {

    /**
     * Paper-selection combo box.
     */
    private PaperComboBox paperCombo;

    /**
     * Input component for the width.
     */
    private PageLayoutHelper widthInput;

    /**
     * Input component for the height.
     */
    private PageLayoutHelper heightInput;

    /**
     * Kept as a field so refresh can enable or disable it together with its input.
     */
    private JLabel widthLabel;

    /**
     * Kept as a field so refresh can enable or disable it together with its input.
     */
    private JLabel heightLabel;

    /**
     * True only while refresh changes the combo selection itself; the item listener ignores events
     * during that window so a settings-driven change does not echo back into controller.refresh.
     */
    private boolean selectionUpdating = false;

    /**
     * Receives the PAPER refresh requests from the combo listener and from ensurePaperMatches.
     */
    private PageLayoutDialog controller;

    /**
     * Creates a new paper panel.
     *
     * @param controller The controller that is instantiating this panel
     * @param settings The current page layout settings
     */
    public PaperPanel(final PageLayoutDialog controller, final PageLayoutSettings settings) {
        super(LanguageMessages.getMessage("PageLayoutDialog.Label_Paper"));

        this.controller = controller;

        paperCombo = new PaperComboBox();
        paperCombo.setName("pagelayout_combo_paper");
        // The combo is filled before the default selection is set below, so setSelectedItem can
        // find the settings' page size among its items.
        populatePaperCombo();

        widthInput = new PageLayoutHelper(5, MeasureField.Direction.HORIZONTAL, true, controller);
        heightInput = new PageLayoutHelper(5, MeasureField.Direction.VERTICAL, true, controller);
        widthInput.setName("pagelayout_input_paper_width");
        heightInput.setName("pagelayout_input_paper_height");

        // Two columns (labels at preferred width, inputs taking the rest) and three rows of one
        // third each: the combo spans both columns in row 0, and width and height use rows 1 and
        // 2.
        TableLayout layout = new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { 0.33, 0.33, 0.33 } });
        setLayout(layout);

        // place components
        add(paperCombo, "0,0,1,0,f,c");
        add(widthInput, "1,1,f,c");
        add(heightInput, "1,2,f,c");
        widthLabel = new JLabel(LanguageMessages.getLabel("Width"));
        add(widthLabel, "0,1");
        heightLabel = new JLabel(LanguageMessages.getLabel("Height"));
        add(heightLabel, "0,2");

        layout.setVGap(10);
        layout.setHGap(10);

        // set default values
        paperCombo.setSelectedItem(settings.getPageSize());
        // The measure converter is applied only when the page size carries one; otherwise the
        // inputs keep the format they were built with.
        if (settings.getPageSize().getSizeSet() != null) {
            setFormat(settings.getPageSize().getSizeSet());
        }

        // register all funcionality
        paperCombo.addItemListener(new ItemListener() {
            /**
             * @inheritedDoc
             */
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events count, so the DESELECTED event Swing also fires for the
                // previously chosen item does not cause a second refresh.
                if (e.getStateChange() == ItemEvent.SELECTED && !selectionUpdating) {
                    controller.refresh(PageLayoutDialog.UpdateType.PAPER);
                }
            }
        });
        new InputBinder(heightInput);
        new InputBinder(widthInput);
        heightInput.getField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
        widthInput.getField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);

        // Runs the first refresh before the panel is shown, so enabled states and field values
        // match the settings; the PAPER type also applies the size's converter for predefined
        // sizes.
        refresh(settings, PageLayoutDialog.UpdateType.PAPER);
    }

    /**
     * Sorts a copy of PageSize.PAGE_SIZES by category, then slot, then name, and inserts a group
     * heading before the first entry of each category. For example, sizes with categories 0, 0, 1
     * give the heading for "Paper.Group.0", two items, the heading for "Paper.Group.1", then one
     * item.
     */
    private void populatePaperCombo() {
        PageSize[] entries = new PageSize[PageSize.PAGE_SIZES.length];
        // The copy matters because Arrays.asList is a view backed by its array, so sorting the
        // list directly over PAGE_SIZES would reorder the shared table.
        System.arraycopy(PageSize.PAGE_SIZES, 0, entries, 0, entries.length);
        List<PageSize> renderedEntries = Arrays.asList(entries);
        Collections.sort(renderedEntries, new Comparator<PageSize>() {
            @Override
            public int compare(PageSize o1, PageSize o2) {
                return compareEntries(o1, o2);
            }

            public int compareEntries(PageSize page1, PageSize page2) {
                if (page1.getCategory() == page2.getCategory()) {
                    if (page1.getSlot() == page2.getSlot()) {
                        return page1.getName().compareTo(page2.getName());
                    } else {
                        return page1.getSlot() - page2.getSlot();
                    }
                } else {
                    return page1.getCategory() - page2.getCategory();
                }
            }
        });
        // Starts at -1 so the first entry opens a group unless its category is itself -1.
        int currentCategory = -1;
        for (PageSize currentPageSize : renderedEntries) {

            if (currentPageSize.getCategory() != currentCategory) {
                currentCategory = currentPageSize.getCategory();
                paperCombo.addGroup(ResourceLookup.getPaperText("Paper.Group." + currentCategory));
            }

            paperCombo.addItem(currentPageSize);
        }
    }

    /**
     * @inheritedDoc
     */
    @Override
    public void refresh(PageLayoutSettings settings, UpdateType type) {
        // The section is editable only when the settings are not locked, and for label layouts
        // only with the userDefined label format, since ensurePaperMatches forces the paper of any
        // predefined label format.
        boolean editable = !settings.isLocked() && (settings.getLayoutType() != LayoutType.LABEL || settings.getLabelFormat() == LabelFormat.userDefined);
        setEnabled(editable);

        paperCombo.setEnabled(editable);
        PageSize currentPageSize = settings.getPageSize();
        // The selection is changed only when it differs, and with selectionUpdating set, so the
        // listener does not call controller.refresh again from inside this refresh.
        if (!currentPageSize.equals(paperCombo.getSelectedItem())) {
            selectionUpdating = true;
            paperCombo.setSelectedItem(currentPageSize);
            selectionUpdating = false;
        }

        // type id 256 marks a user defined paper size
        boolean custom = currentPageSize.getTypeId() == 256;
        // Width and height can be typed only for the custom size; for predefined sizes the fields
        // just show the size's dimensions.
        heightInput.setEnabled(editable && custom);
        widthInput.setEnabled(editable && custom);
        heightLabel.setEnabled(editable && custom);
        widthLabel.setEnabled(editable && custom);
        // On an orientation change the value is always rewritten, on a FIELDVALUE update never, so
        // a value the user just typed stays as typed; in any other case it is rewritten only when
        // the shown value differs.
        if (type == UpdateType.ORIENTATION || (type != UpdateType.FIELDVALUE && !PageLayoutUtil.isSameValue(heightInput, settings.getPaperHeight()))) {
            heightInput.setValue(settings.getPaperHeight());
        }
        if (type == UpdateType.ORIENTATION || (type != UpdateType.FIELDVALUE && !PageLayoutUtil.isSameValue(widthInput, settings.getPaperWidth()))) {
            widthInput.setValue(settings.getPaperWidth());
        }

        // A newly selected predefined size brings its own converter; the custom size keeps the
        // current one.
        if (type == UpdateType.PAPER && settings.getPageSize().getTypeId() != 256) {
            setFormat(settings.getPageSize().getSizeSet());
        }
    }

    /**
     * @inheritedDoc
     */
    @Override
    public void commit(PageLayoutSettings settings, UpdateType type) {
        // The field values are stored only for the custom size; for predefined sizes
        // applyLayoutDefaults derives width and height from the PageSize.
        settings.setPageSize((PageSize)paperCombo.getSelectedItem());
        if (settings.getPageSize().getTypeId() == 256) {
            settings.setPaperWidth(widthInput.getValue());
            settings.setPaperHeight(heightInput.getValue());
        }
    }

    /**
     * Sets the converter for the measures.
     *
     * @param converter The new converter
     */
    public void setFormat(FontSizeConverter converter) {
        // Both inputs always share the same converter so width and height are shown in the same
        // measure.
        heightInput.setFormat(converter);
        widthInput.setFormat(converter);
    }

    /**
     * @inheritedDoc
     */
    @Override
    public void applyLayoutDefaults(PageLayoutSettings settings, UpdateType source) {
        // Enforces the label format's paper first, so the dimensions below are taken from the
        // final page size.
        ensurePaperMatches(settings);

        PageSize pageSize = settings.getPageSize();
        int orientation = settings.getOrientation();
        boolean custom = pageSize.getTypeId() == 256;
        if (!custom) {
            // A predefined label format overwrites the orientation with its sort order value, and
            // the value is read again so the swap below uses it.
            if (settings.getLayoutType() == LayoutType.LABEL && settings.getLabelFormat() != LabelFormat.userDefined) {
                // labels have a mandatory orientation
                settings.setOrientation(settings.getLabelFormat().getSortOrder());
                orientation = settings.getOrientation();
            }
            // rotated paper: swap the dimensions of the page size
            if (orientation == 2) {
                // For example, a predefined size of width 2100 and height 2970 with orientation 2
                // gives paper width 2970 and height 2100.
                settings.setPaperHeight(pageSize.getWidth());
                settings.setPaperWidth(pageSize.getHeight());
            } else {
                settings.setPaperHeight(pageSize.getHeight());
                settings.setPaperWidth(pageSize.getWidth());
            }
        } else if (source == UpdateType.ORIENTATION) {
            // switch height with width
            int oldHeight = settings.getPaperHeight();
            // For the custom size, the typed dimensions are exchanged only when the update came
            // from an orientation change; other updates keep them.
            settings.setPaperHeight(settings.getPaperWidth());
            settings.setPaperWidth(oldHeight);
        }
    }

    /**
     * Synchronizes the paper to the label format (if needed).
     *
     * @param settings the settings object
     */
    private void ensurePaperMatches(PageLayoutSettings settings) {
        // Acts only for label layouts with a predefined (non-null, non-userDefined) label format
        // whose paper is not already the current page size; the page size is compared by
        // reference.
        if (settings.getLayoutType() == LayoutType.LABEL && settings.getLabelFormat() != null && settings.getLabelFormat() != LabelFormat.userDefined
            && settings.getPageSize() != settings.getLabelFormat().getLayoutPanel()) {
            settings.setPageSize(settings.getLabelFormat().getLayoutPanel());
            // The controller refresh is posted to the event queue, so it runs after the current
            // applyLayoutDefaults call has returned rather than inside it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    controller.refresh(PageLayoutDialog.UpdateType.PAPER);
                }
            });
        }
    }
}
