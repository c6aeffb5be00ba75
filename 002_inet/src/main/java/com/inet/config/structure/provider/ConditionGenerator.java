/*
 * Builds ConfigCondition trees and the ConfigConditionAction objects that tie a condition to a
 * property. Condition building is a staged fluent chain. createCondition yields
 * ConditionBuilderEmpty, and its property call yields ConditionBuilderLeft, which holds the key.
 * An operator method on that yields ConditionBuilderNeedsRight, which holds the key and the
 * operation, and its value call builds the condition. Each stage offers only the next step, so a
 * comparison cannot be finished without a key, an operator and a value. The Empty stage can also
 * combine finished conditions with and, or and not, and every action factory funnels into the
 * String-key conditionActionFor.
 */
package com.inet.config.structure.provider;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generator for {@link ConfigCondition}
 */
public class ConditionGenerator {

    /**
     * @return a builder to create a ConfigCondition step by step.
     */
    @Nonnull
    public ConditionBuilderEmpty createCondition() {
        // Each call returns a new, stateless builder, so callers can start any number of
        // independent chains.
        return new ConditionBuilderEmpty();
    }

    /**
     * @return a {@link ConfigCondition} which will always be false.
     */
    @Nonnull
    public ConfigCondition alwaysFalse() {
        // Returns the shared constant rather than a new instance, so callers get the same object
        // each time.
        return ConfigCondition.FALSE;
    }

    /**
     * @return a {@link ConfigCondition} which will always be true.
     */
    @Nonnull
    public ConfigCondition alwaysTrue() {
        return ConfigCondition.TRUE;
    }

    /**
     * Creates a new {@link ConfigConditionAction} with the specified values.
     *
     * @param condition The {@link ConfigCondition} to match for the action
     * @param propKey The property to apply the action on
     * @param action The {@link ConfigConditionAction.Action} to perform when the condition matches
     * @param value The property value for which the action will be performed
     * @return a new {@link ConfigConditionAction}
     */
    public ConfigConditionAction conditionActionFor( @Nonnull ConfigCondition condition,
                                                     @Nonnull ConfigKey propKey,
                                                     @Nonnull ConfigConditionAction.Action action,
                                                     String value ) {
        // Converts the key to its string form and delegates, so the null checks live in one place;
        // a null ConfigKey fails here on getKey before reaching them.
        return conditionActionFor( condition, propKey.getKey(), action, value );
    }

    public ConfigConditionAction conditionActionFor( @Nonnull ConfigCondition condition,
                                                     @Nonnull String propKey,
                                                     @Nonnull ConfigConditionAction.Action action,
                                                     String value ) {
        // The annotations are not enforced at runtime, so nulls are rejected explicitly; value is
        // exempt because enable and visible actions pass null for it.
        if( condition == null || propKey == null || action == null ) {
            throw new IllegalArgumentException("null not allowed");
        }
        return new ConfigConditionAction( action, propKey, condition, value );
    }

