package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.field.ConfigurableField;
import com.inet.http.ClientMessageException;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.Type;
import com.inet.usersandgroups.api.ui.fields.FieldDefinition;
import com.inet.usersandgroups.api.ui.fields.UserUpdateData;
import com.inet.usersandgroups.api.ui.fields.values.FieldValue;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Definition object for a field. Can be based on a UserField or solely on a field key plus the label.
 * 
 * @param <T> the type of the underlying UserField
 */
public abstract class UserFieldDefinition<T> extends FieldDefinition implements ConfigurableField
{
    /** underlying user field or null */
    @Nullable
    private final UserField<T> userField;

    /** the definition of the editable flag */
    private UF_Editability editability = UF_Editability.USERS_CAN_CHANGE;

    /** the definition of the visibility */
    private UF_Visibility visibility = UF_Visibility.VISIBLE_FOR_ALL;

    /**
     * @param groupKey the group key
     * @param fieldKey the field key for the registration in UserFields
     * @param displayType the display type of the field
     * @param sortPrio the sort priority
     */
    public UserFieldDefinition( @Nonnull final String groupKey, @Nonnull final String fieldKey, @Nonnull final String displayType, final int sortPrio )
    {
        super( groupKey, Type.user, fieldKey, displayType, sortPrio );
        // Key-only definitions have no user field. Default value, label and getUserField all
        // handle this null.
        this.userField = null;
    }

    /**
     * @param groupKey the group key
     * @param groupingType the grouping type of the field
     * @param relatedUserField the user field this definition is related with
     * @param sortPrio the sort priority
     */
    public UserFieldDefinition( @Nonnull final String groupKey, final String groupingType, final int sortPrio, final UserField<T> relatedUserField )
    {
        // relatedUserField must not be null, because its key is read here and becomes the field
        // key.
        super( groupKey, Type.user, relatedUserField.getKey(), groupingType, sortPrio );
        this.userField = relatedUserField;
    }

    /**
     * Get the value for a user.
     * 
     * @param userAccount the user or null to create a new object
     * @return the value object
     */
    public abstract FieldValue getFieldValue( @Nullable UserAccount userAccount );

    /**
     * Convert the <code>rawValue</code> (the result of {@link com.inet.field.control.FieldControl#getRawValue()} to the
     * underlying type.
     * 
     * @param rawValue the value as string
     * @return object of related type
     */
    public abstract T convertFromString( String rawValue );

    /**
     * Validate the value with the registered user field, if there is one.
     * 
     * @param rawValue the value to validate
     * @throws ClientMessageException if the value is not valid
     */
    public void validate( final Object rawValue ) throws ClientMessageException
    {
        // The field to validate against is looked up by key in the recovery-enabled UserManager,
        // not taken from userField. If no field is registered under the key, every value passes.
        UserField field = UserManager.getRecoveryEnabledInstance().getField( getFieldKey() );

        if( field != null )
        {
            try
            {
                field.validate( rawValue );
            }
            catch( Throwable e )
            {
                // Every Throwable from validation, errors included, becomes a client message in
                // the form "label: message".
                throw new com.inet.http.ClientMessageException( getLabel() + ": " + e.getMessage() );
            }
        }
    }

    /**
     * Save the field data for the user into <code>userUpdateData</code>.<br>
     * There must be some stuff to do, but sometimes all is done from <code>rawValue</code> in
     * {@link #convertFromString(String)}.<br>
     * This the right method to call {@link UserUpdateData#addUserData(String, Object)}.
     * 
     * @param user the user
     * @param userUpdateData add here the user data
     * @param rawValue the value of field after {@link #convertFromString(String)}
     */
    public void save( UserAccount user, UserUpdateData userUpdateData, Object rawValue )
    {
        // By default the value is stored unchanged under the field key. Subclasses override this
        // when a conversion or extra data is needed.
        userUpdateData.addUserData( getFieldKey(), rawValue );
    }

    /**
     * Evaluates if this field is available for a user object or only for the administrator. The standard value is
     * UF_Visibility.VISIBLE_FOR_ALL.
     * 
     * @param userAccount Can be <code>null</code>
     * @return true, if the field is visible for the user according to the visibility definition
     * @see #getEditability()
     * @see #setEditability(UF_Editability)
     * @see #getVisibility()
     * @see #setVisibility(UF_Visibility)
     */
    public boolean isAvailable( UserAccount userAccount )
    {
        // Decided only by the visibility definition; a null account is passed through to it.
        return visibility.isVisibleFor( userAccount );
    }

    /**
     * This field support the batch edit of multiple users.
     * 
     * @return true, if the field is allowed to show for batch edit of multiple users
     */
    public boolean isBatchEditable()
    {
        return false;
    }

    /**
     * Return the default value (from the underlying {@link #userField}
     * 
     * @return The object related to the type <code>T</code> of this definition
     */
    @Nullable
    public T getDefaultValue()
    {
        if( userField != null )
        {
            return userField.getDefaultValue();
        }
        // Without a user field there is no default.
        return null;
    }

    /**
     * Set the default value
     * 
     * @param stringDefaultValue the new default value as String
     */
    public void setDefaultValue( String stringDefaultValue )
    {
        // Without a user field the new default is dropped and convertFromString is never called.
        if( userField != null )
        {
            userField.setDefaultValue( convertFromString( stringDefaultValue ) );
        }
    }

    /**
     * Gets the user field for this field.
     * 
     * @return the user field
     */
    @Nullable
    public UserField<T> getUserField()
    {
        return userField;
    }

    /** {@inheritDoc} */
    @Override
    public void setSortPrio( int sortPrio )
    {
        super.setSortPrio( sortPrio );
    }

    /**
     * The field.enable has the main General settings
     * 
     * @return true, if the editability is editable
     */
    protected boolean isEnabled()
    {
        // Enabled state comes only from the editability definition.
        return editability.isEditable();
    }

    /**
     * Get the definition of the editability
     * 
     * @return the editability definition
     */
    @Nonnull
    public UF_Editability getEditability()
    {
        return editability;
    }

    /**
     * Set the definition if the user can edit the field
     * 
     * @param editability the editability definition
     */
    public void setEditability( @Nonnull UF_Editability editability )
    {
        // The annotation is not checked at run time, so null is rejected here. This keeps
        // getEditability and isEnabled from ever meeting null.
        if( editability == null )
        {
            throw new IllegalArgumentException( "null!" );
        }
        this.editability = editability;
    }

    /**
     * Get the definition of the visibility
     * 
     * @return the visibility definition
     */
    @Nonnull
    public UF_Visibility getVisibility()
    {
        return visibility;
    }

    /**
     * Set the definition if the admin and/or user can see the field
     * 
     * @param visibility the visibility definition
     */
    public void setVisibility( @Nonnull UF_Visibility visibility )
    {
        // Rejecting null keeps isAvailable from ever calling into a null visibility.
        if( visibility == null )
        {
            throw new IllegalArgumentException( "null!" );
        }
        this.visibility = visibility;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        if( userField != null )
        {
            return userField.getLabel();
        }
        // Fallback label for key-only definitions, built from the field key.
        return "No label for: " + getFieldKey();
    }

}
