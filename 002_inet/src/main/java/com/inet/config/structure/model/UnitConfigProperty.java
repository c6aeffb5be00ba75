package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A number property with a selectable unit. The stored value is in the first unit; the client converts it with the
 * factor of the selected unit.
 */
@JsonData
public class UnitConfigProperty extends ConfigProperty
{
    /**
     * A unit of the number.
     */
    @JsonData
    public static class Unit
    {
        /**
         * Shown value = stored value × factor. Example: 120 seconds with factor 1/60 shows as 2
         * minutes.
         */
        private final double factor;

        private final String label;

        /**
         * @param factor the factor from the first unit to this unit, for example 1/60 from seconds to minutes
         * @param label the name of the unit
         */
        public Unit( double factor, String label )
        {
            this.factor = factor;
            this.label = label;
        }

    }

    /**
     * The order matters: the value is stored in the first unit and every factor is relative to it.
     */
    private final List<Unit> units;

    /**
     * @param sortid sort number
     * @param name internal name of the property
     * @param type the type of the number input
     * @param label visible text
     * @param value the value in the first unit
     * @param tooltip tooltip text
     * @param placeholder hint text inside the empty input
     * @param units the units, the first is the unit of the value
     */
    public UnitConfigProperty( int sortid, @Nonnull String name, @Nonnull String type, String label, String value, String tooltip,
                               String placeholder, List<Unit> units )
    {
        super( sortid, name, type, label, value, tooltip, placeholder );
        // The list is kept by reference, not copied.
        this.units = units;
    }
}
