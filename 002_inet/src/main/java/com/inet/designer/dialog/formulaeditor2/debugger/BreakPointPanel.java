/*
 * Lists the formula fields and user functions that currently have breakpoints, in a navigator
 * tree, with a break-on-exception check box above it. Both are driven by the BreakPointProvider
 * stored in the engine's meta properties under the key "BreakPointProvider". setEngine moves the
 * change listener to the new provider and rebuilds the tree from the provider's lists. After that,
 * each breakpoint change reported through the listener adds or removes a single tree item.
 * Toggling the check box or changing a breakpoint sets a modified flag that callers read with
 * isModified and reset with clearModified.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.FormulaNavigatorPanel;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorTree;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.BreakPointProvider;
import com.inet.report.formula.debug.PropertyKeyGenerator;
import com.inet.report.formula.userfunctions.UserFunction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Panel listing the formulas and functions that have breakpoints, together with the break-on-exception option.
 */
public class BreakPointPanel extends JPanel {
    /**
     * Provider of the engine currently shown; setEngine replaces it, and the change listener is
     * always registered on this instance.
     */
    private BreakPointProvider breakPointProvider;

    private NavigatorTree navigator;

    private JCheckBox breakOnExceptionBox;

    private FormulaEditor editor;

    /**
     * Starts as null so that the setEngine call from the constructor never takes the same-engine
     * early return.
     */
    private Engine engine = null;

    /**
     * Set by check box clicks and breakpoint changes; cleared by setEngine and clearModified.
     */
    private boolean modified = false;

    private BreakPointProvider.ChangeListener changeListener = new BreakPointProvider.ChangeListener() {
        @Override
        public void breakPointChanged( IFormulaData formulaContainer, int line, boolean add ) {
            // The component comes from the formula currently open in the editor, not from the
            // changed formula container. The editor field is only assigned after setEngine in the
            // constructor, so this relies on no change being reported before construction
            // finishes.
            onBreakPointChanged( formulaContainer, editor.getFormula().getComponent(), line, add );
        }

        @Override
        public void exceptionBreakChanged( boolean isBreakOnException ) { // NOSONAR
            //nothing to do
        }
    };

