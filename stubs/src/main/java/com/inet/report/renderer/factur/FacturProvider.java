/*
 * Stand-in for the Factur-X renderer's service: gives access to its model provider. A plugin that
 * renders Factur-X registers it; none is part of this program.
 */
package com.inet.report.renderer.factur;

/**
 * The Factur-X renderer service.
 */
public interface FacturProvider
{
    /**
     * Returns the provider of the profile models.
     * @return the model provider
     */
    FacturModelProvider getModelProvider();
}
