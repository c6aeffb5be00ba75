/*
 * Base Swing component for wizard pages. It keeps the page type and the owning WizardPanel, and
 * gives empty defaults for refreshView, setModel and getModel2, which subclasses override to
 * exchange data with the wizard. notifyPageChanged forwards change notices to the panel.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.WizardPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class BasePage extends JComponent {

    private WizardPanel client;

    private PageType pageType;

    private boolean notificationsEnabled = true;


    public BasePage(PageType pageType, WizardPanel client) {
        this.pageType = pageType;
        this.client = client;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public void refreshView(ModelElement model) {
        // default implementation is empty
    }

    public void setModel(ModelElement model) {
        // default implementation is empty
    }

    public ModelElement getModel2() {
        // no model by default
        return null;
    }

    public PageType getPageType() {
        return pageType;
    }

    public WizardPanel getClient() {
        return client;
    }

    @Override
    public Dimension getMinimumSize() {
        // A zero minimum lets surrounding layouts shrink the page as far as they need.
        return new Dimension(0, 0);
    }

    @Override
    public Dimension getPreferredSize() {
        // Keeps the width the layout computes but fixes the preferred height at 300 pixels.
        return new Dimension(super.getPreferredSize().width, 300);
    }

    public void notifyPageChanged() {
        // While setNotificationsEnabled(false) is in effect, changes are not reported to the
        // panel.
        if (notificationsEnabled) {
            client.notifyPages(pageType);
        }
    }

    protected void setNotificationsEnabled(boolean enable) {
        notificationsEnabled = enable;
    }
}
