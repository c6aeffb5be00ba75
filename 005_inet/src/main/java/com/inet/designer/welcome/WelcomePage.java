package com.inet.designer.welcome;

import com.inet.designer.Designer;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerUtils;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.welcome.TutorialIndex.TutorialEntry;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.report.Engine;
import com.inet.shared.utils.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the HTML of the welcome page from its template.
 */
public class WelcomePage {

    /**
     * Hashtable for the replaced Strings.
     */
    private static Hashtable<String, String> replacements = new Hashtable<String, String>();

    /**
     * Stores the content of the original HTML template.
     */
    private static String templateHtml;

    /**
     * Created on first use by getTutorials() and shared by every caller, since the field is
     * static.
     */
    private static TutorialRegistry tutorials;

    /**
     * Loads the Start-Page html.
     * 
     * @return the contents of the Welcome screen's .html file.
     */
    public static String getWelcomeHtml() {

        // The template is read only once. A failed load leaves the field null, so the next call
        // tries to read it again.
        if (templateHtml == null) {
            templateHtml = loadTemplate();
        }
        // The template is cached, but the replacements are rebuilt on every call. Recent files,
        // news and the update notice therefore reflect the current state. Returns null when the
        // template could not be read.
        if (templateHtml != null) {
            return applyReplacements(templateHtml);
        }
        return null;
    }

    /**
     * Returns the tutorial registry. If the tutorial registry is null, a new instance will be created.
     * @return the tutorial registry
     */
    public static TutorialRegistry getTutorials() {
        if (tutorials == null) {
            // The replacements table serves as the lock. The second null check inside it keeps two
            // threads from both building a registry, and building one scans a folder, a jar and
            // possibly an http index.
            synchronized (replacements) {
                if (tutorials == null) {
                    tutorials = new TutorialRegistry();
                }
            }
        }
        return tutorials;
    }

    /**
     * Loads the HTML Template
     * 
     * @return html start page.
     */
    private static String loadTemplate() {
        try {
            InputStream stream = WelcomePage.class.getResource("index.html").openStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[5000];
            int length;
            // A read failure partway through is only logged. The bytes read so far are still
            // returned as the template.
            try {
                while ((length = stream.read(data)) > 0) {
                    output.write(data, 0, length);
                }
            } catch (IOException e) {
                DesignerMessages.logError("Could not load Welcome screen template: " + e.getMessage());
            }
            // Decoded with the platform default charset.
            return new String(output.toByteArray());
        } catch (IOException e1) {
            DesignerMessages.logError("Could not load Welcome screen template: " + e1.getMessage());
            return null;
        }
    }

    /**
     * Applies the replacements to the HTML template. Fills HTML Template with
     * Values that are identified by the position variables ""$$xyz$$
     * 
     * @param replace
     *            the html template.
     * @return String the filled HTML template with values.
     */
    private static String applyReplacements(String replace) {
        // The table is cleared and refilled first, so a key that is not put this time is absent.
        // Such a placeholder, for example $$updateNoticeVisible$$ when no newer version exists,
        // stays in the output literally.
        buildReplacements();
        // Each key is a distinct $$name$$ token, so the table's iteration order does not matter as
        // long as no value contains another key's token.
        for (String key : replacements.keySet()) {
            replace = replace.replace(key, replacements.get(key));
        }
        return replace;
    }

    /**
     * Helper that clears the replacement Hashtable and fills it upfront.
     */
    private static void buildReplacements() {
        // Clears the Hashtable
        replacements.clear();

        // Gets the WelcomeXmlIndex
        TutorialIndex data = WelcomeXmlLoader.getWelcomeData();

        // Stores all necessary replacement-values to replacements
        // (Hashtable)
        // $$xyz$$ in the template.
        putQuickstart();
        // Each section method handles a null index by leaving its data-driven list empty. Recent
        // files are still listed.
        putRecentDocuments(data);
        putTutorials(data);
        putGuides(data);
        putNews(data);
        putUpdateNotice(WelcomeXmlLoader.getCurrentVersion());
    }

