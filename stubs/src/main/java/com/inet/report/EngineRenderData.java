/*
 * Stand-in for the report engine's the render data of the viewer: renders nothing.
 */
package com.inet.report;

/**
 * The render data of the viewer: renders nothing.
 */
public class EngineRenderData
{
}
