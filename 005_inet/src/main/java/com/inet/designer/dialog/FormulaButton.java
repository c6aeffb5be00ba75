package com.inet.designer.dialog;

import com.inet.designer.DesignerIcons;
import com.inet.designer.Designer;
import com.inet.designer.DesignerModel;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorHandle;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportComponent;
import com.inet.swing.widgets.TristateComponent;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Button with a formula icon. This button can be used to maintain formulas from different
 * engines.
 */
public class FormulaButton extends JButton implements TristateComponent
{

	/* formula to modify */
	@SuppressWarnings("deprecation")
	private FormulaField formula;

	/* icons for the formula states */
	private static Icon formulaIcon = DesignerIcons.loadIcon( "formula.gif" );

	private static Icon emptyFormulaIcon = DesignerIcons.loadIcon( "formula2.gif" );

	private static Icon tristateIcon = DesignerIcons.loadIcon( "formula3.gif" );

	// the component to set
	private ReportComponent component;

	// the surronding engine
	private Engine engine;

	// to store a given property
	private Object propertyValue;

	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	@SuppressWarnings("deprecation")
	private EditorHandle<FormulaField> formulaRef = null;

	private EditorHandle<ReportComponent> componentRef = null;

	private boolean tristate = false;

	/**
	 * Constructor with direct access to engine
	 * 
	 * @param engine
	 * @param type
	 * @param title
	 */
	public FormulaButton( Engine engine, final int type, final String title )
	{

		this.engine = engine;
		initialize( type, title );
	}