    /**
     * Update Message
     * 
     * Puts the update notice into the Welcome Template. The given version is
     * compared with the version of the running engine.
     * 
     * If there actually is a newer version, the version notice will be made
     * available on the welcome screen.
     * 
     * @param remoteVersionString
     *            The newest version that is available.
     */
    private static void putUpdateNotice(String remoteVersionString) {
        // A null version becomes "" and is still parsed below. The notice texts are always filled;
        // only the visibility marker depends on the comparison.
        if (remoteVersionString == null) {
            remoteVersionString = "";
        }
        replacements.put("$$updateNoticeDownloadLinkText$$", LanguageMessages.getMessage("Welcome.UpdateDownloadLink"));
        replacements.put("$$updateNoticeText$$", LanguageMessages.getMessage("Welcome.UpdateVersionAvailable"));
        replacements.put("$$updateNoticeVersion$$", StringFunctions.encodeXML(remoteVersionString));

        // Only a strictly higher remote version sets the marker. An equal or lower version leaves
        // the token unreplaced.
        if ((new Version(remoteVersionString)).isHigherThan(new Version(Engine.getVersion()))) {
            replacements.put("$$updateNoticeVisible$$", "visible");
        }
    }

    /**
     * Quickstart
     * 
     * Puts the "Quickstart"-Section into the Welcome Template. This is a small
     * section on the welcome screen. It contains some crucial links for the
     * start.
     */
    private static void putQuickstart() {
        replacements.put("$$quickstart$$", LanguageMessages.getMessage("Welcome.Quickstart"));

        LinkListBuilder quickStartlist = new LinkListBuilder();
        quickStartlist.add(LanguageMessages.getMessage("Welcome.NewEmptyDocument"), "designer://openEmptyDocument", "@notooltip",
                "../image/new_16.gif");
        quickStartlist.add(LanguageMessages.getMessage("Welcome.NewDocumentfromTemplate"), "designer://openReportWizard", "@notooltip",
                "../image/new_16.gif");
        quickStartlist.add(LanguageMessages.getMessage("Welcome.OpenExistingReportFile"), "designer://openReportChooser", "@notooltip",
                "../image/folder_open_16.png");
        quickStartlist.add(LanguageMessages.getMessage("Welcome.OpenDesignerDocumentation"), "designer://designerHelp", "@notooltip",
                "../image/help_16.png");

        replacements.put("$$quickstart_list$$", quickStartlist.build());
    }

