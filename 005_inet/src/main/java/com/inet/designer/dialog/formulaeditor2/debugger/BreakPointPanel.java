/*
 * Shows a check box for pausing on exceptions and a tree of the formulas and user functions that
 * hold breakpoints, for one report engine at a time. Breakpoint state comes from the engine's
 * "BreakPointProvider" meta property. The panel registers a listener on that provider so that each
 * added or removed breakpoint adds or removes the matching tree node. updateFromEngine swaps the
 * provider and rebuilds the tree, and cleanUp detaches the listener. Toggling the check box or any
 * breakpoint change sets a dirty flag, which callers read with isDirty and reset with clearDirty.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.dialog.formulaeditor2.FormulaEditorCore.NavigatorNode;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.HighlightableFormulaInput;
import com.inet.designer.dialog.formulaeditor2.FormulaItem;
import com.inet.designer.dialog.formulaeditor2.FormulaItem.FormulaKind;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigationTree;
import com.inet.designer.i18n.LanguageMessages;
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
 * A Panel for Set up Breakpoints
 */
public class BreakPointPanel extends JPanel {

    /**
     * Provider of the engine currently shown; updateFromEngine replaces it, moving
     * breakPointListener from the old provider to the new one.
     */
    private BreakPointProvider breakPointProvider;

    private NavigationTree navigator;

    private JCheckBox breakOnExceptionBox;

    private FormulaEditor formulaEditor;

    /**
     * Stays null until the constructor's call to updateFromEngine finishes, so that first call
     * never takes the early return.
     */
    private Engine engine = null;

    /** indicates if the user on this view has unsaved changes */
    private boolean dirty = false;
    
    /**
     * Exception-break changes are ignored here; only breakpoint additions and removals reshape the
     * tree.
     */
    private BreakPointProvider.ChangeListener breakPointListener = new BreakPointProvider.ChangeListener() {
        @Override
        public void breakPointChanged( IFormulaData formula, int line, boolean added ) {
            // The tree item gets the component of the item currently open in the editor, not the
            // referrer found for the formula.
            onBreakPointChanged( formula, formulaEditor.getCurrentItem().getComponent(), line, added );
        }

        @Override
        public void exceptionBreakChanged( boolean isBreakOnException ) {
        }
    };

