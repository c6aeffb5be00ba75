package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.inet.designer.i18n.Messages;

/**
 * The designer starts through its main class and shows its window with the menus, the browsers and the desktop.
 */
public class StartupTest
{
    @Test
    void mainShowsTheDesignerWindow() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        assertSame( frame, DesignerFrame.instance );
        RunningDesigner.onEdt( () -> {
            assertEquals( Messages.getMsg( "inet_Designer" ), frame.getTitle() );
            JMenuBar menus = frame.getJMenuBar();
            assertTrue( menus.getMenuCount() > 3, "menus: " + menus.getMenuCount() );
            assertTrue( frame.getDesktopPane().isShowing() );
            return null;
        } );
    }
}