    /**
     * Recent Reports
     * 
     * Puts the "Recent Documents"-Section into the Welcome Template. A
     * full-size text-panel with a header and links to the recently opened
     * files.
     *
     * Free slots of the last 5 files are filled with report samples.
     *
     * @param data
     *            Information about Samples is needed in "Recent Files"
     */
    private static void putRecentDocuments(TutorialIndex data) {
        replacements.put("$$recent_documents$$", LanguageMessages.getMessage("Welcome.RecentDocuments"));

        LinkListBuilder recentReports = new LinkListBuilder();

        // shows the last 5 files the user has opened
        int limit = 5;

        // The list is walked from its end backwards. With 8 entries the limit of 5 shows positions
        // 7 down to 3; with 3 entries it shows positions 2 down to 0.
        ArrayList<String> recentDocuments = DesignerUtils.getLastOpened();
        int displayCount = Math.min(recentDocuments.size(), limit);

        for (int pos = recentDocuments.size() - 1; pos >= recentDocuments.size() - displayCount; pos--) {
            String path = (String) recentDocuments.get(pos);
            // The link target uses the normalized URI. The visible text and the tooltip are
            // encoded separately from the raw path.
            String escapedPath = StringFunctions.encodeXML(com.inet.designer.util.UrlUtils.toNormalizedUri(path));
            recentReports.add(StringFunctions.encodeXML(shortenPath(path)), "designer://openFile?" + escapedPath,
                    StringFunctions.encodeXML(path), "../image/" + DesignerUtils.getReportIconName(path));
        }

        // open remaining samples if there are not enough historical reports -
        // if possible take them from the local samples folder
        int emptySlots = limit - displayCount;

        // list of built in tutorials
        ArrayList<TutorialIndex.TutorialEntry> samples = null;

        // direct locations of sample files
        URL featureSamplesfolder = null;
        File featureSamplesDir = null;
        URL applicationSamplesfolder = null;
        File applicationSamplesDir = null;
        boolean useFeatures = false;
        boolean useApps = false;

        // Resolved next to the jar or folder holding the Designer class. Only file: URLs are
        // turned into directories, so a jar loaded over http yields none.
        featureSamplesfolder = resourceUrl(".." + File.separator + "samplereports" + File.separator + "feature");
        if ((featureSamplesfolder != null) && ("file".equalsIgnoreCase(featureSamplesfolder.getProtocol()))) {
            featureSamplesDir = IOFunctions.getFile(featureSamplesfolder);
        }
        applicationSamplesfolder = resourceUrl(".." + File.separator + "samplereports" + File.separator + "application");
        if ((applicationSamplesfolder != null) && ("file".equalsIgnoreCase(applicationSamplesfolder.getProtocol()))) {
            applicationSamplesDir = IOFunctions.getFile(applicationSamplesfolder);
        }

        // ensure not null
        if (data != null) {
            // Samples fill only the slots the recent files left. For example, 2 recent files leave
            // 3 slots, so at most the first 3 samples are tried.
            samples = data.getSamples();
            useFeatures = (featureSamplesDir != null) && featureSamplesDir.isDirectory() && featureSamplesDir.exists();
            useApps = (applicationSamplesDir != null) && applicationSamplesDir.isDirectory() && applicationSamplesDir.exists();

            if ((samples != null) && (samples.size() > 0)) {
                // A sample whose file is missing from the chosen folder is skipped, and the next
                // sample does not take its slot. The list can therefore end up shorter than 5.
                int sampleCount = Math.min(emptySlots, samples.size());
                for (int i = 0; i < sampleCount; i++) {
                    // The feature folder always wins when it exists. The application folder is
                    // used only without it, and the entry's web URL only when neither is a
                    // directory.
                    if ((featureSamplesDir != null) && (useFeatures)) {
                        // use direct access to file - ensure existence
                        File sampleFile = new File(featureSamplesDir.getAbsolutePath() + File.separator
                                + samples.get(i).getPath());
                        if (sampleFile.exists()) {
                            recentReports.add(encodeText(samples.get(i).getTitle()), encodeText("designer://openFile?" + sampleFile.toURI()),
                                    encodeText(sampleFile.getAbsolutePath()), "../image/cc_doc_16.png");
                        }
                    } else if ((applicationSamplesDir != null) && (useApps)) {
                        // use direct access to file - ensure existence
                        File sampleFile = new File(applicationSamplesDir.getAbsolutePath() + File.separator
                                + samples.get(i).getPath());
                        if (sampleFile.exists()) {
                            recentReports.add(encodeText(samples.get(i).getTitle()), encodeText("designer://openFile?" + sampleFile.toURI()),
                                    encodeText(sampleFile.getAbsolutePath()), "../image/cc_doc_16.png");
                        }
                    } else {
                        DesignerLog.debug("welcomepage: report sample: neither features nor applications found!");
                        recentReports.add(encodeText(samples.get(i).getTitle()), encodeText(samples.get(i).getUrl()),
                                encodeText(samples.get(i).getUrl()), "../image/globe_16.png");
                    }
                }
            }
        }

        // "Open All Samples"-Button makes a link to either the samples-folder
        // if it can be found or the Website if not.
        String openAllTrId = "Welcome.OpenAllSamplesWebsite";
        // These defaults stand unless the feature folder exists. The application folder never
        // becomes the target of this link.
        String openAllText = "https://www.vendor.example/products/samples";
        String openAllImg = "../image/globe_16.png";
        String openAllTooltip = "https://www.vendor.example/products/samples";

        // local sample folder is only available if the feature samples were found
        if (useFeatures && featureSamplesDir != null) {
            openAllText = "designer://openReportChooser?" + featureSamplesDir.getAbsolutePath();
            openAllTrId = "Welcome.OpenAllSamples";
            openAllTooltip = featureSamplesDir.getAbsolutePath();
            openAllImg = "../image/folder_open_16.png";
        }
        // Each key must match its token in index.html character for character.
        replacements.put("$$recend_files_list$$", recentReports.build());

        LinkListBuilder openAll = new LinkListBuilder("openAll");
        openAll.add(LanguageMessages.getMessage(openAllTrId), openAllText, openAllTooltip, openAllImg);

        replacements.put("$$recend_all$$", openAll.build());
    }

