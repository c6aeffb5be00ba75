package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for all configuration elements.
 */
@JsonData
public class ConfigProperty extends SortID
{

    /** property is rendered but can not be edited */
    @Nonnull
    public final static String HIDDEN = "Hidden";

    /** clickable text that opens URL */
    @Nonnull
    public final static String LINK = "Link";

    /** label, text without input field */
    @Nonnull
    public final static String LABEL = "Label";

    /** label, text without input field */
    @Nonnull
    public final static String KEY_LABEL = "KeyLabel";

    /** simple text input field */
    @Nonnull
    public final static String SIMPLE_TEXT = "SimpleText";

    /** text input with multiline support */
    @Nonnull
    public final static String MULTILINE_TEXT = "MultiLineText";

    /** password input field */
    @Nonnull
    public final static String PASSWORD = "Password";

    /** file browser input field, selects directories */
    @Nonnull
    public final static String DIRECTORY = "Directory";

    /** file browser input field, allows to select existing files */
    @Nonnull
    public final static String FILE = "File";

    /** file upload input field with drag-n-drop support. */
    @Nonnull
    public final static String FILEUPLOAD = "FileUpload";

    /** number input, only whole numbers */
    @Nonnull
    public final static String FIX_NUMBER = "FixNumber";

    /** number input, real numbers allowed, point separated decimal digits */
    @Nonnull
    public final static String FLOAT_NUMBER = "FloatNumber";

    /** switch, true or false */
    @Nonnull
    public final static String BOOLEAN = "Boolean";

    /** button, text defines id/callback od client-side handler */
    @Nonnull
    public final static String BUTTON = "Button";

    /** color picker input */
    @Nonnull
    public final static String COLOR = "Color";

    /** combobox input field that allows text input, possible values are predefined */
    @Nonnull
    public final static String SELECT_EDIT = "SelectEdit";

    /** select that can optionally filter the values while typing and performs the search on the server */
    @Nonnull
    public final static String SELECT_FILTERED = "SelectFiltered";

    /** simple number slider */
    @Nonnull
    public final static String SIMPLE_SLIDER = "SimpleSlider";

    /** select input for languages */
    @Nonnull
    public final static String LANGUAGE_CHOOSER = "LanguageChooser";
    
    /** formatted multi-lingual text input */
    @Nonnull
    public final static String MULTILINGUAL_TEXT = "MultiLingualText";
    
    /** multi lined formatted multi-lingual text input */
    @Nonnull
    public final static String MULTILINGUAL_TEXT_MULTILINE = "MultiLingualMultiLineText";

    /** simple date selector */
    @Nonnull
    public final static String SIMPLE_DATE = "SimpleDate";

    /**
     * Sent to the client to pick the renderer; subclasses fix it, for example "Table" plus a
     * suffix or "RangeSlider", which has no constant here.
     */
    @Nonnull
    private final String type;

    /**
     * The only mutable field besides subclass state; its format must match the type, for example
     * "true" or "false" text for BOOLEAN or a RangeValue for "RangeSlider".
     */
    private Object value;

    private final String tooltip;

    @Nullable
    private final String placeholder;

    /**
     * @param sortid sort number
     * @param name internal name of property
     * @param type one of the supported types, dependent on type value transfer format differs
     * @param label rendered text of the property, can be html
     * @param value original value, format dependent on type
     * @param tooltip tooltip text that appears near the label
     * @param placeholder grey hint text appearing inside empty inputs
     */
    public ConfigProperty( int sortid,
                           @Nonnull String name,
                           @Nonnull String type,
                           String label,
                           @Nullable Object value,
                           @Nullable String tooltip,
                           @Nullable String placeholder )
    {
        // Name and label are handed to SortID, which holds them together with the sort number.
        super( sortid, name, label );
        this.type = type;
        // Stored as given without conversion or check against the type; callers and subclasses are
        // responsible for the matching format.
        this.value = value;
        this.tooltip = tooltip;
        // Some subclasses use this slot for other text, for example FileUploadConfigProperty
        // passes its button label here.
        this.placeholder = placeholder;
    }

    /**
     * type id, used in client ui to render specific design
     * @return type id, used in client ui to render specific design
     */
    @Nonnull
    public String getType()
    {
        return type;
    }

    /**
     * Current value of the object, format depends on {@link #getType()}
     * @return the current value
     */
    @Nullable
    public Object getValue()
    {
        return value;
    }

    /**
     * Overwrite the value of the property, format depends on {@link #getType()}
     * @param value the new value
     */
    public void setValue( Object value )
    {
        this.value = value;
    }

    /**
     * Tooltip that appears near the label
     * @return tooltip text
     */
    @Nullable
    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * Grey hint text appearing inside empty inputs.
     * @return placeholder text
     */
    @Nullable
    public String getPlaceholder()
    {
        return placeholder;
    }

}
