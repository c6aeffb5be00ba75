package com.inet.report.filechooser.keywords;

import com.inet.report.filechooser.model.FileEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Add KeywordChips and correlated entries
 */
public class KeywordIndex {

	private List<KeywordChip> entries = new ArrayList<KeywordChip>();

	/**
	 * Builds one chip per distinct keyword, in sorted key order because the grouping is a TreeMap.
	 * Every chip also gets the total number of files.
	 */
	public KeywordIndex(List<FileEntry> list, boolean showAll ) {
		Map<String, List<FileEntry>> map = new TreeMap<String, List<FileEntry>>();

		map = groupByKeyword(list);
		Set<String> set = map.keySet();

		for (String key : set) {
			KeywordChip chip = new KeywordChip(key, map.get(key), list.size(), showAll);
			entries.add(chip);
		}

	}

	/**
	 * Get keywords for all documents in given list
	 * 
	 * @param list
	 * @return Map<String, List<FileEntry>>
	 */
	private Map<String, List<FileEntry>> groupByKeyword(List<FileEntry> list) {
		Map<String, List<FileEntry>> map = new TreeMap<String, List<FileEntry>>();

		for (FileEntry rptDoc : list) {

			List<String> keywords = rptDoc.getKeywords();
			if (keywords != null) {
				for (String keyword : keywords) {
					// Blank keywords are skipped, but keys are stored untrimmed, so "a" and " a"
					// become separate chips.
					if (keyword.trim().length() > 0) {
						// A file that lists the same keyword twice is added twice to that
						// keyword's list.
						if (!map.containsKey(keyword)) {
							List<FileEntry> rds = new ArrayList<FileEntry>();
							rds.add(rptDoc);
							map.put(keyword, rds);
						} else {
							List<FileEntry> rds = map.get(keyword);
							rds.add(rptDoc);
							map.put(keyword, rds);
						}
					}
				}
			}

		}
		return map;
	}
	/**
	 * If new add to entries. else replace old with new
	 * @param chip
	 * @return true if the chip was added, false if it replaced an existing one
	 */
	public boolean addOrReplace(KeywordChip chip) {
		// Chips are matched by their toString() text, with a linear scan.
		int position = findIndex(entries, chip.toString());
		if (position == -1) {
			entries.add(chip);
			return true;
		}else {
			entries.set(position, chip);
			return false;
		}
	}

	public List<KeywordChip> getEntries() {
		// Returns the live list, so changes by callers alter this index.
		return entries;
	}

	/**
	 * Get position of  searched keyword in list
	 * @param list
	 * @param key
	 * @return position. -1 if not found
	 */
	private int findIndex(List<KeywordChip> list, String key) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).toString().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a List of Keywords for every FileEntry in current index
	 * 
	 * @return keywordsByEntry
	 */
	public HashMap<FileEntry, List<String>> getKeywordsByItem() {
		HashMap<FileEntry, List<String>> keywordsByEntry = new HashMap<FileEntry, List<String>>();
		for (KeywordChip chip : entries) {
			// Every file of every chip becomes a key. A file whose chips are all marked for
			// removal maps to an empty list.
			if (!chip.isMarkedForRemoval()) {
				for (FileEntry entry : chip.getFiles()) {
					if (!keywordsByEntry.containsKey(entry)) {
						List<String> keywords = new ArrayList<String>();
						keywords.add(chip.toString());
						keywordsByEntry.put(entry, keywords);
					} else {
						List<String> keywords = keywordsByEntry.get(entry);
						keywords.add(chip.toString());
						keywordsByEntry.put(entry, keywords);
					}
				}
			} else {
				for (FileEntry entry : chip.getFiles()) {
					if (!keywordsByEntry.containsKey(entry)) {
						List<String> keywords = new ArrayList<String>();
						keywords.remove(chip.toString());
						keywordsByEntry.put(entry, keywords);
					} else {
						List<String> keywords = keywordsByEntry.get(entry);
						keywords.remove(chip.toString());
						keywordsByEntry.put(entry, keywords);
					}
				}
			}
		}
		return keywordsByEntry;
	}
}
