/*
 * Search dialog built on the name dialog, with one "search for" row that takes a free-text
 * expression. getInput turns that text into a tree of search criteria and stores it in the shared
 * search model. The dialog is built hidden, filled from the model's existing criteria, packed, and
 * not shown by this class.
 */
package com.inet.report.filechooser.manage;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchCriteria;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SearchDialog extends NameDialog {

	private JLabel messageLabel;
	private JTextField searchField;
	private JLabel searchLabel;
	private SearchModel query;

	/**
	 * @param parent
	 *            {@link Component}
	 * @param validator
	 *            {@link InputValidator}
	 * @param selection
	 *            {@link FileSelection}
	 */
	public SearchDialog(String title, String message, Component parent, InputValidator validator,
			FileSelection selection, SearchModel query) {
		// Passes visible false so the label and field created in buildContent can be filled before
		// the dialog appears, and turns auto-completion off.
		super(title, message, null, parent, validator, false, false, selection);
		messageLabel.setText(message);
		messageLabel.setPreferredSize(new Dimension(500, 20));
		this.query = query;
		// A search already held by the model is restored as the field text.
		if (query.getCriteria() != null) {
			loadSearch(query.getCriteria());
		}
		searchField.requestFocus();
		getDialog().pack();
	}

	private void loadSearch(SearchCriteria criteria) {
		flatten(criteria);
		searchField.setText(criteria.getExpression());
	}

	/**
	 * Collects the criteria depth first, parent before children: a root with children A and B,
	 * where A has child C, gives root, A, C, B.
	 */
	private List<SearchCriteria> flatten(SearchCriteria root) {
		List<SearchCriteria> list = new ArrayList<>();
		if (root != null) {
			list.add(root);
			for (SearchCriteria entry : root.getChildren()) {
				list.addAll(flatten(entry));
			}
		}
		return list;
	}

	@Override
	protected Object getInput() {
		String text = searchField.getText().trim();
		SearchCriteria root = new SearchCriteria();
		root.setExpression(text);
		// Splits at whitespace, the no-break space and many punctuation marks, so "foo.bar baz"
		// gives foo, bar, baz. The root keeps the whole expression and gets three children, while
		// a single word leaves the root without children.
		String[] titles = text.split("[:\n\r\t\u00a0 \\.!?_<>\u00a7$%&,#'\u00b4`\\^|+*~\"/\\\\()\\[\\]={};@-]");
		if (titles.length > 1) {
			for (String title : titles) {
				SearchCriteria child = new SearchCriteria();
				setSearchPath(title, child);
				root.addChild(child);
			}
		} else {
			// Text made only of separators splits into no parts, and in that case the whole text
			// is used.
			setSearchPath(titles.length > 0 ? titles[0] : text, root);
		}
		// The model keeps the latest criteria, which the constructor reloads the next time the
		// dialog opens.
		query.setCriteria(root);
		return root;
	}

	private void setSearchPath(String search, SearchCriteria criteria) {
		FolderEntry node = getSelection().getNode();
		// A search-result node is replaced by its parent entry before the root-folder check.
		if (node instanceof SearchResult2) {
			node = ((SearchResult2) node).getParent2();
		}
		if (node != null && !node.getRootFolder().equals(node)) {
			String title = node.getTitle();
			if (!title.startsWith("/")) {
				title = "/" + title;
			}
			if (!title.endsWith("/")) {
				title += "/";
			}
		}
	}

	@Override
	protected void buildContent(JPanel contentPanel) {
		JPanel contentPane = new JPanel(new GridBagLayout());
		messageLabel = new JLabel();
		contentPane.add(messageLabel,
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 10, 0), 0, 0));

		JPanel classPanel = new JPanel(new GridBagLayout());
		buildSearchRow(classPanel);
		contentPane.add(classPanel, createConstraints(0, 1, 1, 1, 0));
		contentPanel.add(contentPane, BorderLayout.CENTER);
	}

	private GridBagConstraints createConstraints(int x, int y, int w, double weightx, int left) {
		// Fills both directions with no vertical weight, a 5-pixel gap below, and a left inset
		// chosen by the caller.
		GridBagConstraints c = new GridBagConstraints(x, y, w, 1, weightx, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, left, 5, 0), 0, 0);
		return c;
	}

	private void buildSearchRow(JPanel content) {
		searchLabel = new JLabel(Messages.get("gui.label.searchfor"));
		content.add(searchLabel, createConstraints(0, 0, 1, 0, 0));
		searchField = new JTextField();
		searchField.addActionListener(getOkAction());
		content.add(searchField, createConstraints(1, 0, 1, 1, 5));
		content.add(new Label());
	}
}
