package com.inet.config.internal;

/** TODO skeleton own-platform */
public class LicenseCallbackPluginServlet extends javax.servlet.http.HttpServlet implements com.inet.http.PluginServlet
{
}