    /**
     * Creates a new panel for the given report engine.
     * 
     * @param engine the report engine
     */
    public BreakPointPanel( Engine engine, FormulaEditor editor ) {
        super( new BorderLayout() );
        this.setBackground( Color.WHITE );

        // setEngine below removes this listener registration and registers it again on the same
        // provider, so only one registration remains.
        breakPointProvider = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        breakPointProvider.addChangeListener( changeListener );

        breakOnExceptionBox = new JCheckBox( Messages.getMsg( "FormulaEditor.BreakOnException" ) );
        breakOnExceptionBox.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        breakOnExceptionBox.setOpaque( true );
        breakOnExceptionBox.setBackground( Color.WHITE );
        breakOnExceptionBox.setToolTipText( Messages.getMsg( "FormulaEditor.BreakOnException.Warning" ) );
        breakOnExceptionBox.setFont( breakOnExceptionBox.getFont().deriveFont( Font.BOLD ) );
        breakOnExceptionBox.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                boolean isBreakOnException = breakOnExceptionBox.isSelected();
                // The current provider is set here, and then again by the recursive walk if it is
                // part of that engine tree.
                breakPointProvider.setBreakOnException( isBreakOnException );
                try {
                    Engine current = BreakPointPanel.this.engine;
                    // Starts from the parent engine when there is one, otherwise from this engine,
                    // and descends into every subreport from there.
                    setBreakOnExceptionRecursive( current.getParent() != null ? current.getParent() : current,
                                                  isBreakOnException );
                } catch( ReportException ex ) {
                    DesignerLog.logError( ex );
                }
                // Red marks break-on-exception as active; setEngine uses the same colour rule when
                // it loads a provider's state.
                breakOnExceptionBox.setForeground( isBreakOnException ? Color.RED : Color.BLACK );
                modified = true;
            }
        } );
        add( breakOnExceptionBox, BorderLayout.NORTH );

        navigator = new NavigatorTree( true ) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected ArrayList<EditorItem.Kind> allCategories() {
                // Restricts the tree to the four kinds of items that can carry breakpoints.
                ArrayList<EditorItem.Kind> list = new ArrayList<EditorItem.Kind>();
                list.add( EditorItem.Kind.FORMULA );
                list.add( EditorItem.Kind.PROPERTYFORMULA );
                list.add( EditorItem.Kind.FIELDPROPERTIES );
                list.add( EditorItem.Kind.FUNCTION );
                return list;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected ArrayList<EditorItem.Kind> rootCategories() {
                return new ArrayList<EditorItem.Kind>();
            }
        };

        navigator.setBorder( new CompoundBorder( new MatteBorder( 1, 0, 0, 0, Color.LIGHT_GRAY ),
                                                 BorderFactory.createEmptyBorder( 3, 5, 3, 3 ) ) );
        add( navigator, BorderLayout.CENTER );

        setEngine( engine );
        this.editor = editor;
    }

    /**
     * Updates the navigator as well as the break-on exception checkbox according to the new engine. <br>
     * If the engine is the same as the current engine, nothing is changed.
     * 
     * @param engine the new engine
     */
    public void setEngine( Engine engine ) {
        // This is an identity check, so passing the same engine again keeps the tree, the
        // selection and the modified flag unchanged.
        if( engine == this.engine ) {
            return;
        }
        if( this.breakPointProvider != null ) {
            this.breakPointProvider.removeChangeListener( changeListener );
        }
        // The tree is rebuilt from the new provider's state, so earlier edits no longer count as
        // modifications.
        this.modified = false;
        this.breakPointProvider = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        this.breakPointProvider.addChangeListener( changeListener );

        this.breakOnExceptionBox.setForeground( this.breakPointProvider.isBreakOnException() ? Color.RED
                : Color.BLACK );
        this.breakOnExceptionBox.setSelected( this.breakPointProvider.isBreakOnException() );

        // The selection is captured before rebuildModel and restored at the end, so rebuilding
        // does not lose the user's selection when the node can still be selected.
        FormulaNavigatorPanel.NavigatorNode selectedNode = navigator.getSelectedNode();
        this.navigator.rebuildModel();
        PropertyKeyGenerator keyGenerator = new PropertyKeyGenerator( engine );
        // Used as a membership set, so breakpoint formulas that the engine's key generator does
        // not report are left out of the tree.
        Set<?> formulaFields = keyGenerator.getAllFields();

        // The provider's lists are cast through a raw List to the element types expected here.
        List<FormulaField> breakPointsFormulaFields = (List<FormulaField>)(List)breakPointProvider.getFormulasWithBreakPoints();
        for( FormulaField field : breakPointsFormulaFields ) {
            if( !formulaFields.contains( field ) ) {
                continue;
            }
            // ignore formula fields which no longer belong to the engine
            FormulaFieldItem item = new FormulaFieldItem( field );
            // When the field is referenced by a report Element, that element becomes the item's
            // component; any other referrer leaves the component unset.
            Object container = keyGenerator.getReferrerForField( field );
            if( container instanceof Element ) {
                item.setComponent( (Element)container );
            }
            this.navigator.getOrCreateItem( item );
        }
        List<UserFunction> breakPointsFunctions = (List<UserFunction>)(List)breakPointProvider.getFunctionsWithBreakPoints();
        // User functions are added without checking them against the engine's fields.
        for( UserFunction func : breakPointsFunctions ) {
            UserFunctionItem item = new UserFunctionItem( func );
            this.navigator.getOrCreateItem( item );
        }
        this.navigator.expandCategories();
        if( selectedNode != null ) {
            navigator.select( selectedNode );
        }
        // The engine is stored only after the rebuild, so the early-return check compares against
        // the engine whose breakpoints are currently displayed.
        this.engine = engine;
    }

    /**
     * Applies the flag to this engine and then recurses into each subreport. Engines without a
     * provider are skipped, but their subreports are still visited.
     */
    private static void setBreakOnExceptionRecursive( Engine engine, boolean breakOnException )
            throws ReportException {
        BreakPointProvider provider = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        if( provider != null ) {
            provider.setBreakOnException( breakOnException );
        }
        for( int i = 0; i < engine.getSubReportCount(); i++ ) {
            setBreakOnExceptionRecursive( engine.getSubReport( i ), breakOnException );
        }
    }

    /**
     * Returns the navigator tree component.
     * 
     * @return the navigator tree component
     */
    public NavigatorTree getNavigator() {
        return navigator;
    }

    /**
     * Frees resources.
     */
    public void cleanUp() { // NOSONAR
        this.breakPointProvider.removeChangeListener( changeListener );
        navigator.cleanUp();
    }

    /**
     * For an add, an item is created only when the container now has fewer than two breakpoints,
     * that is, when this was its first one. For example, adding a second breakpoint gives size 2,
     * so the tree is left alone. For a removal, the item goes only when no breakpoints remain;
     * removing one of two leaves size 1, so the item stays.
     */
    private void onBreakPointChanged( IFormulaData node, ReportComponent component, int line, boolean add ) {
        modified = true;
        List<?> breakPoints = breakPointProvider.getBreakPoints( node );
        FormulaNavigatorPanel.NavigatorNode selectedNode = navigator.getSelectedNode();
        if( add ) {
            if( breakPoints != null && breakPoints.size() < 2 ) {
                navigator.getOrCreateItem( createNavigatorItem( node, component ) );
                this.navigator.expandCategories();
            }
        } else {
            if( breakPoints == null || breakPoints.size() == 0 ) {
                navigator.removeItem( createNavigatorItem( node, component ) );
            }
        }
        if( selectedNode != null ) {
            this.navigator.select( selectedNode );
        }
    }

    /**
     * Builds an item of the same kind the tree holds for the node. Formula fields get the given
     * component attached, user functions get none, and any other type yields null.
     */
    private EditorItem createNavigatorItem( IFormulaData node, ReportComponent component ) {
        if( node instanceof FormulaField ) {
            FormulaFieldItem fieldItem = new FormulaFieldItem( (FormulaField)node );
            fieldItem.setComponent( component );
            return fieldItem;
        } else if( node instanceof UserFunction ) {
            return new UserFunctionItem( (UserFunction)node );
        }
        return null;
    }

    /**
     * Returns whether this panel has been modified, e.g. breakpoint list changed.
     * 
     * @return boolean whether this panel has been modified, e.g. breakpoint list changed
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Resets the modified status.
     */
    public void clearModified() {
        this.modified = false;
    }

}
