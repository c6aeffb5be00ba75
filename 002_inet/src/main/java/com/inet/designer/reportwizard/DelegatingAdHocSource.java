/*
 * Wraps another request processor and forwards name, locale, availability and processing to it,
 * switching each non-null request into designer mode before passing it on. Engine creation and
 * cache-key lookup are forwarded only when the wrapped processor is also an engine provider;
 * otherwise both return null.
 */
package com.inet.designer.reportwizard;

import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.cache.ReportCacheKey;

import java.util.Locale;
import java.util.Properties;

/**
 * Simple facade for all request processor implementations.
 */
public class DelegatingAdHocSource implements RequestProcessor, EngineProvider {

    private final RequestProcessor delegate;

    /**
     * @param processor the processor this object delegates the method calls to
     */
    public DelegatingAdHocSource(RequestProcessor processor) {
        delegate = processor;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public Locale getLocale() {
        return delegate.getLocale();
    }

    @Override
    public Response process(AdHocRequest request, boolean responseRequired) throws ResponseException {
        if (request != null) {
            // The caller's request object is changed in place before it is forwarded. A null
            // request skips this step and goes to the delegate unchanged.
            request.enableDesigner();
        }
        return delegate.process(request, responseRequired);
    }

    @Override
    public boolean isAvailable() {
        return delegate.isAvailable();
    }

    @Override
    public Engine createEngine(Properties userProperties) throws ReportException {
        // The type check runs on every call, so the wrapped processor's type alone decides whether
        // an engine can be obtained.
        if (delegate instanceof EngineProvider) {
            return ((EngineProvider)delegate).createEngine(userProperties);
        }
        return null;
    }

    @Override
    public ReportCacheKey getKey(Properties userProperties) throws ReportException {
        if (delegate instanceof EngineProvider) {
            return ((EngineProvider)delegate).getKey(userProperties);
        }
        return null;
    }

}
