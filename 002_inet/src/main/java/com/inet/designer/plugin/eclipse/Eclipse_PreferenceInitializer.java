/*
 * Provides a preference page that embeds an AWT frame in an SWT composite and delegates contents,
 * initialization, cancel and OK to a helper. createContents must run before performOk, because
 * performOk disposes both the frame and the composite before the helper commits.
 */
package com.inet.designer.plugin.eclipse;

import java.awt.Frame;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class Eclipse_PreferenceInitializer extends PreferencePage implements IWorkbenchPreferencePage {

    private Helper_PreferenceInitializer helperPreferenceInitializer = new Helper_PreferenceInitializer();

    private Composite defComp = null;
    Frame awtFrame = null;
    
    protected Control createContents( Composite parent ) {
        defComp = new Composite(parent, SWT.EMBEDDED);
        awtFrame = SWT_AWT.new_Frame( defComp );

        helperPreferenceInitializer.createContents(awtFrame);
        return defComp;
    }

    /**
     * Initialize.
     */
    public void init( IWorkbench workbench ) {
        helperPreferenceInitializer.init();
    }

    public boolean performCancel( ) {
        return helperPreferenceInitializer.performCancel();
    }

    public boolean performOk( ) {
        awtFrame.dispose();
        defComp.dispose();
        return helperPreferenceInitializer.performOk();
    }
    
    /**
     * Apply commits through the helper without disposing anything, so the page stays open and
     * usable.
     */
    public void performApply( ) {
        helperPreferenceInitializer.performOk( );
    }
    
    public boolean okToLeave( ) {
        return true;
    }
}