    /**
     * Enable and Visible actions carry no property value, so every overload of these passes null.
     */
    public ConfigConditionAction enableActionFor( @Nonnull ConfigCondition condition, @Nonnull ConfigKey propKey ) {
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.Enable, null );
    }

    public ConfigConditionAction enableActionFor( @Nonnull ConfigCondition condition, @Nonnull String propKey ) {
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.Enable, null );
    }

    public ConfigConditionAction visibleActionFor( @Nonnull ConfigCondition condition, @Nonnull ConfigKey propKey ) {
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.Visible, null );
    }

    public ConfigConditionAction visibleActionFor( @Nonnull ConfigCondition condition, @Nonnull String propKey ) {
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.Visible, null );
    }

    public ConfigConditionAction setValueActionFor( @Nonnull ConfigCondition condition,
                                                    @Nonnull ConfigKey propKey,
                                                    String value ) {
        // A null value is passed through unchanged; only the condition, key and action are
        // checked.
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.SetValue, value );
    }

    public ConfigConditionAction setValueActionFor( @Nonnull ConfigCondition condition,
                                                    @Nonnull String propKey,
                                                    String value ) {
        return conditionActionFor( condition, propKey, ConfigConditionAction.Action.SetValue, value );
    }

    /**
     * First stage of the chain: it starts either a single property comparison or a combination of
     * already finished conditions.
     */
    public static class ConditionBuilderEmpty {
        @Nonnull
        public ConditionBuilderLeft property( String key ) {
            if( key == null ) {
                throw new IllegalArgumentException("null not allowed");
            }
            return new ConditionBuilderLeft( key );
        }

        @Nonnull
        public ConditionBuilderLeft property( ConfigKey key ) {
            if( key == null ) {
                throw new IllegalArgumentException("null not allowed");
            }
            // Delegates to the String overload once the ConfigKey itself is known to be non-null.
            return property( key.getKey() );
        }

        @Nonnull
        public ConfigCondition and( @Nonnull ConfigCondition... args ) {
            if( args == null || args.length == 0 ) {
                throw new IllegalArgumentException( "must contain at least one element" );
            }
            // A single operand is returned as it is instead of being wrapped, so and(c) returns c
            // itself; or behaves the same way.
            if( args.length == 1 ) {
                return args[0];
            }
            return new ConfigCondition( ConfigCondition.Operation.And, (Object[])args );
        }

        @Nonnull
        public ConfigCondition not( @Nonnull ConfigCondition condition ) {
            if( condition == null ) {
                throw new IllegalArgumentException("null not allowed");
            }
            // Unlike and/or, this always wraps its one operand, even when given a condition that
            // is itself a negation.
            return new ConfigCondition( ConfigCondition.Operation.Not, condition );
        }

        @Nonnull
        public ConfigCondition or( @Nonnull ConfigCondition... args ) {
            if( args == null || args.length == 0 ) {
                // An empty or null array throws rather than producing a neutral TRUE or FALSE
                // condition.
                throw new IllegalArgumentException( "must contain at least one element" );
            }
            if( args.length == 1 ) {
                return args[0];
            }
            return new ConfigCondition( ConfigCondition.Operation.Or, (Object[])args );
        }
    }

    /**
     * Holds the chosen property key; every operator method builds a new NeedsRight stage from it,
     * so one Left can produce several comparisons.
     */
    public static class ConditionBuilderLeft {
        private String key;

        private ConditionBuilderLeft( String key ) {
            this.key = key;
        }

        @Nonnull
        public ConditionBuilderNeedsRight equals() {
            return new ConditionBuilderNeedsRight( key, ConfigCondition.Operation.Equals );
        }

        @Nonnull
        public ConditionBuilderNeedsRight contains() {
            return new ConditionBuilderNeedsRight( key, ConfigCondition.Operation.Contains );
        }

        @Nonnull
        public ConditionBuilderNeedsRight isIn() {
            return new ConditionBuilderNeedsRight( key, ConfigCondition.Operation.IsIn );
        }

        @Nonnull
        public ConditionBuilderNeedsRight gt() {
            return new ConditionBuilderNeedsRight( key, ConfigCondition.Operation.GT );
        }

        @Nonnull
        public ConditionBuilderNeedsRight lt() {
            return new ConditionBuilderNeedsRight( key, ConfigCondition.Operation.LT );
        }
    }

    public static class ConditionBuilderNeedsRight {
        /**
         * Both fields are set once in the private constructor, so only ConditionBuilderLeft can
         * create this final stage.
         */
        private ConfigCondition.Operation operation;
        private String                    key;

        private ConditionBuilderNeedsRight( String key, ConfigCondition.Operation op ) {
            this.key = key;
            this.operation = op;
        }

        @Nonnull
        public ConfigCondition value( @Nullable Object value ) {
            // Non-string values are turned into strings first: value(5) stores "5", and
            // value(null) stores the text "null", because String.valueOf on a null Object returns
            // that word.
            if( !( value instanceof String ) ) {
                value = String.valueOf( value );
            }
            // The finished condition holds the operation, the property key and the value, in that
            // order.
            return new ConfigCondition( operation, key, value );
        }
    }
}
