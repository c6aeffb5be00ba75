/*
 * Opens or creates reports from the Designer's startup arguments. The constructor logs the
 * arguments with cookie values masked and keeps the caller's list. If a "Cookie=" argument is
 * present and the jnlp.codebase system property is set, it passes both to handleJnlpRequest. That
 * method installs the cookie, registers the server as the active repository and can append an
 * encoded open request to the same list. run() then walks the list, so anything appended after run
 * has read its size is not processed.
 */
package com.inet.designer;

import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.EncodingFunctions;
import com.inet.logging.LogManager;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.repository.ssl.SslTrustHolder;
import com.inet.viewer.client.InetCookieHandler;

import java.io.File;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.swing.JOptionPane;

/**
 * Processor for arguments give to the Designer.
 * 
 */
public class ArgumentProcessor implements Runnable {

    /**
     * Replaced in the constructor by the caller's own list, so entries added by handleJnlpRequest
     * go into that list.
     */
    private List<String> arguments = new ArrayList<String>();

    /**
     * Analyzes the given arguments for handling initial JNLP parameters
     */
    public ArgumentProcessor(List<String> args) {
        // Masking works on an array copy, so the list that run() reads keeps the real cookie
        // value.
        String[] logged = args.toArray(new String[args.size()]);
        for (int k = 0; k < logged.length; k++) {
            // do not write the cookie value into the log
            if (logged[k] != null && logged[k].startsWith("Cookie=")) {
                logged[k] = "Cookie=***";
            }
        }
        LogManager.getApplicationLogger().debug("Setting command line arguments: " + String.join("; ", logged));
        // Save the original arguments for later.
        arguments = args;
        // Only the first "Cookie=" argument is considered; the break below ends the loop even when
        // no codebase property is set.
        for (String varg : arguments) {
            if (varg.startsWith("Cookie=")) {
                String codebase = System.getProperty("jnlp.codebase");
                if (codebase != null && codebase.length() > 0) {
                    try {
                        LogManager.getApplicationLogger().debug("Handling Codebase from System Property.");
                        // substring(7) drops the seven-character "Cookie=" prefix; param is null,
                        // so no report is added from here.
                        handleJnlpRequest(codebase, varg.substring(7), null);
                    } catch (Throwable e) {
                        // Failures are only logged, so construction still completes and run() can
                        // process the other arguments.
                        DesignerLog.logError(e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the various parameters that are usualy transferred with the JNLP protocol parameters, as if they where already transmitted as command line arguments.
     * @param codebase       Server address
     * @param cookie         Cookie as string
     * @param param          Optional report to open
     */
    public ArgumentProcessor handleJnlpRequest(@Nonnull String codebase, @Nonnull String cookie, @Nullable String param) throws MalformedURLException, URISyntaxException {
        LogManager.getApplicationLogger().debug("Handling JNLP Command Line Request. Codebase: " + codebase);
        // The URL of JNLP is the URL of the WebApp parent + 1 sub folder (jnlp)
        if (codebase.endsWith("/")) {
            codebase = codebase.substring(0, codebase.length() - 1);
        }
        // "/jnlp/designer" at index 0 does not match and falls through to the plain "/jnlp"
        // replacement; replace() rewrites every occurrence.
        if (codebase.indexOf("/jnlp/designer") > 0) {
            codebase = codebase.replace("/jnlp/designer", "/drive");
        } else {
            codebase = codebase.replace("/jnlp", "/drive");
        }
        // A malformed codebase throws URISyntaxException to the caller before any cookie or
        // repository state changes.
        URI u = new URI(codebase);

        // Set the cookie for the codebase manually
        LogManager.getApplicationLogger().debug("Settings Cookie for codebase '" + codebase + "'");
        InetCookieHandler.setInitialCookie(u, cookie);
        // The cookie is stored for the URI first, then a new InetCookieHandler is installed as the
        // JVM-wide default handler.
        CookieHandler.setDefault(new InetCookieHandler());

        // Register the codebase as known remote server.
        RemoteConnections.setActiveRepository(RemoteConnections.createRepositoryFromUrl(u.toURL()));

        // Add the report to the argument list, so it is handled.
        if (param != null && !arguments.contains("--openUTF8encoded")) {
            // The contains check keeps repeated calls from appending a second open request.
            LogManager.getApplicationLogger().debug("Adding Report to arguments (with utf8encoded flag): " + param);
            arguments.add("--openUTF8encoded");
            // The flag and its value form a pair that run() reads as a URL-encoded --open.
            arguments.add(param);
        }
        // Returning this allows chaining, e.g. creating the processor and handling a request
        // before starting it.
        return this;
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public void run() {
        // The size is read once, so the loop only covers entries present when run starts.
        int len = arguments.size();
        for (int i = 0; i < len; i++) {
            String arg = arguments.get(i);
            boolean encoded = false;
            if ("--openUTF8encoded".equalsIgnoreCase(arg)) {
                encoded = true;
                // The encoded form is rewritten to --open, so both options share one branch and
                // differ only in decoding.
                arg = "--open";
            }
            if ("--open".equalsIgnoreCase(arg)) {
                String fileName = "";
                if (i + 1 < len) {
                    // ++i consumes the value so the loop does not treat it as its own argument; a
                    // trailing --open leaves fileName empty and opens nothing.
                    fileName = arguments.get(++i).trim();
                    if (encoded){
                        fileName = EncodingFunctions.decodeUrlParameter(fileName);
                    }
                }
                if (fileName.length() > 0) {
                    // A URL should normally contain some kind of protocol followed by a colon ':'
                    boolean maybeURL = (fileName.indexOf(':') > 1);
                    if (maybeURL) {
                        try {
                            URL url = new URL(fileName);
                            LogManager.getApplicationLogger().debug("Opening report URL from --open: " + url.toString());
                            if ("file".equals(url.getProtocol())) {
                                DesignerApp.openUrl(url);
                            } else {
                                // For non-file URLs the SSL acceptor is given the root window as
                                // parent; the finally block clears it again on every path.
                                SslTrustHolder.getAcceptor().setParent(DesignerApp.getRootWindow());
                                DesignerApp.openUrl(url);
                            }
                        } catch (Throwable ex) {
                            DesignerLog.logError(ex);
                            // Errors are logged and reported, and the loop continues with the next
                            // argument.
                            DesignerMessages.logException(null, ex);
                        } finally {
                            SslTrustHolder.getAcceptor().setParent(null);
                        }
                    } else {
                    	LogManager.getApplicationLogger().debug("Opening report File from --open: " + fileName);
                        // The report is opened in the background against the shared frame
                        // instance.
                        DesignerApp.openReportInBackground(DesignerFrame.instance, new File(fileName));
                    }
                }
            } else if (arg.startsWith("Cookie=") || (arg.startsWith("designer") && arg.contains("://"))) {
                // Cookie and designer URLs are not handled here
                continue;
            } else if ("--new".equalsIgnoreCase(arg)) {
                String fileName = "";
                if (i + 1 < len) {
                    // As with --open, the value is consumed; a missing value creates nothing.
                    fileName = arguments.get(++i).trim();
                }
                if (fileName.length() > 0) {
                    try {
                        Engine newReport = DesignerApp.createEmptyEngine();
                        EmbeddedUtils.setDefaultPageLayout(newReport);
                        File newReportFile = new File(fileName);
                        // For an existing file the user chooses open, overwrite or cancel; only
                        // overwrite replaces the file with the new empty report.
                        if (newReportFile.exists()) {
                            Object[] options = {Messages.getMsg("Designer.Open"), Messages.getMsg("Designer.Overwrite"), Messages.getMsg("Cancel")};
                            int n = JOptionPane.showOptionDialog(DesignerFrame.instance.getComponent(0), Messages.getMsg("Designer.FileAlreadyExists"),
                                Messages.getMsg("Designer.OptionTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            // 0 = open, 1 = overwrite, otherwise the operation was cancelled
                            if (n == 0) {
                                DesignerApp.openReportInBackground(DesignerFrame.instance, newReportFile);
                            } else if (n == 1) {
                                RDC.saveEngine(newReportFile, newReport);
                                DesignerApp.openReportInBackground(DesignerFrame.instance, newReportFile);
                            }
                        } else {
                            // A new file is written with the default page layout before it is
                            // opened, so the editor loads it from disk.
                            RDC.saveEngine(newReportFile, newReport);
                            LogManager.getApplicationLogger().debug("Creating new Report: " + newReportFile.getAbsolutePath());
                            DesignerApp.openReportInBackground(DesignerFrame.instance, newReportFile);
                        }
                    } catch (Exception e) {
                        DesignerMessages.logException(null, e);
                    }
                }
            } else if (arg.equalsIgnoreCase("--ccproperties")) {
                // skip the value of this option
                i++;
            } else if (arg.startsWith("-D")) {
                // Handle -Dproperty="" arguments. (ignore)
                continue;
            } else if (arg.trim().length() > 0) {
                // Any other non-blank argument is tried as a path; if no file exists, it is
                // reported as an ignored option.
                String fileName = arg.trim();
                LogManager.getApplicationLogger().debug("Handling Report argument as file: " + fileName);
                File file = new File(fileName);
                if (file.exists()) {
                    DesignerApp.openReportInBackground(DesignerFrame.instance, file);
                } else {
                    LogManager.getApplicationLogger().debug("It does not look like a file.");
                    DesignerMessages.logInfo(Messages.getMsg("Designer.Unknown_option_ignored", arg));
                }
            }
        }
    }

}
