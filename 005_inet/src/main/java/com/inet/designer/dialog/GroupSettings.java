package com.inet.designer.dialog;

import com.inet.designer.Designer;
import com.inet.designer.editor.EditorHandle;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.BySummaryOrder;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.SpecifiedOrder;

/**
 * Group store class for the GroupDialog
 * 
 */
public class GroupSettings
{

	/**
	 * Existing group being edited, or null while the settings describe a group that has not been
	 * created yet.
	 */
	private Group group;

	private Field field;

	private DatabaseField groupNameDbField;

	private FormulaField groupNameFormula;

	private EditorHandle<FormulaField> groupNameFormulaRef;

	private boolean visible = true;

	private boolean showSection = false;

	private int sort;

	private boolean hierarchicalGrouping = false;

	private double indentation = 0d;

	private int keepTogether;

	private Field parentField = null;

	private boolean repeatGroupHeader;

	private boolean repeatGroupHeaderWithinFooter;

	/**
	 * Name source mode: 1 uses groupNameDbField and 2 uses groupNameFormula when applied; other
	 * values take neither.
	 */
	private int customizeGroupNameField = 0;

	/**
	 * Current position in the dialog's group list. The constructor starts it equal to
	 * initialIndex, so the two only differ after a later setIndex.
	 */
	private int index;

	private int initialIndex;

	/**
	 * Only written back by apply; the constructor copies it from an existing group.
	 */
	private int sectionWillBePrinted = 0;

	private SpecifiedOrder specifiedOrder;

	private BySummaryOrder bySummaryOrder;

	private FormulaField groupDirectionFormula = null;

	private EditorHandle<FormulaField> groupDirectionFormulaRef;

	private int groupType;

	/**
	 * Snapshots an existing group's state into this editable copy, or sets defaults when group is
	 * null, so the dialog can change values without touching the report until apply.
	 */
	public GroupSettings( Group group, int index )
	{
		setGroup( group );
		// Starts index and initialIndex from the same value, because setInitialIndex returns its
		// argument.
		setIndex( setInitialIndex( index ) );
		if( getGroup() != null )
		{
			setCustomizeGroupNameField( getGroup().getCustomizeGroupNameField() );
			setField( getGroup().getField() );
			setGroupNameDbField( getGroup().getGroupNameDbField() );
			setGroupNameFormula( getGroup().getGroupNameFormula() );
			setHierarchicalGrouping( getGroup().getHierarchicalGrouping() );
			// Stored in display units here; apply converts it back with toInternal.
			setIndentation( DesignerUtils.getMeasurement().toDisplay( getGroup().getIndentation() ) );
			setKeepTogether( getGroup().getKeepTogether() );
			setRepeatGroupHeader( getGroup().getRepeatGroupHeader() );
			setRepeatGroupHeaderWithinFooter( getGroup().getRepeatGroupHeaderWithinFooter() );
			setParentField( getGroup().getParentField() );
			setSort( getGroup().getSort() );
			setSectionWillBePrinted( getGroup().getSectionWillBePrinted() );
			setSpecifiedOrder( getGroup().getSpecifiedOrder() );

			// Both order objects are never left null, so callers can edit them without a null
			// check whatever sort is chosen.
			if( getSpecifiedOrder() == null )
			{
				setSpecifiedOrder( new SpecifiedOrder() );
			}

			bySummaryOrder = getGroup().getBySummaryOrder();

			if( bySummaryOrder == null )
			{
				bySummaryOrder = new BySummaryOrder();
			}

			setGroupDirectionFormula( getGroup().getGroupDirectionFormula() );
			setGroupType( getGroup().getGroupType() );
			// Existing groups start hidden; a new group keeps the default true.
			setVisible( false );
		}
		else
		{

			if( getSpecifiedOrder() == null )
			{
				setSpecifiedOrder( new SpecifiedOrder() );
			}
			if( bySummaryOrder == null )
			{
				bySummaryOrder = new BySummaryOrder();
			}
			// A new group always starts with group type 0.
			setGroupType( 0 );
		}
	}

