/*
 * Shows a list of default-value categories on the left and, on the right, a card panel holding one
 * property editor per category. Each editor is built the first time its entry is selected. Each
 * panel works on its own copies of a static entry template, so editors and proxies are never
 * shared between panel instances. Selecting an entry fetches a proxy from the
 * DefaultPropertiesStore, wraps it in a PropertyEditorPanel and shows it as a card keyed by the
 * entry title. commit pushes every built editor into the store and then commits the store, while
 * resetEntries reloads every built editor.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerIcons;
import com.inet.designer.defaultproperties.DefaultPropertiesStore;
import com.inet.designer.i18n.Messages;
import com.inet.swing.control.InitializableControlPanel;
import com.inet.swing.search.Searchable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Content component of the "Default values"-Options-Page.
 * <p>
 * Consists of menu to select a type for which defaults will be modified and the
 * actual contents to edit the defaults.
 * 
 */
public class DefaultValuesPanel extends InitializableControlPanel implements ListSelectionListener
{
    /**
     * Container for one entry
     */
    private static class DefaultEntry
    {
        /**
         * Type code passed to the store's getElementProxy or getValueProxy; -1 appears only on the
         * separator entry.
         */
        private final int type;
        /**
         * true makes loadEntryComponent use getElementProxy, false getValueProxy.
         */
        private final boolean fontBased;
        /**
         * Serves as display text, separator marker and CardLayout key at once, so titles must
         * differ between entries or two cards would share a name.
         */
        private final String title;

        /**
         * Proxy obtained from the store; stays null until the entry is first selected.
         */
        private Object value;
        /**
         * Editor built on first selection; stays null for entries never viewed and for the
         * separator.
         */
        private JComponent component;

        DefaultEntry(int type, boolean fontBased, String title)
        {
            this.type = type;
            this.fontBased = fontBased;
            this.title = title;
        }

        @Override
        public String toString()
        {
            return title;
        }

        /**
         * Runs the commit method of this entries component, if it's initialized
         */
        public void commit()
        {
            // The instanceof test also rejects a null component, so entries never viewed are
            // skipped.
            if (component instanceof PropertyEditorPanel)
            {
                ((PropertyEditorPanel)component).commit();
            }
        }

        /**
         * Run the resetControls method of this entries component, if it's initialized
         */
        public void reset()
        {
            // Like commit, entries without a built editor are skipped.
            if (component instanceof PropertyEditorPanel)
            {
                ((PropertyEditorPanel)component).resetControls();
            }
        }
    }