    /**
     * Tutorials
     * 
     * Puts the "Tutorials"-Section into the Welcome Template. A list of links
     * to the known tutorials.
     * 
     * @param data
     *            Information about local and remote Tutorials is needed
     *            in "Tutorials"
     */
    private static void putTutorials(TutorialIndex data) {
        LinkListBuilder tutorialsList = new LinkListBuilder();
        replacements.put("$$tutorials$$", LanguageMessages.getMessage("Welcome.Tutorials"));
        if (data != null) {
            ArrayList<TutorialEntry> tutorials = data.getTutorialEntries();
            tutorialsList = new LinkListBuilder();
            for (int i = 0; i < tutorials.size(); i++) {
                // The registry matches by archive file name only, so an entry available locally
                // links to the local copy. The tooltip shows the URL for http tutorials and the
                // index path for local ones.
                TutorialRef tref = getTutorials().findTutorial(tutorials.get(i).getPath());
                if (tref != null) {
                    if (tref.getKind() == TutorialRef.TutorialKind.http) {
                        tutorialsList.add(encodeText(tutorials.get(i).getTitle()), encodeText("designer://startTutorial?" + tref.getUrl().toString()),
                                encodeText(tref.getUrl().toString()), "../image/tutorials_16.png");
                    } else {
                        tutorialsList.add(encodeText(tutorials.get(i).getTitle()), encodeText("designer://startTutorial?" + tref.getUrl().toString()),
                                encodeText(tutorials.get(i).getPath()), "../image/tutorials_16.png");
                    }
                } else {
                    // An unknown entry is registered under its own URL so later lookups of the
                    // same name can find it. A malformed URL is skipped, but the link is still
                    // added.
                    try {
                        getTutorials().addTutorial(new URL(tutorials.get(i).getUrl()));
                    } catch (MalformedURLException e) {
                        // ignore it
                    }
                    tutorialsList.add(encodeText(tutorials.get(i).getTitle()), encodeText("designer://startTutorial?" + tutorials.get(i).getUrl()),
                            encodeText(tutorials.get(i).getUrl()), "../image/globe_16.png");
                    DesignerLog.debug("Welcome: tutorial: " + tutorials.get(i).getPath() + " not found!");
                }
            }
        }
        replacements.put("$$tutorials_list$$", tutorialsList.build());

        LinkListBuilder tutorialsAll = new LinkListBuilder("openAll");
        tutorialsAll.add(LanguageMessages.getMessage("Welcome.OpenAllTutorials"), "designer://startTutorial", "@notooltip",
                "../image/folder_open_16.png");

        replacements.put("$$tutorials_all$$", tutorialsAll.build());
    }

    /**
     * Guides
     * 
     * Puts the "Guides"-Section into the Welcome Template.
     * 
     * @param data
     *            Information about local and remote Guides is needed in
     *            "Guides"
     */
    private static void putGuides(TutorialIndex data) {
        LinkListBuilder guidesList = new LinkListBuilder();
        replacements.put("$$guides$$", LanguageMessages.getMessage("Welcome.Guides"));

        if (data != null) {
            ArrayList<TutorialEntry> guides = data.getGuides();
            for (TutorialEntry guide : guides) {
                guidesList.add(encodeText(guide.getTitle()), encodeText(guide.getUrl()), "@notooltip", "../image/help_16.png");
            }
        }

        replacements.put("$$guides_list$$", guidesList.build());
        // The guides section has no "open all" link. The token is set to "" so it does not appear
        // literally.
        replacements.put("$$guides_all$$", "");
    }

    /**
     * News
     * 
     * Puts the "News"-Section into the Welcome Template.
     * 
     * @param data
     *            Information about local and remote News is needed in
     *            "News"
     */
    private static void putNews(TutorialIndex data) {
        LinkListBuilder news = new LinkListBuilder();
        replacements.put("$$news$$", LanguageMessages.getMessage("Welcome.News"));

        if (data != null) {
            ArrayList<TutorialEntry> newsEntries = data.getNews();
            for (int i = 0; i < newsEntries.size(); i++) {
                news.add(encodeText(newsEntries.get(i).getTitle()), encodeText(newsEntries.get(i).getUrl()),
                        encodeText(newsEntries.get(i).getUrl()), "../image/news_16.png");
            }
        }
        replacements.put("$$news_list$$", news.build());

        LinkListBuilder newsAll = new LinkListBuilder("openAll");
        newsAll.add(LanguageMessages.getMessage("Welcome.OpenAllNews"), "https://www.vendor.example/support/news",
                "https://www.vendor.example/support/news", "../image/globe_16.png");

        replacements.put("$$news_all$$", newsAll.build());
    }