	public BySummaryOrder getBySummaryOrder()
	{
		return this.bySummaryOrder;
	}

	/**
	 * @param bySummaryOrder The bySummaryOrder to set.
	 */
	public void setBySummaryOrder( BySummaryOrder bySummaryOrder )
	{
		this.bySummaryOrder = bySummaryOrder;
	}

	/**
	 * Refresh the field objects to the new engine. This is needed to open the designer report on the server side.
	 * 
	 * @param newEngine the engine with the field objects wich should be used
	 */
	public void refreshFields( Engine newEngine )
	{
		// update group
		if( getGroup() != null )
		{
			// The index is read from the old group before it is replaced, since the lookup in
			// newEngine goes by position.
			int groupIndexOf = getGroup().indexOf();
			try
			{
				// A failed lookup leaves the old group in place without any log entry.
				setGroup( newEngine.getGroup( groupIndexOf ) );
			}
			catch( Exception e )
			{
				// nothing can be done
			}
		}

		// fields and formula
		try
		{
			Fields fields = newEngine.getFields();
			// update group name field
			if( groupNameDbField != null )
			{
				groupNameDbField = fields.getDatabaseField( groupNameDbField.indexOf() );
			}
			// update group field
			if( field != null )
			{
				int indexOf = field.indexOf();
				// Each type code is re-resolved through the lookup shown for it; any other field
				// type keeps the object from the old engine.
				switch( field.getType() )
				{
					case 13:
						field = fields.getFormulaField( indexOf );
						break;
					case 14:
						field = fields.getDatabaseField( indexOf );
						break;
					case 17:
						field = fields.getSQLExpressionField( indexOf );
						break;
					default:
						break;
				}
			}
		}
		catch( ReportException e )
		{
			// A failure here leaves groupNameDbField and field as they were, possibly already
			// partly updated.
			DesignerLog.logException( e );
		}
	}

	/**
	 * Write the settings to the engine/group
	 * 
	 * @throws ReportException
	 */
	public void apply() throws ReportException
	{
		// Without a group field nothing is written, so a group that was never given a field stays
		// unchanged.
		if( getField() == null )
		{
			return;
		}

		getGroup().setField( getField() );

		getGroup().setCustomizeGroupNameField( getCustomizeGroupNameField() );

		// A requested name source with no usable value is written back as mode 0. The local mode
		// stays as chosen, so only the group is reset.
		if( getCustomizeGroupNameField() == 1 )
		{
			if( getGroupNameDbField() != null )
			{
				getGroup().setGroupNameDbField( getGroupNameDbField() );
			}
			else
			{
				getGroup().setCustomizeGroupNameField( 0 );
			}
		}

		if( getCustomizeGroupNameField() == 2 )
		{
			// An empty formula counts the same as no formula.
			if( getGroupNameFormula() != null && !getGroupNameFormula().isEmpty() )
			{
				getGroup().setGroupNameFormula( getGroupNameFormula() );
			}
			else
			{
				getGroup().setCustomizeGroupNameField( 0 );
			}
		}

		// Hierarchy flag, parent field and indentation go in one call; indentation is converted
		// from display units back to internal units.
		getGroup().setHierarchicalGrouping( isHierarchicalGrouping(), getParentField(),
				DesignerUtils.getMeasurement().toInternal( getIndentation() ) );
		getGroup().setKeepTogether( getKeepTogether() );

		getGroup().setRepeatGroupHeader( isRepeatGroupHeader() );
		getGroup().setRepeatGroupHeaderWithinFooter( isRepeatGroupHeaderWithinFooter() );

		getGroup().setSort( getSort() );

		getGroup().setSectionWillBePrinted( getSectionWillBePrinted() );

		// The specified order is only sent for sort 3 and the summary order only for sort 4. The
		// other order object is kept here but not written.
		if( getSort() == 3 )
		{
			getGroup().setSpecifiedOrder( getSpecifiedOrder() );
		}

		if( getSort() == 4 )
		{
			getGroup().setBySummaryOrder( bySummaryOrder );
		}

		getGroup().setGroupType( getGroupType() );
		getGroup().setGroupDirectionFormula( getGroupDirectionFormula() );
	}

