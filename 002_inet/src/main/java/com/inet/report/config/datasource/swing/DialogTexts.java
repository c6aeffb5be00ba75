/*
 * Supplies localized dialog texts, icons and message boxes from this package's DialogResources
 * bundle, with one cached instance per language. getText falls back to the key itself when the
 * bundle or the key is missing, then applies MessageFormat with the given arguments. showMessage
 * builds on getText, and showError logs the exception before showing an error dialog.
 */
package com.inet.report.config.datasource.swing;

import com.inet.report.BaseUtils;
import com.inet.swing.image.ImageUtils;
import com.inet.viewer.JErrorDialog;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class DialogTexts {

    /**
     * Keyed by language code only, so locales that share a language share one instance.
     */
    private static final Map<String, DialogTexts> instances = new HashMap<String, DialogTexts>();

    private final ResourceBundle bundle;

    private DialogTexts(Locale locale) {
        ResourceBundle b;
        try {
            b =
                    ResourceBundle.getBundle(getClass().getPackage().getName() + ".DialogResources", locale,
                                             getClass().getClassLoader());
        } catch (MissingResourceException e) {
            // A missing bundle leaves bundle null, and getText then uses each key as its own text.
            b = null;
            BaseUtils.printStackTrace(e);
        }
        bundle = b;
    }

    public static DialogTexts getInstance(Locale locale) {
        if (instances.get(locale.getLanguage()) == null) {
            instances.put(locale.getLanguage(), new DialogTexts(locale));
        }
        return instances.get(locale.getLanguage());
    }

    /**
     * Example: a pattern such as "Property {0} exists" with the argument "host" gives "Property
     * host exists". A pattern that MessageFormat rejects is returned unformatted.
     */
    public String getText(String name, Object... objects) {
        String s;
        try {
            s = bundle.getString(name);
        } catch (Throwable thr) {
            s = name;
        }
        try {
            s = MessageFormat.format(s, objects);
        } catch (Exception e) {
        }
        return s;
    }

    Icon getIcon(String name) {
        return ImageUtils.getImageIcon(name, getClass());
    }

    public void showMessage(Component parent, String name, Object... objects) {
        JOptionPane.showMessageDialog(parent, getText(name, objects), "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    public void showError(Component parent, Throwable e) {
        BaseUtils.printStackTrace(e);
        JErrorDialog.showError(parent, e);
    }

}