    /**
     * Create breakpoint panel
     * 
     * @param engine use engine for breakpoint and tree creation 
     */
    public BreakPointPanel( Engine engine, FormulaEditor formulaEditor ) {
        super( new BorderLayout() );
        setBackground( Color.WHITE );

        // Because this.engine is still null, updateFromEngine at the end of the constructor
        // removes this listener and registers it again on the same provider.
        breakPointProvider = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        breakPointProvider.addChangeListener( breakPointListener );

        breakOnExceptionBox = new JCheckBox( LanguageMessages.getMessage( "FormulaEditor.BreakOnException" ) );
        breakOnExceptionBox.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        breakOnExceptionBox.setOpaque( true );
        breakOnExceptionBox.setBackground( Color.WHITE );
        breakOnExceptionBox.setToolTipText( LanguageMessages.getMessage( "FormulaEditor.BreakOnException.Warning" ) );
        breakOnExceptionBox.setFont( breakOnExceptionBox.getFont().deriveFont( Font.BOLD ) );
        breakOnExceptionBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                boolean selected = breakOnExceptionBox.isSelected();
                breakPointProvider.setBreakOnException( selected );
                try {
                    // ensure breakpoint is set on all recursive sub-engines
                    Engine current = BreakPointPanel.this.engine;
                    // Starts from the parent engine when there is one, so the parent and every
                    // subreport below it get the same setting, not just this engine.
                    setBreakOnExceptionRecursive( current.getParent() != null ? current.getParent() : current, selected );
                } catch( ReportException ex ) {
                    // On failure the provider of this engine is already updated, and the colour
                    // and dirty flag below still change.
                    DesignerLog.error( ex );
                }
                // Red marks that breaking on exceptions is active, matching the colour set in
                // updateFromEngine.
                breakOnExceptionBox.setForeground( selected ? Color.RED : Color.BLACK );
                dirty = true;
            }
        } );
        add( breakOnExceptionBox, BorderLayout.NORTH );
        // Limits the tree to formula fields, property formulas, field properties and user
        // functions, with an empty list for base types.
        navigator = new NavigationTree( true ) {
            @Override
            protected ArrayList<FormulaKind> getAllFormulaTypes() {
                ArrayList<FormulaKind> list = new ArrayList<FormulaItem.FormulaKind>();
                list.add( FormulaKind.FORMULA );
                list.add( FormulaKind.PROPERTYFORMULA );
                list.add( FormulaKind.FIELDPROPERTIES );
                list.add( FormulaKind.FUNCTION );
                return list;
            }

            @Override
            protected ArrayList<FormulaKind> getBaseFormulaTypes() {
                return new ArrayList<FormulaKind>();
            }
        };
        navigator.setBorder( new CompoundBorder( new MatteBorder( 1, 0, 0, 0, Color.LIGHT_GRAY ), BorderFactory
                .createEmptyBorder( 3, 5, 3, 3 ) ) );
        add( navigator, BorderLayout.CENTER );
        // Runs before formulaEditor is assigned on the next line.
        updateFromEngine( engine );
        this.formulaEditor = formulaEditor;
    }

    /**
     * Update the breakpoints from a engine and the navigation tree
     * 
     * @param engine
     */
    public void updateFromEngine( Engine engine ) {
        // Passing the same engine again does nothing and keeps the dirty flag and the tree as they
        // are.
        if( engine == this.engine ) {
            return;
        }
        // Detaches from the old provider so its events no longer edit this tree.
        if( breakPointProvider != null ) {
            breakPointProvider.removeChangeListener( breakPointListener );
        }
        
        dirty = false;
        // The engine must carry a provider under this key; a missing one gives null and the next
        // line throws a NullPointerException.
        breakPointProvider = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        breakPointProvider.addChangeListener( breakPointListener );
        
        breakOnExceptionBox.setForeground( breakPointProvider.isBreakOnException() ? Color.RED : Color.BLACK );
        breakOnExceptionBox.setSelected( breakPointProvider.isBreakOnException() );

        // update navigator
        NavigatorNode parentSelected = navigator.getSelection();
        navigator.rebuildTree();
        // Formulas with breakpoints that are not among this engine's fields are skipped, so only
        // nodes for this engine's fields appear.
        PropertyKeyGenerator propertyKeyGenerator = new PropertyKeyGenerator( engine );
        Set<FormulaField> allFormulaFields = propertyKeyGenerator.getAllFields();
        
        for( FormulaField formula : breakPointProvider.getFormulasWithBreakPoints() ) {
            if( allFormulaFields.contains( formula ) ) {
                FormulaFieldItem field = new FormulaFieldItem( formula );
                Object referrer = propertyKeyGenerator.getReferrerForField( formula );
                // The referrer becomes the item's component only if it is an Element; otherwise
                // the item has no component.
                if( referrer instanceof Element ) {
                    field.setComponent( (Element)referrer );
                }
                navigator.getOrCreateItemNode( field );
            }
        }

        // User functions are added without checking them against the engine's fields.
        for( UserFunction func : breakPointProvider.getFunctionsWithBreakPoints() ) {
            HighlightableFormulaInput formulaInput = new HighlightableFormulaInput( func );
            navigator.getOrCreateItemNode( formulaInput );
        }
        navigator.expandTypeNodes();
        if( parentSelected != null ) {
            navigator.restoreSelection( parentSelected );
        }
        // Stored only after the rebuild; the early return at the top compares against this value.
        this.engine = engine;
    }

    /**
     * Recursive helper method for breakpoint setting on sub-engines
     * 
     * @param engine
     * @param selected
     * @throws ReportException
     */
    private static void setBreakOnExceptionRecursive( Engine engine, boolean selected ) throws ReportException {
        // Engines without a provider are skipped, but their subreports are still visited
        // depth-first.
        BreakPointProvider propSub = (BreakPointProvider)engine.getMetaProperties().get( "BreakPointProvider" );
        if (propSub != null) {
            propSub.setBreakOnException( selected );
        }
        for( int i = 0; i < engine.getSubReportCount(); i++ ) {
            setBreakOnExceptionRecursive( engine.getSubReport( i ), selected );
        }
    }

    /**
     * @return the navigator
     */
    public NavigationTree getNavigator() {
        return navigator;
    }

    /**
     * clean up everything
     */
    public void cleanUp() {
        // Must be called when the panel is discarded; otherwise the provider keeps a reference to
        // this panel through the listener.
        breakPointProvider.removeChangeListener( breakPointListener );
        navigator.cleanUp();
    }

    /**
     * a breakpoint has changed. re-draw the tree.
     * 
     * @param formula
     * @param added
     */
    private void onBreakPointChanged( IFormulaData formula, ReportComponent component, int line, boolean added ) {
        dirty = true;
        // The list is read after the change, so its size already counts an added breakpoint or
        // excludes a removed one.
        List<Integer> breakPoints = breakPointProvider.getBreakPoints( formula );
        NavigatorNode parentSelected = navigator.getSelection();
        if( added ) {
            // A size of 1 means this is the formula's first breakpoint. For example, adding a
            // second breakpoint gives size 2 and leaves the tree unchanged. A null list is
            // skipped.
            if( breakPoints != null && breakPoints.size() < 2 ) {
                // add new breakpoint. consider only the first additional breakpoint. Further BPs on the same
                // formula are not needed to change the tree.
                navigator.getOrCreateItemNode( createItem( formula, component ) );
                navigator.expandTypeNodes();
            }
        } else {
            // The node goes only when the last breakpoint is gone; removing one of two leaves size
            // 1 and the node stays.
            if( breakPoints == null || breakPoints.size() == 0 ) {
                // createItem returns null for formula data that is neither a FormulaField nor a
                // UserFunction.
                navigator.removeFormulaItem( createItem( formula, component ) );
            }
        }
        if( parentSelected != null ) {
            navigator.restoreSelection( parentSelected );
        }
    }

    /**
     * helper method to retrieve a formula item from a breakpoint.
     * 
     * @param formula
     * @return a (formula-) field or a function or null
     */
    private FormulaItem createItem( IFormulaData formula, ReportComponent component ) {
        // Formula fields get the component passed in; user functions carry no component.
        if( formula instanceof FormulaField ) {
            FormulaFieldItem field = new FormulaFieldItem( (FormulaField)formula );
            field.setComponent( component );
            return field;
        }
        if( formula instanceof UserFunction ) {
            return new HighlightableFormulaInput( (UserFunction)formula );
        }
        return null;
    }

    /**
     * indicates if the user on this view has unsaved changes
     * @return change status
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * clear the change state
     */
    public void clearDirty() {
        dirty = false;
    }
}
