/*
 * Turns a search dialog form into a SearchQuery tree and back again. The form covers the search
 * text, which text fields to search, an optional date range with the date kinds it applies to, and
 * report element types. The constructor reloads the query already held by the SearchModel through
 * fillForm, so an earlier search reopens with its choices shown. buildResult reads the form,
 * builds the query through addTextTerms and addBoxTerm, and stores it back in the same
 * SearchModel. The three build* methods are called from buildContent and create every widget and
 * section that fillForm and buildResult later read.
 */
package com.inet.report.filechooser.manage;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.search.SearchFolder;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchQuery;
import com.inet.report.filechooser.selection.Selection;
import com.inet.swing.InetTitleLine;
import com.inet.swing.widgets.ExpandableComponent;
import com.inet.viewer.widgets.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for search options.
 */
public class SearchDialog extends FileChooserDialogBase
{

    /**
     * None of the widget fields below has an initializer, so values assigned while the superclass
     * constructor runs buildContent are kept after the super call returns.
     */
    private JLabel titleLabel;

    private JTextField searchField;

    private JCheckBox authorBox;

    private JCheckBox commentsBox;

    private JCheckBox keywordsBox;

    private JCheckBox nameBox;

    private JCheckBox subjectBox;

    private JCheckBox contentBox;

    private JCheckBox titleBox;

    /**
     * Date kinds the from/to range is applied to; buildResult writes one param per checked kind
     * into a shared child query.
     */
    private JCheckBox createdBox;
    private JCheckBox modifiedBox;
    private JCheckBox lastSavedBox;

    /**
     * Both date fields serve all three date kinds, so only one range can be shown or built at a
     * time.
     */
    private DateField toDateField;
    private DateField fromDateField;

    /**
     * Each element box's component name, set in buildElementFields, is the exact ELEMENTS value
     * written by addBoxTerm and matched by fillForm.
     */
    private JCheckBox blobFieldBox;
    private JCheckBox boxFieldBox;
    private JCheckBox crosstabBox;
    private JCheckBox diagramBox;
    private JCheckBox javaBeanBox;
    private JCheckBox lineBox;
    private JCheckBox pictureBox;
    private JCheckBox subreportBox;
    private JCheckBox textBox;

    private JLabel fromLabel;

    private JLabel toLabel;

    private JLabel searchForLabel;

    /**
     * Collapsible sections; fillForm expands those whose criteria differ from the defaults or are
     * set.
     */
    private ExpandableComponent searchInSection;

    private ExpandableComponent dateSection;

    private ExpandableComponent elementsSection;

    /**
     * Shared with the caller: it supplies the previous query to the constructor and receives the
     * new one in buildResult.
     */
    private SearchModel searchOptions;

    /**
     * Creates the dialog for search.
     *
     * @param dialogTitle title of the dialog
     * @param title text of the title label inside the dialog
     * @param parent parent component
     * @param callback the callback for the result
     * @param selection the selection
     * @param searchModel the search options
     */
    public SearchDialog(String dialogTitle, String title, Component parent, DialogCallback callback, Selection selection,
                        SearchModel searchModel)
    {
        super(dialogTitle, title, null, parent, callback, false, false, selection);
        // titleLabel and searchField are only assigned in buildContent, so this relies on the
        // superclass constructor having already built the content.
        titleLabel.setText(title);
        titleLabel.setPreferredSize(new Dimension(500, 20));
        this.searchOptions = searchModel;
        // fillForm runs only when the model holds a query; otherwise the defaults from the build*
        // methods stay in place.
        if (searchModel.getQuery() != null)
        {
            fillForm(searchModel.getQuery());
        }
        searchField.requestFocus();
        // Packing after fillForm lets the dialog size itself to any sections that fillForm just
        // expanded.
        getDialog().pack();
    }

