/*
 * Shows one page at a time in the panel's center and lets the user pick it from a combo box whose
 * list flattens the pages into named groups, with each group's name as a String row followed by
 * that group's pages. addPage feeds pages into the model. The model's setSelectedItem, reached
 * from the combo box or from selectIndex, records the group and the index within it, swaps the
 * visible content through displayPage and calls activate on the new page. currentPage is shared
 * between the model and the outer panel, and the combo box stays hidden until there is more than
 * one page.
 */
package com.inet.adhoc.client.page;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * This Component allows switching between pages. For now there is a selectbox
 * that can be used.
 *
 *
 */
public class PageSwitcher extends JPanel {

    /**
     * This interface describes a page that can be used in the PageSwitcher.
     */
    public interface Page {

        /**
         * @return the text that should be displayed in the combobox
         */
        String getText();

        /**
         * @return a swing component containing from the page model or null
         */
        JComponent getContent();

        /**
         * Invoced when the page is being displayed
         */
        void activate();

        /**
         * @return the grouping of the page
         */
        String getGroup();
    }

    /**
     * A grouping of pages
     */
    private static class PageGroup extends ArrayList<Page> {

        /**
         * Matched by equals against Page.getGroup() when adding pages and against a chosen String
         * row when selecting.
         */
        private final String groupName;

        public PageGroup(String groupName) {
            this.groupName = groupName;
        }

        /**
         * @return the groupName
         */
        public String getName() {
            return groupName;
        }
    }

    /**
     * The current page
     */
    private Page currentPage;

    /**
     * A model for a comboBox that gorups the pages together
     */
    private class GroupedComboModel extends AbstractListModel implements Serializable, MutableComboBoxModel {

        /**
         * Groups are kept in the order their first page arrived, and the flat list shows each
         * group's name row followed by its pages.
         */
        private List<PageGroup> groups = new ArrayList<PageGroup>();
        private PageGroup selectedGroup;
        /**
         * Index within selectedGroup, not a position in the flat combo list.
         */
        private int selectedIndex;

        /**
         * {@inheritDoc}
         */
        public void setSelectedItem(Object anItem) {
            // A Page is found with indexOf, so equals decides which group entry is selected, and
            // every group is scanned.
            if (anItem instanceof Page) {
                Page p = (Page) anItem;
                for (PageGroup g : groups) {
                    int idx = g.indexOf(anItem);
                    if (idx >= 0) {
                        selectedIndex = idx;
                        selectedGroup = g;
                        displayPage(p);
                        currentPage.activate();
                    }
                }
            } else if (anItem instanceof String) {
                // A group name row selects that group's first page, so clicking a header jumps to
                // the group's first entry.
                String s = (String) anItem;
                for (PageGroup g : groups) {
                    if (s.equals(g.groupName)) {
                        selectedGroup = g;
                        selectedIndex = 0;
                        displayPage(g.get(0));
                        currentPage.activate();
                    }
                }
            }
            // The range -1..-1 tells the combo box that the selection changed rather than the
            // items.
            fireContentsChanged(this, -1, -1);
        }

