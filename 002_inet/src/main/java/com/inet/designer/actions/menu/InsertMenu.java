/*
 * Defines the actions of the report designer's Insert menu and the helpers behind them. Most
 * element actions only select an InsertItemKind as the active tool. Group, summary and section
 * open a dialog, while picture, document and the two watermark entries let the user pick a file.
 * updateItemStates recomputes each action's enabled flag from four things: whether a report editor
 * is active, whether database fields exist, whether the selected engine is a sub-report, and which
 * element types the data model allows. menuSelected calls updateItemStates every time the menu
 * opens. insertWatermark adds the chosen image directly to the first band of a header or footer
 * list, centered and shrunk to the section width.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.InsertItem;
import com.inet.designer.InsertItemKind;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.editor.BandList;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.SectionLayout;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.Picture;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * The actions are static fields, so enabling or disabling one in updateItemStates affects every
 * place that holds that same Action object.
 */
public class InsertMenu extends DesignerAction
{
    /**
     * Localized titles; PDF_TITLE and WATERMARK_TITLE name the two submenus, and each of the
     * others is passed twice to its NamedAction.
     */
    public static final String TEXT_TITLE = Messages.getMessage("TextObject");

    public static final String WATERMARK_TITLE = Messages.getMessage("InsertActions.watermark_");

    public static final String WATERMARK_EVERY_PAGE_TITLE = Messages.getMessage("InsertActions.watermarkeveryPager");

    public static final String WATERMARK_ONCE_TITLE = Messages.getMessage("InsertActions.watermarkonce");

    public static final String GROUP_TITLE = Messages.getMessage("InsertActions.Group_");

    public static final String SUMMARY_TITLE = Messages.getMessage("InsertActions.Summary_");

    public static final String SECTION_TITLE = Messages.getMessage("InsertActions.Section_");

    public static final String CROSS_TAB_TITLE = Messages.getMessage("InsertActions.Cross_Tab_");

    public static final String SUBREPORT_TITLE = Messages.getMessage("InsertActions.Subreport_");

    public static final String CHART_TITLE = Messages.getMessage("InsertActions.Chart_");

    public static final String LINE_TITLE = Messages.getMessage("Line");

    public static final String SIGNATURE_TITLE = Messages.getMessage("InsertActions.Signature_");

    public static final String FORM_FIELD_TITLE = Messages.getMessage("Form_Field");

    public static final String INTERACTIVE_SORTING_TITLE = Messages.getMessage("InteractiveSorting");

    public static final String PDF_TITLE = Messages.getMessage("PDF_Specific");

    public static final String DOCUMENT_TITLE = Messages.getMessage("Document_");

    public static final String BOX_TITLE = Messages.getMessage("Box");

    public static final String PICTURE_TITLE = Messages.getMessage("InsertActions.Picture_");

    public static final String JAVA_BEAN_TITLE = Messages.getMessage("InsertActions.Java_Bean_");