    /**
     * Rebuilds the form state from a query tree built earlier by buildResult, reading the param
     * keys back into check boxes and dates.
     */
    private void fillForm(SearchQuery searchQuery)
    {
        // Params can sit on the root or on any nested child (per-term children, the date child,
        // element children), so all queries are visited as one flat list.
        List<SearchQuery> flattenedQueries = flattenCriteria(searchQuery);

        searchField.setText(searchQuery.getName());
        // Counts every text-field param across all flattened queries; with all seven boxes checked
        // and a single term this reaches 8, because keywords writes both KEYWORDS and TAGS.
        int criteria = 0;
        // uncheck criteria
        authorBox.setSelected(false);
        // Element boxes are not reset here because buildElementFields creates them unchecked.
        commentsBox.setSelected(false);
        keywordsBox.setSelected(false);
        nameBox.setSelected(false);
        subjectBox.setSelected(false);
        contentBox.setSelected(false);
        titleBox.setSelected(false);
        boolean datePresent = false;
        modifiedBox.setSelected(false);
        lastSavedBox.setSelected(false);
        createdBox.setSelected(false);
        boolean elementsPresent = false;
        // now select criteria which are set
        for (SearchQuery subQuery : flattenedQueries)
        {
            Map<String, String> params = subQuery.getParams();
            for (String key : params.keySet())
            {
                if ("AUTHOR".equals(key))
                {
                    criteria++;
                    authorBox.setSelected(true);
                    continue;
                }
                if ("COMMENTS".equals(key))
                {
                    criteria++;
                    commentsBox.setSelected(true);
                    continue;
                }
                if ("KEYWORDS".equals(key))
                {
                    criteria++;
                    keywordsBox.setSelected(true);
                    continue;
                }
                if ("NAME".equals(key))
                {
                    criteria++;
                    nameBox.setSelected(true);
                    continue;
                }
                if ("SUBJECT".equals(key))
                {
                    criteria++;
                    subjectBox.setSelected(true);
                    continue;
                }
                // TAGS only appears alongside KEYWORDS from addTextTerms, so it maps back to the
                // same keywords box.
                if ("TAGS".equals(key))
                {
                    criteria++;
                    keywordsBox.setSelected(true);
                    continue;
                }
                if ("TEXT".equals(key))
                {
                    criteria++;
                    contentBox.setSelected(true);
                    continue;
                }
                if ("TITLE".equals(key))
                {
                    criteria++;
                    titleBox.setSelected(true);
                    continue;
                }

                if ("LASTMODIFIED".equals(key))
                {
                    String value = params.get(key);
                    // Strips the surrounding brackets and splits the "[from TO to]" text built in
                    // addTextTerms, e.g. "[1000 TO 9223372036854775807]" gives from 1000 and to
                    // Long.MAX_VALUE.
                    String[] timerange = value.substring(1, value.length() - 1).split(" TO ");
                    long fromTime = Long.parseLong(timerange[0]);
                    long toTime = Long.parseLong(timerange[1]);
                    // 0 and Long.MAX_VALUE are the open-end markers written by addTextTerms, so
                    // only real bounds are put back into the date fields.
                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        datePresent = true;
                    }
                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        datePresent = true;
                    }
                    modifiedBox.setSelected(true);
                    continue;
                }
                if ("LASTSAVED".equals(key))
                {
                    String value = params.get(key);
                    // Same interval parsing as for LASTMODIFIED; every date kind writes into the
                    // same two fields, so a later key overwrites an earlier one, which matches
                    // because buildResult gives all kinds one interval.
                    String[] timerange = value.substring(1, value.length() - 1).split(" TO ");
                    long fromTime = Long.parseLong(timerange[0]);
                    long toTime = Long.parseLong(timerange[1]);
                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        datePresent = true;
                    }
                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        datePresent = true;
                    }
                    lastSavedBox.setSelected(true);
                    continue;
                }
                if ("CREATED".equals(key))
                {
                    String value = params.get(key);
                    String[] timerange = value.substring(1, value.length() - 1).split(" TO ");
                    long fromTime = Long.parseLong(timerange[0]);
                    long toTime = Long.parseLong(timerange[1]);
                    if (fromTime > 0)
                    {
                        fromDateField.setDate(new Date(fromTime));
                        datePresent = true;
                    }
                    if (toTime < Long.MAX_VALUE)
                    {
                        toDateField.setDate(new Date(toTime));
                        datePresent = true;
                    }
                    createdBox.setSelected(true);
                    continue;
                }

                if ("ELEMENTS".equals(key))
                {
                    String value = params.get(key);
                    // The ELEMENTS value is compared with each box's component name; a value that
                    // matches no box leaves every element box as it is.
                    if (blobFieldBox.getName().equals(value))
                    {
                        blobFieldBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (boxFieldBox.getName().equals(value))
                    {
                        boxFieldBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (crosstabBox.getName().equals(value))
                    {
                        crosstabBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (diagramBox.getName().equals(value))
                    {
                        diagramBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (javaBeanBox.getName().equals(value))
                    {
                        javaBeanBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (lineBox.getName().equals(value))
                    {
                        lineBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (pictureBox.getName().equals(value))
                    {
                        pictureBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (subreportBox.getName().equals(value))
                    {
                        subreportBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                    if (textBox.getName().equals(value))
                    {
                        textBox.setSelected(true);
                        elementsPresent = true;
                        continue;
                    }
                }
            }
        }
        // expand all sections which are filled
        if (!searchInSection.isExpanded() && criteria < 8)
        {
            searchInSection.setExpanded(true);
        }
        if (datePresent)
        {
            if (!dateSection.isExpanded())
            {
                dateSection.setExpanded(true);
            }
        }
        else
        {
            // With no stored range, all three date kinds are checked again, matching the defaults
            // set in buildDateFields.
            modifiedBox.setSelected(true);
            lastSavedBox.setSelected(true);
            createdBox.setSelected(true);
        }
        if (!elementsSection.isExpanded() && elementsPresent)
        {
            elementsSection.setExpanded(true);
        }

    }

    /**
     * Collects recursively the query and all its subqueries.
     *
     * @param sq root query
     * @return List with all Queries inside
     */
    private List<SearchQuery> flattenCriteria(SearchQuery sq)
    {
        // Pre-order depth-first: each query comes before its children; a null query yields an
        // empty list.
        List<SearchQuery> queries = new ArrayList<SearchQuery>();
        if (sq != null)
        {
            queries.add(sq);
            for (SearchQuery subquery : sq.getChildren())
            {
                queries.addAll(flattenCriteria(subquery));
            }

        }
        return queries;
    }

    /**
     * Builds the search query from the form and stores it in the search options.
     */
    @Override
    protected Object buildResult()
    {
        // The trimmed text becomes the root query name, which fillForm later puts back into the
        // search field.
        String nameQuery = searchField.getText().trim();
        SearchQuery searchQuery = new SearchQuery();
        searchQuery.setName(nameQuery);
        // Splits on whitespace, the no-break space and many punctuation characters; e.g. "sales
        // report" gives ["sales", "report"], while "sales." gives ["sales"] because trailing empty
        // strings are dropped.
        String[] terms = nameQuery.split("[\\:\n\r\t\u00A0 \\.\\!\\?\\_\\<\\>\\\u00a7\\$\\%\\&\\,\\#\\'\\\u00b4\\`\\^\\|\\+\\*\\~\\\"\\/\\\\\\(\\)\\[\\]\\={};@-]");
        // we had something which is not a name only
        if (terms.length > 1)
        {
            // With several terms each one gets its own child carrying the full set of field, date,
            // element and path criteria, so the root holds only the name.
            for (String term : terms)
            {
                SearchQuery sub = new SearchQuery();
                addTextTerms(term, sub);
                searchQuery.addChild(sub);
            }
        }
        else
        {
            // A text made only of separators, such as "...", splits into an empty array, so the
            // raw trimmed text is used as the single term.
            addTextTerms(terms.length > 0 ? terms[0] : nameQuery, searchQuery);
        }
        searchOptions.setQuery(searchQuery);
        return searchQuery;
    }

    /**
     * Adds to searchQuery one param per checked text field, then a date child, one child per
     * checked element box and a path child as they apply.
     */
    private void addTextTerms(String term, SearchQuery searchQuery)
    {
        if (authorBox.isSelected())
        {
            searchQuery.addParam("AUTHOR", term);
        }
        if (commentsBox.isSelected())
        {
            searchQuery.addParam("COMMENTS", term);
        }
        // The keywords box stands for two keys, which fillForm both map back to this one box.
        if (keywordsBox.isSelected())
        {
            searchQuery.addParam("KEYWORDS", term);
            searchQuery.addParam("TAGS", term);
        }
        if (nameBox.isSelected())
        {
            searchQuery.addParam("NAME", term);
        }
        if (subjectBox.isSelected())
        {
            searchQuery.addParam("SUBJECT", term);
        }
        if (contentBox.isSelected())
        {
            searchQuery.addParam("TEXT", term);
        }
        if (titleBox.isSelected())
        {
            searchQuery.addParam("TITLE", term);
        }
        Date fromDate = fromDateField.getDate();
        Date toDate = toDateField.getDate();
        // The date child is added only when at least one bound is set; a missing bound is left
        // open.
        if (fromDate != null || toDate != null)
        {
            // An unset from date becomes 0 and an unset to date Long.MAX_VALUE, which fillForm
            // treats as open ends.
            long fromTime = fromDate != null ? fromDate.getTime() : 0L;
            // The to bound is moved 86,399,000 ms (one day minus one second) past the chosen
            // date's time, e.g. a to date at time T covers up to T + 23:59:59.
            long toTime = toDate != null ? toDate.getTime() + (60 * 60 * 24 * 1000 - 1000) : Long.MAX_VALUE;
            // The bracketed "[from TO to]" format must stay in step with the substring/split
            // parsing in fillForm.
            String timeInterval = "[" + String.valueOf(fromTime) + " TO " + String.valueOf(toTime) + "]";
            SearchQuery is = new SearchQuery();
            if (modifiedBox.isSelected())
            {
                is.addParam("LASTMODIFIED", timeInterval);
            }
            if (lastSavedBox.isSelected())
            {
                is.addParam("LASTSAVED", timeInterval);
            }
            if (createdBox.isSelected())
            {
                is.addParam("CREATED", timeInterval);
            }
            searchQuery.addChild(is);
        }
        // Each checked element type becomes its own child query rather than a param on
        // searchQuery.
        addBoxTerm(searchQuery, blobFieldBox);
        addBoxTerm(searchQuery, boxFieldBox);
        addBoxTerm(searchQuery, crosstabBox);
        addBoxTerm(searchQuery, diagramBox);
        addBoxTerm(searchQuery, javaBeanBox);
        addBoxTerm(searchQuery, lineBox);
        addBoxTerm(searchQuery, pictureBox);
        addBoxTerm(searchQuery, subreportBox);
        addBoxTerm(searchQuery, textBox);

        // Limits the search to the dialog's current folder, taken from the base class parameters.
        Folder f = getParams().getFolder();
        // for a search folder use its underlying folder
        if (f instanceof SearchFolder)
        {
            // A search folder wraps a real folder; its path is the one that can be searched under.
            f = ((SearchFolder)f).getFolder();
        }

        if (f != null)
        {
            SearchQuery path = new SearchQuery();
            // No path restriction is added when the current folder is the root, so the whole tree
            // is searched.
            if (!f.getRoot().equals(f))
            {
                String searchPath = f.getPath();
                // Normalises the path to a leading and a trailing slash, e.g. "reports/sales"
                // becomes "/reports/sales/".
                if (!searchPath.startsWith("/"))
                {
                    searchPath = "/" + searchPath;
                }
                if (!searchPath.endsWith("/"))
                {
                    searchPath = searchPath + "/";
                }
                if (searchPath.length() > 0)
                {
                    path.addParam("PATH", searchPath);
                    searchQuery.addChild(path);
                }
            }
        }
    }

    /**
     * Adds one child with ELEMENTS set to the box's component name when the box is checked;
     * unchecked boxes add nothing.
     */
    private void addBoxTerm(SearchQuery searchQuery, JCheckBox box)
    {
        if (box.isSelected())
        {
            SearchQuery is = new SearchQuery();
            is.addParam("ELEMENTS", box.getName());
            searchQuery.addChild(is);
        }
    }

    /**
     * Builds the content of the dialog.
     */
    @Override
    protected void buildContent(JPanel mainPanel)
    {
        // Rows: title label 0, search text and text fields 1, date section 2, element section 3.
        JPanel mainContentPanel = new JPanel(new GridBagLayout());
        titleLabel = new JLabel();
        mainContentPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        // Panel for namebox and more
        JPanel searchFields = new JPanel(new GridBagLayout());
        buildSearchFields(searchFields);
        mainContentPanel.add(searchFields, gridConstraints(0, 1, 1, 1.0, 0));
        buildDateFields(mainContentPanel);
        buildElementFields(mainContentPanel);
        mainPanel.add(mainContentPanel, BorderLayout.CENTER);
    }

    /**
     * Shared GridBag constraints: top-left anchor, fill in both directions, no vertical weight, 5
     * px bottom gap and leftSide px on the left.
     */
    private GridBagConstraints gridConstraints(int gridx, int gridy, int gridwidth, double weightx, int leftSide)
    {
        return new GridBagConstraints(gridx, gridy, gridwidth, 1, weightx, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, leftSide, 5, 0), 0, 0);
    }

    private void buildSearchFields(JPanel searchFields)
    {
        searchForLabel = new JLabel(Messages.as("gui.label.searchfor"));
        searchFields.add(searchForLabel, gridConstraints(0, 0, 1, 0, 0));
        searchField = new JTextField();
        // Pressing Enter in the search field fires the base class submit action.
        searchField.addActionListener(getSubmitAction());
        searchFields.add(searchField, gridConstraints(1, 0, 1, 1.0, 5));
        searchFields.add(new Label());

        // Three-by-three grid holding the seven text-field boxes.
        JPanel searchIn = new JPanel(new GridLayout(3, 3, 5, 0));
        // Created collapsed; the string key is passed as given to ExpandableComponent.
        searchInSection = new ExpandableComponent("repositoryfilechooser_textsearch", false);
        JLabel titleSearchIn = new JLabel(Messages.as("gui.label.searchin"));
        titleSearchIn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Clicking the title label toggles the section through its own mouse handler.
        titleSearchIn.addMouseListener(searchInSection.getMouseHandler());
        searchInSection.addTitle(titleSearchIn);
        searchInSection.addContent(searchIn);
        // Repacks the dialog on press so the window grows or shrinks with the section.
        MouseAdapter packDialogMouseAdapter = new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                getDialog().pack();
            }
        };
        searchInSection.getTitle().addMouseListener(packDialogMouseAdapter);
        searchInSection.getExpandLabel().addMouseListener(packDialogMouseAdapter);

        searchFields.add(searchInSection, gridConstraints(1, 1, 1, 1.0, 5));
        authorBox = new JCheckBox(Messages.as("gui.label.author"));
        // All text fields start checked, so a plain search looks in every field unless the user
        // narrows it.
        authorBox.setSelected(true);
        searchIn.add(authorBox);
        commentsBox = new JCheckBox(Messages.as("gui.label.comment"));
        commentsBox.setSelected(true);
        searchIn.add(commentsBox);
        keywordsBox = new JCheckBox(Messages.as("gui.label.keywords"));
        keywordsBox.setSelected(true);
        searchIn.add(keywordsBox);
        nameBox = new JCheckBox(Messages.as("gui.label.filename"));
        nameBox.setSelected(true);
        searchIn.add(nameBox);
        subjectBox = new JCheckBox(Messages.as("gui.label.subject"));
        subjectBox.setSelected(true);
        searchIn.add(subjectBox);
        contentBox = new JCheckBox(Messages.as("gui.label.content"));
        contentBox.setSelected(true);
        searchIn.add(contentBox);
        titleBox = new JCheckBox(Messages.as("gui.label.title"));
        titleBox.setSelected(true);
        searchIn.add(titleBox);
    }

    private void buildDateFields(JPanel mainContentPanel)
    {
        // panel with section for date entries
        JPanel dateFields = new JPanel(new GridBagLayout());
        // Date section, also collapsed at first, built like the search-in section.
        dateSection = new ExpandableComponent("repositoryfilechooser_datesearch", false);
        String dateTitle = Messages.as("gui.label.date");
        InetTitleLine titel2 = new InetTitleLine(dateTitle);
        titel2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titel2.addMouseListener(dateSection.getMouseHandler());
        dateSection.addTitle(titel2);
        dateSection.addContent(dateFields);
        MouseAdapter packDialogMouseAdapter = new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                getDialog().pack();
            }
        };
        dateSection.getTitle().addMouseListener(packDialogMouseAdapter);
        // The title line's text label gets the repack listener too, so clicks on the text also
        // resize the dialog.
        titel2.getTextLabel().addMouseListener(packDialogMouseAdapter);
        dateSection.getExpandLabel().addMouseListener(packDialogMouseAdapter);
        mainContentPanel.add(dateSection, gridConstraints(0, 2, 1, 1.0, 0));
        fromLabel = new JLabel(Messages.as("gui.label.from"));
        toLabel = new JLabel(Messages.as("gui.label.to"));
        // From label and field, then to label and field, fill columns 0 to 3 of row 0; the to
        // label gets a 10 px left gap.
        dateFields.add(fromLabel, gridConstraints(0, 0, 1, 0, 0));
        fromDateField = new DateField();
        dateFields.add(fromDateField, gridConstraints(1, 0, 1, 1.0, 5));
        dateFields.add(toLabel, gridConstraints(2, 0, 1, 0, 10));
        toDateField = new DateField();
        dateFields.add(toDateField, gridConstraints(3, 0, 1, 1.0, 5));
        JPanel dateSearchCriterias = new JPanel(new GridLayout(1, 3, 5, 0));
        createdBox = new JCheckBox(Messages.as("gui.label.created"));
        // All three date kinds start checked, the state that fillForm restores when no range is
        // stored.
        createdBox.setSelected(true);
        dateSearchCriterias.add(createdBox);
        modifiedBox = new JCheckBox(Messages.as("gui.label.modified"));
        modifiedBox.setSelected(true);
        dateSearchCriterias.add(modifiedBox);
        lastSavedBox = new JCheckBox(Messages.as("gui.label.lastsaved"));
        lastSavedBox.setSelected(true);
        dateSearchCriterias.add(lastSavedBox);
        // The date kind boxes sit in row 1, spanning all four columns under the from/to fields.
        dateFields.add(dateSearchCriterias, gridConstraints(0, 1, 4, 1.0, 0));
    }

    private void buildElementFields(JPanel mainContentPanel)
    {
        // panel with section for element entries
        JPanel containedIF = new JPanel(new GridLayout(3, 4, 5, 0));
        elementsSection = new ExpandableComponent("repositoryfilechooser_elementsearch", false);
        String elementsTitle = Messages.as("gui.label.elements");
        InetTitleLine titel3 = new InetTitleLine(elementsTitle);
        titel3.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titel3.addMouseListener(elementsSection.getMouseHandler());
        elementsSection.addTitle(titel3);
        elementsSection.addContent(containedIF);
        MouseAdapter packDialogMouseAdapter = new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                getDialog().pack();
            }
        };
        elementsSection.getTitle().addMouseListener(packDialogMouseAdapter);
        titel3.getTextLabel().addMouseListener(packDialogMouseAdapter);
        elementsSection.getExpandLabel().addMouseListener(packDialogMouseAdapter);
        mainContentPanel.add(elementsSection, gridConstraints(0, 3, 1, 1.0, 0));
        blobFieldBox = new JCheckBox(Messages.as("gui.label.fields.dbpicture"));
        // This name is the ELEMENTS value in saved queries, so changing it stops fillForm from
        // matching queries built with the old name.
        blobFieldBox.setName("BlobField");
        // Element boxes start unchecked, so no element filter is added unless the user picks one.
        blobFieldBox.setSelected(false);
        containedIF.add(blobFieldBox);
        boxFieldBox = new JCheckBox(Messages.as("gui.label.fields.box"));
        boxFieldBox.setName("Box");
        boxFieldBox.setSelected(false);
        containedIF.add(boxFieldBox);
        crosstabBox = new JCheckBox(Messages.as("gui.label.fields.crosstab"));
        crosstabBox.setName("Crosstab");
        crosstabBox.setSelected(false);
        containedIF.add(crosstabBox);
        diagramBox = new JCheckBox(Messages.as("gui.label.fields.diagram"));
        diagramBox.setName("Diagram");
        diagramBox.setSelected(false);
        containedIF.add(diagramBox);
        javaBeanBox = new JCheckBox(Messages.as("gui.label.fields.javabean"));
        javaBeanBox.setName("JavaBean");
        javaBeanBox.setSelected(false);
        containedIF.add(javaBeanBox);
        lineBox = new JCheckBox(Messages.as("gui.label.fields.line"));
        lineBox.setName("Line");
        lineBox.setSelected(false);
        containedIF.add(lineBox);
        pictureBox = new JCheckBox(Messages.as("gui.label.fields.picture"));
        pictureBox.setName("Picture");
        pictureBox.setSelected(false);
        containedIF.add(pictureBox);
        subreportBox = new JCheckBox(Messages.as("gui.label.fields.subreport"));
        subreportBox.setName("Subreport");
        subreportBox.setSelected(false);
        containedIF.add(subreportBox);
        textBox = new JCheckBox(Messages.as("gui.label.fields.text"));
        textBox.setName("Text");
        textBox.setSelected(false);
        containedIF.add(textBox);
    }

}