        /**
         * {@inheritDoc}
         */
        public Object getSelectedItem() {
            // Bounds check so that a selection left behind by removals returns null instead of
            // throwing.
            if (selectedGroup != null && selectedIndex < selectedGroup.size() && selectedIndex >= 0) {
                return selectedGroup.get(selectedIndex);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public int getSize() {
            // Each group adds one row for its name plus one per page. For example, groups of 2 and
            // 3 pages give 3 + 4 = 7 rows.
            int size = 0;
            for (PageGroup g : groups) {
                size += g.size() + 1;
            }
            return size;
        }

        /**
         * {@inheritDoc}
         */
        public Object getElementAt(int index) {
            // Walks the groups and maps a flat index to a header or a page. With A(2 pages) and
            // B(3 pages): 0 → "A", 1 and 2 → A's pages, 3 → "B", and 4 → B.get(4 - 4), its first
            // page. Past the end it returns null.
            int size = 0;
            for (PageGroup g : groups) {
                if (size == index) {
                    return g.getName();
                }
                size++;
                if (index < size + g.size()) {
                    return g.get(index - size);
                }
                size += g.size();
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public void addElement(Object obj) {
            // A page joins the first group whose name equals its getGroup(), otherwise a new group
            // at the end. getGroup() must not return null, since equals is called on it. Non-Page
            // objects are ignored.
            if (obj instanceof Page) {
                Page page = (Page) obj;
                for (PageGroup g : groups) {
                    if (page.getGroup().equals(g.groupName)) {
                        g.add(page);
                        fireContentsChanged(this, 0, getSize() - 1);
                        return;
                    }
                }
                PageGroup newGroup = new PageGroup(page.getGroup());
                newGroup.add(page);
                groups.add(newGroup);
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void removeElement(Object obj) {
            if (obj instanceof Page) {
                for (PageGroup g : groups) {
                    // Only the first group containing the page loses it, and a group left empty is
                    // dropped so that no header row appears without pages.
                    if (g.remove(obj)) {
                        if (g.size() == 0) {
                            groups.remove(g);
                        }
                        fireContentsChanged(this, 0, getSize() - 1);
                        return;
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void insertElementAt(Object obj, int index) {
            // Uses the same flat-index walk as getElementAt. An index on a header row inserts at
            // that group's front, and an index on a page row inserts before that page.
            if (obj instanceof Page) {
                Page page = (Page) obj;
                int size = 0;
                for (PageGroup g : groups) {
                    if (size == index) {
                        g.add(0, page);
                        break;
                    }
                    size++;
                    if (index < size + g.size()) {
                        g.add(index - size, page);
                        break;
                    }
                    size += g.size();
                }
                fireContentsChanged(this, 0, getSize() - 1);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void removeElementAt(int index) {
            // Uses the same flat-index walk. Only an index that falls on a page row removes
            // anything and fires a removal event for that single row.
            int size = 0;
            for (PageGroup g : groups) {
                if (size == index) {
                    return;
                }
                size++;
                if (index < size + g.size()) {
                    g.remove(index - size);
                    fireIntervalRemoved(this, index, index);
                    return;
                }
                size += g.size();
            }
        }

    }

    /**
     * A simple celRnderere for the pages
     */
    private static class PageCellRenderer extends DefaultListCellRenderer {

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Pages are indented three spaces under their group name, and name rows are never
            // drawn as selected, so only pages look selectable.
            String text;
            if (value instanceof Page) {
                text = "   " + ((Page) value).getText();
            } else {
                text = value != null ? value.toString() : ""; //$NON-NLS-1$
                isSelected = false;
            }
            super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            // The font is set after the super call because that call resets the label's
            // properties. Name rows are bold and pages are plain.
            if (value instanceof Page) {
                setFont(getFont().deriveFont(Font.PLAIN));
            } else {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            return this;
        }

    }

    /**
     * A non-static inner class, so the model can call displayPage and read currentPage of this
     * panel.
     */
    private GroupedComboModel model = new GroupedComboModel();
    private JComboBox selector = new JComboBox(model);

    /**
     * Create a new switcher
     */
    public PageSwitcher() {
        setLayout(new BorderLayout());
        add(selector, BorderLayout.NORTH);
        // Kept hidden while at most one page exists. addPage makes it visible later.
        selector.setVisible(false);
        selector.setRenderer(new PageCellRenderer());
    }

    /**
     * Add a new page to this view
     *
     * @param page the page
     */
    public void addPage(Page page) {
        // An empty model means this is the first page. It then sits at flat index 1, directly
        // after its group's name row at 0.
        boolean first = model.getSize() == 0;
        model.addElement(page);
        if (first) {
            selectIndex(1, false);
        }
        // More than two rows means at least two pages, either 3 rows in one group or 4 rows in two
        // groups.
        if (model.getSize() > 2) {
            selector.setVisible(true);
        }
    }

    /**
     * Change the page that is currently displayed
     *
     * @param idx the index it should be changed to
     * @param activate uif true the activate method from the page will be called
     */
    public void selectIndex(int idx, boolean activate) {
        // A name row redirects to the next index, which is that group's first page. An index past
        // the end gives null, and nothing changes.
        Object o = model.getElementAt(idx);
        if (o instanceof String) {
            selectIndex(idx + 1, activate);
        } else if (o instanceof Page) {
            model.setSelectedItem(o);
            if (activate) {
                currentPage.activate();
            }
        }
    }

    /**
     * Display this page; when called outside the event dispatch thread it is additionally scheduled there
     *
     * @param page the new page
     */
    private void displayPage(final Page page) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                /**
                 * {@inheritDoc}
                 */
                public void run() {
                    displayPage(page);
                }
            });
        }
        // The previous content is removed before the new one is added to CENTER, so the center
        // holds only one page. A page whose content is null leaves the center empty, and
        // revalidate re-lays out the panel.
        if (currentPage != null && currentPage.getContent() != null) {
            remove(currentPage.getContent());
        }
        currentPage = page;
        if (currentPage.getContent() != null) {
            add(currentPage.getContent(), BorderLayout.CENTER);
        }
        revalidate();
    }
}