    /**
     * Encodes a text value for use in the HTML of the welcome page.
     * 
     * @param text
     *            the text, can be null
     * @return the encoded text or null
     */
    private static String encodeText(String text) {
        // Index entries may lack a title or URL. A null is passed on as null rather than being
        // encoded.
        return text == null ? null : StringFunctions.encodeXML(text);
    }

    /**
     * Returns an url for the relative path to the current jar or folder of the
     * location of the Designer Main class.
     * 
     * @param relPath
     *            the relative path to add.
     * @return the URL
     */
    static URL resourceUrl(String relPath) {
        Class<?> base = Designer.class;
        // For a jar the class URL has the form jar:...!/..., so the jar file URL is taken and
        // relPath is resolved next to the jar. For example, a jar in /app/lib with
        // "../samplereports/feature" gives /app/samplereports/feature.
        URL url = base.getResource(base.getSimpleName() + ".class");
        URLConnection connection = null;
        try {
            connection = url.openConnection();
        } catch (IOException e) {
            // If no connection can be opened, the class URL is returned without relPath applied.
            return url;
        }
        if (connection instanceof JarURLConnection) {
            url = ((JarURLConnection)connection).getJarFileURL();
        }
        if (relPath != null && !relPath.equals("")) {
            try {
                url = new URL(url, relPath);
            } catch (MalformedURLException e) {
                // keep the base url
                return url;
            }
        }
        return url;
    }

    /**
     * Shortens a path for display. URLs are shortened to the file name and
     * the repository path.
     * 
     * @param fullPath
     *            input path (absolute)
     * @return the short path.
     */
    private static String shortenPath(String fullPath) {

        // Repository URLs are shown as name and repository path instead.
        if (fullPath.matches("^https?://.*")) {
            return repositoryName(fullPath);
        }

        // the full path is shown as tooltip, so the displayed text can be short
        final int maxJavaFxFilepathLength = 30;
        final int maxPathSectionLength = 10;

        String sampleName = fullPath;

        // Only the platform separator is searched. A path using the other separator counts as
        // having none.
        int fExt = fullPath.lastIndexOf(File.separator);

        // no separator or the separator is the last character
        if ((fExt == -1) || (fullPath.length() <= (fExt + 1))) {

            if (fullPath.length() > maxJavaFxFilepathLength) {
                // Without a separator this is always true for names over 30 characters. A
                // 50-character name becomes its first 10 characters, "..." and its last 17: 30
                // characters in all.
                if (maxJavaFxFilepathLength < (maxPathSectionLength + 3 + (fullPath.length() - fExt))) {
                    fExt = fullPath.length() - (maxJavaFxFilepathLength - 3 - maxPathSectionLength);
                }
                sampleName = fullPath.substring(0, maxPathSectionLength) + "..." + fullPath.substring(fExt);
            }

        } else { // file name with a parent path
            String fName = fullPath.substring(fExt + 1);

            String path = fullPath.substring(0, fExt);

            // A parent path over 40 characters keeps 16 characters at each end. A 60-character
            // path becomes 16 + 3 + 16 = 35 characters.
            if (path.length() > 40) {
                path = path.substring(0, 16) + "..." + path.substring(path.length() - 16, path.length());
            }

            // A file name over 40 characters is cut to 32 characters plus "...".
            if (fName.length() > 40) {
                fName = fName.substring(0, 32) + "...";
            }

            // The full path is shown as the tooltip, so this shorter form is only the link text.
            return fName + "  (" + path + ")";

        }

        return sampleName;
    }

    /**
     * Splits a full url into filename and the path after "repository/".
     * Example https://.../repository/reports/Sakila1.0/Overview will be
     * "Overview (reports/Sakila1.0)".
     * 
     * @param fullPath
     *            the given path
     * @return the name of repository
     */
    private static String repositoryName(String fullPath) {
        // This is the text after the last slash; a URL ending in "/" yields an empty name.
        String fName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        String splitWith = "repository/";
        // The path is taken after the first occurrence of "repository/". If no further slash
        // follows, only the name is returned, so ".../repository/Overview" gives "Overview".
        if (fullPath.indexOf(splitWith) != -1) {
            String path = fullPath.substring(fullPath.indexOf(splitWith) + splitWith.length());
            if (path.lastIndexOf("/") != -1) {
                path = path.substring(0, path.lastIndexOf("/"));
                return fName + " (" + path + ")";
            }
        }
        return fName;
    }

}