    // text
    public static final NamedAction TEXT_ACTION =
                                                new NamedAction(
                                                        TEXT_TITLE,
                                                        DesignerIcons.getIcon("text_16.png"),
                                                        TEXT_TITLE,
                                                        KeyStroke.getKeyStroke(KeyEvent.VK_T,
                                                                               InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                               false))
                                                {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Shortcut Shift+Alt+T, fired on key press because
                                                        // the last getKeyStroke argument is false. Every
                                                        // shortcut here uses Shift+Alt with a different
                                                        // letter, so a new action must pick an unused one.
                                                        // Choosing the action only selects the tool and
                                                        // inserts nothing yet.
                                                        DesignerApp.setActiveTool(InsertItemKind.TEXT);
                                                    }
                                                };

    /**
     * getActions reads SIGNATURE_ACTION and FORM_FIELD_ACTION only when it is called, after class
     * initialization has set them, which is why they can be declared below this field.
     */
    public static final Action PDF_ACTION = new MenuAction(PDF_TITLE, DesignerIcons.getIcon("pdf_16.png"))
    {

        @Override
        public Action[] getActions()
        {
            return new Action[]{SIGNATURE_ACTION, FORM_FIELD_ACTION};
        }

    };

    public static final NamedAction SIGNATURE_ACTION =
                                                     new NamedAction(
                                                             SIGNATURE_TITLE,
                                                             DesignerIcons.getIcon("signature_16.png"),
                                                             SIGNATURE_TITLE,
                                                             KeyStroke.getKeyStroke(KeyEvent.VK_I,
                                                                                    InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                    false))
                                                     {
                                                         @Override
                                                         public void actionPerformed(ActionEvent e)
                                                         {
                                                             // Enabled by updateItemStates only when the selected
                                                             // engine is not a sub-report, the same rule as
                                                             // FORM_FIELD_ACTION.
                                                             DesignerApp.setActiveTool(InsertItemKind.SIGNATUR);
                                                         }
                                                     };

    public static final NamedAction FORM_FIELD_ACTION =
                                                      new NamedAction(
                                                              FORM_FIELD_TITLE,
                                                              DesignerIcons.getIcon("formfield_16.png"),
                                                              FORM_FIELD_TITLE,
                                                              KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                                                     InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                     false))
                                                      {
                                                          @Override
                                                          public void actionPerformed(ActionEvent e)
                                                          {
                                                              DesignerApp.setActiveTool(InsertItemKind.FORMFIELD);
                                                          }
                                                      };

    public static final NamedAction INTERACTIVE_SORTING_ACTION =
                                                               new NamedAction(
                                                                       INTERACTIVE_SORTING_TITLE,
                                                                       DesignerIcons.getIcon("Sort_Int_16.png"),
                                                                       INTERACTIVE_SORTING_TITLE,
                                                                       KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                                                              InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                              false))
                                                               {
                                                                   @Override
                                                                   public void actionPerformed(ActionEvent e)
                                                                   {
                                                                       // Needs database fields as well as an active editor
                                                                       // before updateItemStates enables it.
                                                                       DesignerApp.setActiveTool(InsertItemKind.INTERACTIVESORTING);
                                                                   }
                                                               };

    // watermark

    public static final Action WATERMARK_ACTION = new MenuAction(WATERMARK_TITLE,
                                                                 DesignerIcons.getIcon("watermark_16.png"))
    {

        @Override
        public Action[] getActions()
        {
            // The same late read as in PDF_ACTION: both child actions are declared below and read
            // only when the submenu is built.
            return new Action[]{WATERMARK_ONCE_ACTION, WATERMARK_EVERY_PAGE_ACTION};
        }

    };

    /**
     * This entry has no icon; passing false makes insertWatermark use the header pair.
     */
    public static final NamedAction WATERMARK_ONCE_ACTION = new NamedAction(WATERMARK_ONCE_TITLE,
                                                                            WATERMARK_ONCE_TITLE,
                                                                            KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                                                                                   InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                                   false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            insertWatermark(false);
        }
    };

    /**
     * Passing true makes insertWatermark use the footer pair.
     */
    public static final NamedAction WATERMARK_EVERY_PAGE_ACTION =
                                                                new NamedAction(
                                                                        WATERMARK_EVERY_PAGE_TITLE,
                                                                        WATERMARK_EVERY_PAGE_TITLE,
                                                                        KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                                                                               InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                               false))
                                                                {
                                                                    @Override
                                                                    public void actionPerformed(ActionEvent e)
                                                                    {
                                                                        insertWatermark(true);
                                                                    }
                                                                };

    public static final NamedAction GROUP_ACTION = new NamedAction(GROUP_TITLE,
                                                                   DesignerIcons.getIcon("group_16.png"),
                                                                   GROUP_TITLE,
                                                                   KeyStroke.getKeyStroke(KeyEvent.VK_G,
                                                                                          InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                          false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Clears the active tool before the group dialog opens; group and summary are enabled
            // without any isAddElementAllowed check.
            DesignerApp.setActiveTool((InsertItem)null);
            insertGroup();
        }
    };

    public static final NamedAction SUMMARY_ACTION = new NamedAction(SUMMARY_TITLE,
                                                                     DesignerIcons.getIcon("f_sum_16.png"),
                                                                     SUMMARY_TITLE,
                                                                     KeyStroke.getKeyStroke(KeyEvent.VK_M,
                                                                                            InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                            false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool((InsertItem)null);
            insertSummary();
        }
    };

    public static final NamedAction SECTION_ACTION = new NamedAction(SECTION_TITLE,
                                                                     DesignerIcons.getIcon("insertsection.gif"),
                                                                     SECTION_TITLE,
                                                                     KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                                                                            InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                            false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool((InsertItem)null);
            // Enabled whenever an editor is active, with no database or permission condition.
            insertSection();
        }
    };

    public static final NamedAction CROSS_TAB_ACTION = new NamedAction(CROSS_TAB_TITLE,
                                                                       DesignerIcons.getIcon("crosstab.gif"),
                                                                       CROSS_TAB_TITLE,
                                                                       KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                                                                              InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                              false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Crosstab, subreport, chart, line and box only select their tool here;
            // updateItemStates decides whether they can be chosen at all.
            DesignerApp.setActiveTool(InsertItemKind.CROSSTAB);
        }
    };

    public static final NamedAction SUBREPORT_ACTION = new NamedAction(SUBREPORT_TITLE,
                                                                       DesignerIcons.getIcon("subreport_16.png"),
                                                                       SUBREPORT_TITLE,
                                                                       KeyStroke.getKeyStroke(KeyEvent.VK_U,
                                                                                              InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                              false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool(InsertItemKind.SUBREPORT);
        }
    };

    public static final NamedAction CHART_ACTION = new NamedAction(CHART_TITLE,
                                                                   DesignerIcons.getIcon("chart.png"),
                                                                   CHART_TITLE,
                                                                   KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                                                          InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                          false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool(InsertItemKind.CHART);
        }
    };

    public static final NamedAction LINE_ACTION = new NamedAction(LINE_TITLE,
                                                                  DesignerIcons.getIcon("line.gif"),
                                                                  LINE_TITLE,
                                                                  KeyStroke.getKeyStroke(KeyEvent.VK_L,
                                                                                         InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                         false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool(InsertItemKind.LINE);
        }
    };

    public static final NamedAction BOX_ACTION = new NamedAction(BOX_TITLE,
                                                                 DesignerIcons.getIcon("box.gif"),
                                                                 BOX_TITLE,
                                                                 KeyStroke.getKeyStroke(KeyEvent.VK_B,
                                                                                        InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                        false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            DesignerApp.setActiveTool(InsertItemKind.BOX);
        }
    };

    // picture

    public static final NamedAction PICTURE_ACTION = new NamedAction(PICTURE_TITLE,
                                                                     DesignerIcons.getIcon("picture_16.png"),
                                                                     PICTURE_TITLE,
                                                                     KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                                                            InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                            false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // false asks insertPicture for a picture and DOCUMENT_ACTION's true asks for a
            // document; both entries are gated by the same element id 46.
            InsertMenu.insertPicture(false);
        }
    };

    public static final NamedAction DOCUMENT_ACTION = new NamedAction(DOCUMENT_TITLE,
                                                                      DesignerIcons.getIcon("document.png"),
                                                                      DOCUMENT_TITLE,
                                                                      KeyStroke.getKeyStroke(KeyEvent.VK_D,
                                                                                             InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                             false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            InsertMenu.insertPicture(true);
        }
    };

    public static final NamedAction JAVA_BEAN_ACTION = new NamedAction(JAVA_BEAN_TITLE,
                                                                       DesignerIcons.getIcon("bean_16.png"),
                                                                       JAVA_BEAN_TITLE,
                                                                       KeyStroke.getKeyStroke(KeyEvent.VK_J,
                                                                                              InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK,
                                                                                              false))
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Opens the Java bean dialog directly and leaves the active tool untouched.
            DesignerApp.dataModel.openJavaBeanDialog();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public Action[] getActions()
    {
        // Array order is menu order. PDF_ACTION and WATERMARK_ACTION are MenuActions, which
        // MenuBuilder turns into submenus built from their own getActions.
        return new Action[]{TEXT_ACTION,
                            SEPARATOR,
                            GROUP_ACTION,
                            SUMMARY_ACTION,
                            SECTION_ACTION,
                            SEPARATOR,
                            CHART_ACTION,
                            SUBREPORT_ACTION,
                            CROSS_TAB_ACTION,
                            SEPARATOR,
                            LINE_ACTION,
                            BOX_ACTION,
                            PICTURE_ACTION,
                            DOCUMENT_ACTION,
                            JAVA_BEAN_ACTION,
                            PDF_ACTION,
                            WATERMARK_ACTION,
                            INTERACTIVE_SORTING_ACTION};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void menuSelected(MenuEvent e)
    {
        // Recomputed each time the menu opens, so the flags reflect the editor and report selected
        // at that moment.
        updateItemStates();
    }

    /**
     * Updates the state of the menu items.
     */
    public static void updateItemStates()
    {
        // Every flag below depends on an active editor, either directly or, for PDF_ACTION,
        // through its two children.
        boolean isPaneSelected = ActiveViews.getActiveReportEditor(false) != null;
        boolean isDBSelected = ActiveViews.hasDatabaseFields();
        // Stays false when no document is open, when the editor is empty, or when isSubEngine
        // throws.
        boolean isSubReport = false;
        if (hasOpenDocument() && !isEditorEmpty())
        {
            // Is sub engine
            Engine engine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
            try
            {
                isSubReport = engine.isSubEngine();
            }
            catch (ReportException e)
            {
                // ignore
            }
        }
        // Each element type has its own id for isAddElementAllowed. Id 46 is shared by picture,
        // document and all three watermark actions, and insertPicture and insertWatermark check it
        // again when they run.
        SIGNATURE_ACTION.setEnabled(isPaneSelected && !isSubReport
                && DesignerApp.dataModel.isAddElementAllowed(70));
        FORM_FIELD_ACTION.setEnabled(isPaneSelected && !isSubReport
                && DesignerApp.dataModel.isAddElementAllowed(71));
        INTERACTIVE_SORTING_ACTION.setEnabled(
                                              isPaneSelected && isDBSelected
                                                      && DesignerApp.dataModel.isAddElementAllowed(
                                                                                                   72));
        // Must come after the two lines above because it reads their new state; for example,
        // signature disabled and form field enabled leaves the PDF submenu enabled.
        PDF_ACTION.setEnabled(SIGNATURE_ACTION.isEnabled() || FORM_FIELD_ACTION.isEnabled());

        BOX_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(38));

        TEXT_ACTION.setEnabled(
                               isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(35));

        CROSS_TAB_ACTION.setEnabled(isPaneSelected && isDBSelected
                && DesignerApp.dataModel.isAddElementAllowed(49));

        // Group and summary require database fields but no element permission.
        GROUP_ACTION.setEnabled(isPaneSelected && isDBSelected);

        SUMMARY_ACTION.setEnabled(isPaneSelected && isDBSelected);

        CHART_ACTION.setEnabled(isPaneSelected && isDBSelected
                && DesignerApp.dataModel.isAddElementAllowed(42));

        LINE_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(37));

        PICTURE_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(46));

        DOCUMENT_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(46));

        SECTION_ACTION.setEnabled(isPaneSelected);

        JAVA_BEAN_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(68));

        // The watermark submenu and both of its entries use the same condition, so they are
        // enabled or disabled together.
        WATERMARK_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(46));

        WATERMARK_ONCE_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(46));

        WATERMARK_EVERY_PAGE_ACTION.setEnabled(isPaneSelected && DesignerApp.dataModel.isAddElementAllowed(46));

        try
        {
            // The && chain stops when isPaneSelected or the permission is false, so the second
            // getActiveReportEditor call is reached only when an editor exists. getParent() ==
            // null allows subreports only in an engine without a parent, and a ReportException
            // from that check disables the action.
            SUBREPORT_ACTION.setEnabled((isPaneSelected)
                    && (DesignerApp.dataModel.isAddElementAllowed(39))
                    && (ActiveViews.getActiveReportEditor(false).getEngine().getParent() == null));
        }
        catch (ReportException e)
        {
            SUBREPORT_ACTION.setEnabled(false);
        }
    }

    /**
     * Handles the insertion of an image as watermark at the first section of the Page.
     * 
     * @param footer selects the pair returned by getFooterPair instead of getHeaderPair
     */
    public static void insertWatermark(boolean footer)
    {
        // Returns without any change when there is no editor or no engine, so the undo step at the
        // end is also skipped.
        DesignerDocument reportPane = ActiveViews.getActiveReportEditor(true);
        if (reportPane == null)
        {
            return;
        }

        if (reportPane.getEngine() == null)
        {
            return;
        }
        DesignView page = reportPane.getPage();

        SectionLayout sections = page.sectionList;

        try
        {
            // A ReportException whose message is "canceled" is caught below without showing an
            // error.
            File imageFile = page.chooseImageFile();

            // The file is chosen before the permission check, so when id 46 is refused the chosen
            // file is dropped and nothing is added.
            if (DesignerApp.dataModel.isAddElementAllowed(46))
            {
                BandList list;
                // footer true takes the header list of getFooterPair and false takes that of
                // getHeaderPair; band 0 of that list receives the picture.
                if (footer)
                {
                    list = sections.getFooterPair().getHeader();
                }
                else
                {
                    list = sections.getHeaderPair().getHeader();
                }
                Section section = null;

                Band editorBand = sections.getBandAt(list, 0);
                // The band's section is set to follow the underlay before the picture is placed in
                // it.
                editorBand.getSection().setUnderlayFollow(true);

                // calc of the picture size and centered position
                Image image = Toolkit.getDefaultToolkit().getImage(imageFile.getAbsolutePath());
                // The JPanel is needed only as the component that the MediaTracker constructor
                // requires.
                MediaTracker tracker = new MediaTracker(new JPanel());
                tracker.addImage(image, 0);
                try
                {
                    tracker.waitForAll();
                }
                catch (InterruptedException e)
                {
                    // ignore
                }
                // Pixel sizes are converted to report units so they can be compared with the
                // section width.
                int imageWidth = DesignView.pixelsToUnits(image.getWidth(null));
                int imageHeight = DesignView.pixelsToUnits(image.getHeight(null));

                // Centres the picture: with section width 10000 and image width 4000, x = 5000 -
                // 2000 = 3000. A wider image gives a negative x, which is clamped to 0.
                int pictureX = editorBand.getSectionWidth() / 2 - imageWidth / 2;
                if (pictureX < 0)
                {
                    pictureX = 0;
                }
                int pictureWidth = -1;
                // Only an image wider than the section is shrunk, keeping its aspect ratio: width
                // 12000 and height 6000 in a 10000-wide section give width 10000 and height 5000.
                // Otherwise pictureWidth stays -1 when passed to addPicture.
                if (imageWidth > editorBand.getSectionWidth())
                {
                    imageHeight = (int)(imageHeight * ((double)editorBand.getSectionWidth() / (double)imageWidth));
                    pictureWidth = editorBand.getSectionWidth();
                }

                section = editorBand.getSection();
                // The picture is placed at the top of the section, at y = 0.
                Picture newPicture = section.addPicture(pictureX, 0, pictureWidth, imageHeight, imageFile);

                // A null result is only logged, and no editor element is added.
                if (newPicture != null)
                {
                    // Adds the new picture to the page's editor elements for that band.
                    page.addEditorElement(editorBand, newPicture);
                }
                else
                {
                    DesignerMessages.logInfo("Error while inserting Element Watermark.");
                }
            }
        }
        catch (ReportException e)
        {
            // A cancelled choice stays silent; any other report error is shown.
            if (!"canceled".equals(e.getMessage()))
            {
                DesignerMessages.showError(e);
            }
        }

        // These last three steps run on every path past the early returns, whether or not a
        // picture was added.
        DesignerApp.setActiveTool((InsertItem)null);
        reportPane.getHost().addUndoStep(Messages.getMessage("EditorPage.insert_Image"), true);
        sections.relayout();
    }

    /**
     * Opens the group dialog to insert a new group.
     */
    public static void insertGroup()
    {
        DesignerDocument reportPane = ActiveViews.getActiveReportEditor(true);
        if (reportPane == null)
        {
            return;
        }

        if (reportPane.getEngine() == null)
        {
            return;
        }

        // Opens the group dialog with null, then fetches the editor that is active at that point
        // and repaints its page.
        DesignerApp.dataModel.openGroupDialog(null);
        ActiveViews.getActiveReportEditor(true).getPage().repaint();
    }

    /**
     * Opens the summary dialog to insert a new summary.
     */
    public static void insertSummary()
    {
        DesignerDocument reportPane = ActiveViews.getActiveReportEditor(true);
        if (reportPane == null)
        {
            return;
        }

        if (reportPane.getEngine() == null)
        {
            return;
        }
        // Unlike insertGroup, no repaint follows the dialog.
        DesignerApp.dataModel.openSumDialog(null);
    }

    /**
     * Handles the insert of a new picture or document to the report.
     * 
     * @param addDocument if true a document will be inserted, else a picture.
     */
    public static void insertPicture(boolean addDocument)
    {
        // The picture tool is selected first, so it stays selected when no editor is active and
        // after a successful file choice. It is cleared only when the permission is refused or the
        // choice fails or is cancelled.
        DesignerApp.setActiveTool(InsertItemKind.PICTURE);

        DesignerDocument reportPane = ActiveViews.getActiveReportEditor(true);
        if (reportPane == null)
        {
            return;
        }

        if (DesignerApp.dataModel.isAddElementAllowed(46))
        {
            DesignView page = reportPane.getPage();

            try
            {
                // addDocument decides whether a document or a picture file is chosen.
                page.chooseFile(addDocument);
            }
            catch (ReportException e)
            {
                if (!"canceled".equals(e.getMessage()))
                {
                    DesignerMessages.showError(e);
                }
                // The tool is cleared on a cancelled choice as well as on other errors.
                DesignerApp.setActiveTool((InsertItem)null);
            }
        }
        else
        {
            DesignerApp.setActiveTool((InsertItem)null);
        }
    }

    /**
     * Opens the section dialog to insert a new section.
     */
    public static void insertSection()
    {
        DesignerDocument reportPane = ActiveViews.getActiveReportEditor(true);
        if (reportPane == null)
        {
            return;
        }

        // Only an active editor is required here; unlike insertGroup and insertSummary, the engine
        // is not checked.
        DesignerApp.dataModel.openSectionDialog(null);
    }
}
