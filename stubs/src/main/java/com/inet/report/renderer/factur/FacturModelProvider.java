/*
 * Stand-in for the Factur-X renderer's model provider: the service that describes the data model
 * of the Factur-X invoice profiles. A plugin that renders Factur-X registers it; none is part of
 * this program.
 */
package com.inet.report.renderer.factur;

import com.inet.report.renderer.factur.model.FacturProfileModel;
import com.inet.report.renderer.factur.model.ProfileLevel;

/**
 * Describes the data models of the Factur-X profiles.
 */
public interface FacturModelProvider
{
    /**
     * Returns the data model of a profile.
     * @param level the profile
     * @return the model
     */
    FacturProfileModel getProfileMode( ProfileLevel level );

    /**
     * Returns a piece of information about a profile, for example its "name".
     * @param level the profile
     * @param key the key of the information
     * @return the value
     */
    String getProfileData( ProfileLevel level, String key );
}
