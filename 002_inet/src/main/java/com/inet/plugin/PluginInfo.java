package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the main class of a plugin. Each attribute is read by {@link ServerPluginDescription} under its own name,
 * like the keys of a plugin.properties file.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    /**
     * @return the unique id of the plugin
     */
    String id();

    /**
     * @return the version of the plugin, for example "26.10.216"
     */
    String version();

    /**
     * @return the groups of the plugin, separated with semicolons
     */
    String group() default "";

    /**
     * @return the flags of the plugin like "core" or "designer", separated with semicolons
     */
    String flags() default "";

    /**
     * @return the resource path of the plugin icon
     */
    String icon() default "";

    /**
     * @return the jar files inside of the plugin archive that are added to the class path, separated with semicolons
     */
    String internal() default "";

    /**
     * @return the packages that this plugin shares with the plugins that depend on it, separated with semicolons
     */
    String packages() default "";

    /**
     * @return the ids of the required plugins, each optional with a version after a comma, separated with semicolons
     */
    String dependencies() default "";

    /**
     * @return the ids of the plugins that are used if they are available, separated with semicolons
     */
    String optionalDependencies() default "";
}