	/**
	 * Get a string representing the selected field. Used in the summary list.
	 * 
	 * @return string with the field info
	 */
	@Override
	public String toString()
	{
		// A row with no field yet is shown as a new group.
		if( getField() == null )
		{
			return LanguageMessages.getMessage( "GroupDialog.New_Group" );
		}
		return DesignerUtils.getFieldLabel( field );
	}

	/**
	 * @return Returns the group.
	 */
	public Group getGroup()
	{
		return group;
	}

	/**
	 * @param group The group to set.
	 */
	public void setGroup( Group group )
	{
		this.group = group;
	}

	/**
	 * @return Returns the visible.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * @param visible The visible to set.
	 */
	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}

	/**
	 * @return Returns the showSection.
	 */
	public boolean isShowSection()
	{
		return showSection;
	}

	/**
	 * @param showSection The showSection to set.
	 */
	public void setShowSection( boolean showSection )
	{
		this.showSection = showSection;
	}

	/**
	 * @return the sort property.
	 */
	public int getSort()
	{
		return sort;
	}

	/**
	 * Sets the sort property.
	 * 
	 * @param sort the sort property
	 */
	public void setSort( int sort )
	{
		this.sort = sort;
	}

	/**
	 * @return Returns the hierarchicalGrouping.
	 */
	public boolean isHierarchicalGrouping()
	{
		return hierarchicalGrouping;
	}

	/**
	 * @param hierarchicalGrouping The hierarchicalGrouping to set.
	 */
	public void setHierarchicalGrouping( boolean hierarchicalGrouping )
	{
		this.hierarchicalGrouping = hierarchicalGrouping;
	}

	/**
	 * @return Returns the indentation.
	 */
	public double getIndentation()
	{
		return indentation;
	}

	/**
	 * @param indentation The indentation to set.
	 */
	public void setIndentation( double indentation )
	{
		this.indentation = indentation;
	}

	/**
	 * @return Returns the parentField.
	 */
	public Field getParentField()
	{
		return parentField;
	}

	/**
	 * @param parentField The parentField to set.
	 */
	public void setParentField( Field parentField )
	{
		this.parentField = parentField;
	}

	/**
	 * @return Returns the repeatGroupHeader.
	 */
	public boolean isRepeatGroupHeader()
	{
		return repeatGroupHeader;
	}

	/**
	 * @param boolean1 The repeatGroupHeader to set.
	 */
	public void setRepeatGroupHeader( boolean boolean1 )
	{
		repeatGroupHeader = boolean1;
	}

	/**
	 * @return Returns the repeatGroupHeaderWithinFooter.
	 */
	public boolean isRepeatGroupHeaderWithinFooter()
	{
		return repeatGroupHeaderWithinFooter;
	}

	/**
	 * @param repeatGroupHeaderWithinFooter The repeatGroupHeaderWithinFooter to set.
	 */
	public void setRepeatGroupHeaderWithinFooter( boolean repeatGroupHeaderWithinFooter )
	{
		this.repeatGroupHeaderWithinFooter = repeatGroupHeaderWithinFooter;
	}

	/**
	 * @return Returns the keepTogether.
	 */
	public int getKeepTogether()
	{
		return keepTogether;
	}

	/**
	 * @param i The keepTogether to set.
	 */
	public void setKeepTogether( int i )
	{
		keepTogether = i;
	}

	/**
	 * @return Returns the field.
	 */
	public Field getField()
	{
		return field;
	}

	/**
	 * @param field The field to set.
	 */
	public void setField( Field field )
	{
		this.field = field;
	}

	/**
	 * @return Returns the customizeGroupNameField.
	 */
	public int getCustomizeGroupNameField()
	{
		return customizeGroupNameField;
	}

	/**
	 * @param customizeGroupNameField The customizeGroupNameField to set.
	 */
	public void setCustomizeGroupNameField( int customizeGroupNameField )
	{
		this.customizeGroupNameField = customizeGroupNameField;
	}

	/**
	 * @return Returns the groupNameDbField.
	 */
	public DatabaseField getGroupNameDbField()
	{
		return groupNameDbField;
	}

	/**
	 * @param groupNameDbField The groupNameDbField to set.
	 */
	public void setGroupNameDbField( DatabaseField groupNameDbField )
	{
		this.groupNameDbField = groupNameDbField;
	}

	/**
	 * @return Returns the groupNameFormula.
	 */
	public FormulaField getGroupNameFormula()
	{
		// While a handle exists, it takes precedence over the raw reference kept for this formula.
		if( groupNameFormulaRef != null )
		{
			return groupNameFormulaRef.get();
		}
		return groupNameFormula;
	}

	/**
	 * @param groupNameFormula The groupNameFormula to set.
	 */
	public void setGroupNameFormula( FormulaField groupNameFormula )
	{
		// The handle comes from the editor that is active at call time, so this needs an active
		// editor.
		groupNameFormulaRef = wrapFormula( groupNameFormula );
		this.groupNameFormula = groupNameFormula;
	}

	/**
	 * Handle for the formula from the active editor; get() on it supplies the formula in the
	 * getters.
	 */
	public EditorHandle<FormulaField> wrapFormula( FormulaField formulaField )
	{
		return Designer.instance.getEditorManager().getActiveEditor().getHandle( formulaField );
	}

	/**
	 * @return the index of the active group
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * @param index index of the active group
	 */
	public void setIndex( int index )
	{
		this.index = index;
	}

	/**
	 * Sets the initial index in the list of all groups
	 * 
	 * @param index the index
	 * @return The new set initial index
	 */
	public int setInitialIndex( int index )
	{
		initialIndex = index;
		return index;
	}

	/**
	 * Sets the sectionWillBePrinted value.
	 * 
	 * @param $section the value to set
	 */
	public void setSectionWillBePrinted( int $section )
	{
		this.sectionWillBePrinted = $section;

	}

	/**
	 * Returns the sectionWillBePrinted value.
	 * 
	 * @return the sectionWillBePrinted value
	 */
	public int getSectionWillBePrinted()
	{
		return sectionWillBePrinted;
	}

	/**
	 * Sets the specified order.
	 * 
	 * @param specifiedOrder the specified order
	 */
	public void setSpecifiedOrder( SpecifiedOrder specifiedOrder )
	{
		this.specifiedOrder = specifiedOrder;
	}

	/**
	 * Returns the specified order.
	 * 
	 * @return the specified order
	 */
	public SpecifiedOrder getSpecifiedOrder()
	{
		return specifiedOrder;
	}

	public void setGroupType( int groupType )
	{
		this.groupType = groupType;
	}

	public int getGroupType()
	{
		return groupType;
	}

	/**
	 * @param directionFormula
	 */
	public void setGroupDirectionFormula( FormulaField directionFormula )
	{
		// A null formula creates no handle and drops any handle set earlier.
		if( directionFormula != null )
		{
			groupDirectionFormulaRef = wrapFormula( directionFormula );
		}
		else
		{
			groupDirectionFormulaRef = null;
		}
		groupDirectionFormula = directionFormula;
	}

	/**
	 * @return the groupDirectionFormula
	 */
	public FormulaField getGroupDirectionFormula()
	{
		// While a handle exists, it takes precedence over the raw reference.
		if( groupDirectionFormulaRef != null )
		{
			return groupDirectionFormulaRef.get();
		}
		return groupDirectionFormula;
	}
}