	private void initialize( final int type, final String title )
	{
		// remove space arround button
		setMargin( new Insets( 0, 0, 0, 0 ) );

		// set an icon
		setIcon( formulaIcon );

		addActionListener( new ActionListener()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed( @SuppressWarnings("unused") ActionEvent e )
			{
				// get old formula
				@SuppressWarnings("deprecation")
				FormulaField _formula = getFormula();
				// A missing formula counts as empty text, so dropping an empty formula is not
				// reported as a change.
				String oldFormulaString = _formula == null ? "" : _formula.getFormula();

				// set formula to formula eidtor
				setFormula( DesignerModel.dataModel.openPropertyFormulaDialog( _formula, // the formula
						type, // the type
						getComponent(), // the component if available
						propertyValue, // a possible property value
						title, // the title
						tristate ) ); // tristate indicator

				// normalize both formula strings to compare
				String newFormula = null;
				if( getFormula() != null )
				{
					newFormula = getFormula().getFormula();
				}

				// has anything changed ?
				if( oldFormulaString != newFormula && oldFormulaString != null && !oldFormulaString.equals( newFormula ) )
				{
					// propagate events
					firePropertyChange( "formula", oldFormulaString, newFormula );

					// Tristate ends only when the dialog returns a formula; a null result keeps
					// the mixed state.
					if( getFormula() != null )
					{
						tristate = false;
					}

					updateIcon();
				}
			}
		} );
	}

	/*
	 * Warp a formula in a handle and return the handler
	 */
	@SuppressWarnings("deprecation")
	private EditorHandle<FormulaField> wrapFormula( FormulaField formula )
	{
		DesignerEditor editor = Designer.instance.getEditorManager().getActiveEditor();
		if( editor == null || formula == null )
		{
			return null;
		}
		return editor.getHandle( this.formula );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inet.swing.widgets.TristateComponent#setTristate(boolean)
	 */
	public void setTristate( boolean tristate )
	{
		this.tristate = tristate;
		// Entering tristate drops the formula and removes its handle from the active editor;
		// leaving tristate restores nothing.
		if( tristate )
		{
			this.formula = null;
			DesignerEditor editor = Designer.instance.getEditorManager().getActiveEditor();
			if( editor != null )
			{
				if( this.formulaRef != null )
				{
					editor.removeHandle( formulaRef );
				}
			}
		}

		updateIcon();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.inet.swing.widgets.TristateComponent#isTristate()
	 */
	public boolean isTristate()
	{
		return tristate;
	}

	/*
	 * Set report Component
	 * 
	 * @param component
	 */
	public void setComponent( ReportComponent component )
	{
		this.component = component;
		DesignerEditor editor = Designer.instance.getEditorManager().getActiveEditor();
		if( editor != null )
		{
			// The previous handle is removed before a new one is taken. With no active editor the
			// handle is dropped and only the raw field is updated.
			if( this.componentRef != null )
			{
				editor.removeHandle( componentRef );
				componentRef = null;
			}
			if( component != null )
			{
				componentRef = editor.getHandle( component );
			}
		}
		else
		{
			componentRef = null;
		}
	}

	/*
	 * Set formula
	 * 
	 * @param formula
	 */
	public void setFormula( FormulaField formula )
	{

		// set the reference
		this.formula = formula;
		// References are reset on every formula that is set, before it is wrapped.
		if( this.formula != null )
		{
			// reset references for all formulas
			this.formula.resetReferences();
		}

		// Null when there is no active editor or no formula, so getFormula then returns the raw
		// field.
		this.formulaRef = wrapFormula( formula );

		// create change notify
		for( int i = 0; i < changeListeners.size(); i++ )
		{
			changeListeners.get( i ).stateChanged( new ChangeEvent( this ) );
		}
		// update icon
		updateIcon();
	}

	/**
	 * Remove references to objects, that belong to the engine of the report
	 */
	public void cleanUp()
	{
		// Only handles of the editor active at this moment can be removed; with none active the
		// handles are kept.
		this.component = null;
		this.formula = null;
		this.engine = null;
		DesignerEditor editor = Designer.instance.getEditorManager().getActiveEditor();
		if( editor != null )
		{
			if( this.formulaRef != null )
			{
				editor.removeHandle( formulaRef );
				formulaRef = null;
			}
			if( this.componentRef != null )
			{
				editor.removeHandle( componentRef );
				componentRef = null;
			}
		}
	}

	/*
	 * get report component, null allowed
	 * 
	 * @return the component
	 */
	public ReportComponent getComponent()
	{
		if( this.componentRef != null )
		{
			return this.componentRef.get();
		}
		return component;
	}

	/*
	 * get formula, null allowed
	 * 
	 * @return the formula
	 */
	@SuppressWarnings("deprecation")
	public FormulaField getFormula()
	{
		// The handle is preferred over the raw field when one exists.
		return ( formulaRef == null ) ? formula : formulaRef.get();
	}

	/*
	 * Updates the icon for the tristate and formula state
	 */
	private void updateIcon()
	{
		// Tristate wins over the formula state.
		setIcon( tristate ? tristateIcon : hasFormula() ? formulaIcon : emptyFormulaIcon );
	}

	/**
	 * Check if the formula is missing or has no text
	 * 
	 * @return true if there is no formula text
	 */
	@SuppressWarnings("deprecation")
	private boolean hasFormula()
	{
		String formulaString = null;

		if( formula == null )
		{
			return true;
		}
		if( formula.isEmpty() )
		{
			return true;
		}

		formulaString = formula.getFormula();

		if( formulaString == null )
		{
			return true;
		}
		if( formulaString.trim().length() == 0 )
		{
			return true;
		}

		return false;
	}

	/*
	 * Add an change listener to get informed about formula chages
	 * 
	 * @param listener
	 */
	public void addChangeListener( ChangeListener listener )
	{
		changeListeners.add( listener );
	}

	/*
	 * Set an additional property value for type specifies like border etc.
	 * 
	 * @param object
	 */
	@SuppressWarnings("deprecation")
	public void setValue( Object object )
	{
		// The default is applied to the current formula using the value type that formula
		// requires; the value is also stored for the next dialog opening.
		PropertyConstants.setPropertyDefault( getFormula(), object, PropertyConstants
				.getRequiredValueType( getFormula() ) );
		this.propertyValue = object;
	}

}