    private String description;
    private JPanel cardPanel;
    private JList entryList;
    /**
     * Template for every panel; its order is the list order. It has fourteen entries: six
     * font-based ones, the separator at index 6, then seven value types. Its own entries never get
     * components, because copyEntries hands out fresh copies.
     */
    private static DefaultEntry[] defaultEntries = new DefaultEntry[]{
                                                                      new DefaultEntry(
                                                                          0,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.Fields")),
                                                                      new DefaultEntry(
                                                                          1,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.SummaryFields")),
                                                                      new DefaultEntry(
                                                                          2,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.GroupNameFields")),
                                                                      new DefaultEntry(
                                                                          3,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.Texts")),
                                                                      new DefaultEntry(
                                                                          4,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.Lines")),
                                                                      new DefaultEntry(
                                                                          5,
                                                                          true,
                                                                          Messages.getMessage("DesignerOptionsDefaultFontTab.Boxes")),
                                                                      new DefaultEntry(-1, true, "ENTRY_SEPARATOR"),
                                                                      new DefaultEntry( // String
                                                                          11,
                                                                          false,
                                                                          Messages.getMessage("String")),
                                                                      new DefaultEntry( // Number
                                                                          6,
                                                                          false,
                                                                          Messages.getMessage("Number")),
                                                                      new DefaultEntry( // Currency
                                                                          7,
                                                                          false,
                                                                          Messages.getMessage("Currency")),
                                                                      new DefaultEntry( // Date
                                                                          9,
                                                                          false,
                                                                          Messages.getMessage("Date")),
                                                                      new DefaultEntry( // Time
                                                                          10,
                                                                          false,
                                                                          Messages.getMessage("Time")),
                                                                      new DefaultEntry( // DateTime
                                                                          15,
                                                                          false,
                                                                          Messages.getMessage("DateTime")),
                                                                      new DefaultEntry( // Boolean
                                                                          8,
                                                                          false,
                                                                          Messages.getMessage("Boolean"))
    };

    /**
     * Shared renderer for the separator row: an opaque component that draws a black line across
     * its vertical middle. Example: width 150 and height 20 give a line at y 10 from x 2 to x 146.
     */
    private JComponent separatorComponent = new JComponent()
    {
        {
            setOpaque(true);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            int width = getWidth();
            int height = getHeight();

            g.setColor(Color.BLACK);
            g.drawLine(2, height / 2, width - 4, height / 2);
        }

        @Override
        public Dimension getPreferredSize()
        {
            Dimension size = super.getPreferredSize();
            // Keeps the inherited width but fixes the row height at 20 pixels.
            return new Dimension(size.width, 20);
        }
    };
    /**
     * The same store is used by the button panel for reset, import and export, so both sides see
     * each other's changes.
     */
    private DefaultPropertiesStore defaults;
    private DefaultsButtonPanel buttonPanel;

    /**
     * Creates the panel.
     * 
     * @param defaults the default properties model
     * @param b <code>true</code> to build the content immediately
     */
    public DefaultValuesPanel(DefaultPropertiesStore defaults, boolean b)
    {
        super(Messages.getMessage("DesignerOptionsDialog.DefaultValues"));
        this.defaults = defaults;
        description = Messages.getMessage("DesignerOptionsDefault.Description");
        // When b is false, init must run later before the panel has any content; until then commit
        // returns at once.
        if (b)
            init();
    }

    /**
     * Synchronized and guarded by isInit, so calls from the event thread and from the options
     * dialog's initializer thread build the layout only once. setInit is marked before building,
     * so a nested call returns at once.
     */
    public synchronized void init()
    {
        if (!isInit())
        {
            setInit();

            setLayout(new BorderLayout(10, 0));
            buildLayout();
        }
    }

    /**
     * Build the main layout: left-side the list, right-side the options
     * component, bottom the button to manage defaults.
     */
    private void buildLayout()
    {
        // This name matches the "ENTRY_SEPARATOR" ignore rule that OptionsDialogPanel registers
        // with its searcher, so the separator row is left out of search.
        separatorComponent.setName("ENTRY_SEPARATOR");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        buttonPanel = new DefaultsButtonPanel(defaults, this);
        cardPanel = new JPanel(new CardLayout());
        entryList = new JList(copyEntries())
        {
            // The separator can't be selected, so its selection is prevented directly.
            @Override
            public void setSelectionInterval(int anchor, int lead)
            {
                // Anchor -1 clears the selection and must pass through. Only the anchor is checked
                // because the list allows a single selection.
                if (anchor == -1 || !isSeparator(entryList.getModel().getElementAt(anchor)))
                    super.setSelectionInterval(anchor, lead);
            }
        };
        entryList.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // If an arrow key still leaves the separator selected, the selection steps once
                // more in the same direction. Example: moving down from index 5 lands on 6, the
                // separator, and moves on to 7, the String entry. The separator is neither first
                // nor last, so the step stays in range.
                boolean up = e.getKeyCode() == KeyEvent.VK_UP;
                boolean down = e.getKeyCode() == KeyEvent.VK_DOWN;
                if (up || down)
                {
                    if (isSeparator(entryList.getSelectedValue()))
                    {
                        int selectedIndex = entryList.getSelectedIndex();
                        entryList.setSelectedIndex(up ? selectedIndex - 1 : selectedIndex + 1);
                    }
                }
            }
        });
        entryList.setCellRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus)
            {
                // The separator row renders as the shared line component, ignoring selection and
                // focus state.
                if (isSeparator(value))
                    return separatorComponent;
                else
                    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered before the selection loop below, so each selection there builds that entry's
        // editor.
        entryList.addListSelectionListener(this);
        // Asks for one row more than the 14 entries, so the list's preferred height covers 15
        // rows.
        entryList.setVisibleRowCount(entryList.getModel().getSize() + 1);

        // Select each entry once from the bottom up, ending with the first entry selected.
        final int max = entryList.getModel().getSize();
        // Each selection fires valueChanged, which builds and adds that entry's editor card, so
        // every editor exists once the loop ends. The first pass uses index max, one past the end,
        // which JList ignores. Index 6, the separator, is refused by the override above.
        for (int i = max; i >= 0; --i)
            entryList.setSelectedIndex(i);

        JScrollPane sp = new JScrollPane(entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel left = new JPanel(new BorderLayout(5, 5));
        left.add(sp, BorderLayout.CENTER);
        left.add(buttonPanel, BorderLayout.SOUTH);
        add(left, BorderLayout.WEST);

        add(cardPanel, BorderLayout.CENTER);

    }

    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        // Skips intermediate events while the selection is still changing, so an editor is built
        // and shown only for the final selection.
        if (!evt.getValueIsAdjusting())
        {
            Object selectedValue = entryList.getSelectedValue();

            // If the entry is the separator, dont show anything.
            if (selectedValue instanceof DefaultEntry && !isSeparator(selectedValue))
            {
                DefaultEntry entry = (DefaultEntry)selectedValue;

                // First visit only: build the editor, add it as a card named by its title, and
                // revalidate so the new card is laid out.
                if (entry.component == null)
                {
                    loadEntryComponent(entry);
                    cardPanel.add(entry.component, entry.title);
                    cardPanel.revalidate();
                    cardPanel.repaint();
                }

                // The card is found by the same title it was added under.
                CardLayout cl = (CardLayout)(cardPanel.getLayout());
                cl.show(cardPanel, entry.title);
            }
        }
    }

    /**
     * Creates the entrys component and initializes it from the DefaultPropertiesModel.
     * 
     * @param entry
     */
    private void loadEntryComponent(DefaultEntry entry)
    {
        // Repeats the guard so a second call keeps the existing proxy and editor.
        if (entry.component == null)
        {
            if (entry.fontBased)
                entry.value = defaults.getElementProxy(entry.type);
            else
                entry.value = defaults.getValueProxy(entry.type);

            // PropertyEditorPanel.create selects the first control and loads the proxy into its
            // editors before returning.
            entry.component = PropertyEditorPanel.create(entry.value);

            // Register list and entry as activators for the search.
            if (entry.component instanceof Searchable)
                ((Searchable)entry.component).setActivateObjects(new Object[]{entryList, entry});
        }
    }

    /**
     * Recognizes the separator by its title, not its type code, so any entry titled
     * "ENTRY_SEPARATOR" counts.
     */
    private static boolean isSeparator(Object value)
    {
        return value instanceof DefaultEntry && "ENTRY_SEPARATOR".equals(((DefaultEntry)value).title);
    }

    /**
     * Creates fresh copies of the entries, so each panel has its own components.
     */
    private static DefaultEntry[] copyEntries()
    {
        // Only type, fontBased and title are copied; value and component start null, so each panel
        // builds its own editors.
        DefaultEntry[] val = new DefaultEntry[defaultEntries.length];
        int i = 0;
        for (DefaultEntry e : defaultEntries)
        {
            val[i++] = new DefaultEntry(e.type, e.fontBased, e.title);
        }
        return val;
    }

    /**
     * Writes the edited default properties into the model.
     * <p>
     * Only entries that have been viewed will have an initialized component.
     */
    @Override
    public void commit()
    {
        // Before init there is no list and no editor to write back.
        if (!isInit())
            return;

        // Editors first, store last: each editor writes into its proxy, and defaults.commit then
        // saves the result. Unviewed entries and the separator have no PropertyEditorPanel and do
        // nothing.
        ListModel model = entryList.getModel();
        for (int i = 0; i < model.getSize(); ++i)
        {
            ((DefaultEntry)model.getElementAt(i)).commit();
        }

        defaults.commit();
    }

    /**
     * Reloads each built editor from the value object it keeps. The button panel calls this after
     * the store is reset or imported. It needs init to have run, because the list exists only
     * after that.
     */
    public void resetEntries()
    {
        ListModel model = entryList.getModel();
        for (int i = 0; i < model.getSize(); ++i)
        {
            ((DefaultEntry)model.getElementAt(i)).reset();
        }
    }

    public String getDescription()
    {
        return this.description;
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon("large/default_properties_32.png");
    }

    @Override
    public String help()
    {
        // Help topic key for this options page.
        return "DesignerOptions_DefaultValues";
    }
}
