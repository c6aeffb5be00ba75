package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Simple slider bar input.
 */
@JsonData
public class SliderConfigProperty extends ConfigProperty
{

    @JsonData
    public static class RangeValue
    {

        /**
         * Kept as text; this class does not check that the values are numbers or that they lie in
         * order.
         */
        private final String firstValue;

        private final String secondValue;

        /**
         * @param firstValue the first value of the range
         * @param secondValue the second value of the range
         */
        public RangeValue( String firstValue, String secondValue )
        {
            super();
            this.firstValue = firstValue;
            this.secondValue = secondValue;
        }

        /**
         * @return the firstValue
         */
        public String getFirstValue()
        {
            return firstValue;
        }

        /**
         * @return the secondValue
         */
        public String getSecondValue()
        {
            return secondValue;
        }

    }

    @JsonData
    public static class SliderBound
    {

        private final Number value;

        private final String label;

        /**
         * @param value the bound value
         * @param label the bound label
         */
        public SliderBound( Number value, String label )
        {
            super();
            this.value = value;
            this.label = label;
        }

        /**
         * @return the label
         */
        public String getLabel()
        {
            return label;
        }

        /**
         * @return the value
         */
        public Number getValue()
        {
            return value;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            // Returns only the label, so a null label gives null.
            return label;
        }
    }

    @Nonnull
    private SliderBound lowerBound;

    @Nonnull
    private SliderBound upperBound;

    /**
     * True by default, but both constructors overwrite it with their argument.
     */
    private boolean showValue = true;

    @Nullable
    private String unit;

    /**
     * @param sortId sort number
     * @param id internal name of the property
     * @param label visible text
     * @param value slider value
     * @param tooltip tooltip text
     * @param lowerBound lower slider bound
     * @param upperBound upper slider bound
     * @param showValue if true the slider contains a text field to edit the slider value
     */
    public SliderConfigProperty( int sortId,
                                 @Nonnull String id,
                                 String label,
                                 String value,
                                 String tooltip,
                                 @Nonnull SliderBound lowerBound,
                                 @Nonnull SliderBound upperBound,
                                 boolean showValue )
    {
        // The value is passed as text; it is not checked against the bounds.
        super( sortId, id, SIMPLE_SLIDER, label, value, tooltip, null );
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.showValue = showValue;
    }

    /**
     * @param sortId sort number
     * @param id internal name of the property
     * @param label visible text
     * @param firstvalue first value of the range
     * @param secondvalue second value of the range
     * @param tooltip tooltip text
     * @param lowerBound lower slider bound
     * @param upperBound upper slider bound
     * @param showValue if true the slider contains a text field to edit the slider value
     */
    public SliderConfigProperty( int sortId,
                                 @Nonnull String id,
                                 String label,
                                 String firstvalue,
                                 String secondvalue,
                                 String tooltip,
                                 @Nonnull SliderBound lowerBound,
                                 @Nonnull SliderBound upperBound,
                                 boolean showValue )
    {
        // The type is "RangeSlider" instead of SIMPLE_SLIDER and the value is a RangeValue holding
        // both ends.
        super( sortId, id, "RangeSlider", label, new RangeValue( firstvalue, secondvalue ), tooltip, null );
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.showValue = showValue;
    }

    /**
     * @param unit text visible behind the number input field
     * @return this
     */
    public SliderConfigProperty setUnit( String unit )
    {
        // Returns this so it can be chained after the constructor.
        this.unit = unit;
        return this;
    }

    /**
     * @return the lowerBound
     */
    public SliderBound getLowerBound()
    {
        return lowerBound;
    }

    /**
     * @return the upperBound
     */
    public SliderBound getUpperBound()
    {
        return upperBound;
    }

    /**
     * @return the showValue
     */
    public boolean isShowValue()
    {
        return showValue;
    }

}
