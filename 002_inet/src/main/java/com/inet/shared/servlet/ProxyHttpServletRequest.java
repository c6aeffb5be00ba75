package com.inet.shared.servlet;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.EncodingFunctions;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Wrapper for request with support for X-Forwarded-Context and X-Forwarded-Prefix.
 */
@InternalApi
public class ProxyHttpServletRequest extends HttpServletRequestWrapper {

  private String requestUri;

  private HttpSession session;

  ProxyHttpServletRequest(HttpServletRequest request) {
    super(request);
  }

  /**
   * Return a proxy request for the given request. If the request is already a proxy request it will be returned
   * unchanged.
   *
   * @param request the default request
   * @return the new request that is either a wrapper of the default request or the request itself
   */
  @Nonnull
  public static ProxyHttpServletRequest wrapRequestIfNeeded(HttpServletRequest request) {
    if (request instanceof ProxyHttpServletRequest) {
      return (ProxyHttpServletRequest)request;
    }
    return new ProxyHttpServletRequest(request);
  }

  @Override
  public String getRequestURI() {
    // Built once and cached, so later parameter or header changes do not affect it.
    if (requestUri == null) {
      requestUri = buildRequestUri();
    }
    return requestUri;
  }

  @Nonnull
  private String buildRequestUri() {
    String overwriteContext = getParameter("context");
    String proxyContext = getProxyContext(this);
    // The "context" parameter replaces the whole path after the proxy context, but only when a
    // proxy context exists. A missing leading slash is added unless the value is empty.
    if (overwriteContext != null && proxyContext != null) {
      if (overwriteContext.length() > 0 && !overwriteContext.startsWith("/")) {
        overwriteContext = "/" + overwriteContext;
      }
      return proxyContext + EncodingFunctions.encodeUrlPath(overwriteContext);
    } else if (proxyContext != null) {
      // the request URI may contain the real context only in encoded form, so compare and encode it if needed
      String encodedRealContext = super.getContextPath();
      String requestURI = super.getRequestURI();
      // If the raw context is not a prefix of the URI, the encoded context's length is used to
      // strip it. For example, proxy context "/p", context "/ctx" and URI "/ctx/a" give "/p/a".
      if (!requestURI.startsWith(encodedRealContext)) {
        encodedRealContext = EncodingFunctions.encodeUrlPath(encodedRealContext);
      }
      // remove the real context from the uri and add the proxy context
      return proxyContext + requestURI.substring(encodedRealContext.length());
    } else {
      return super.getRequestURI();
    }
  }

  @Override
  public String getContextPath() {
    String proxyContext = getProxyContext(this);
    if (proxyContext == null) {
      return super.getContextPath();
    } else {
      return proxyContext;
    }
  }

  @Override
  public StringBuffer getRequestURL() {
    StringBuffer requestURL = getHttpServerPort(this);
    requestURL.append(getRequestURI());

    return requestURL;
  }

  @Override
  public String getHeader(String name) {
    if (name.equalsIgnoreCase("host")) {
      // so if we are behind a proxy, we want the host header to be the actual host
      String proxyUrl = getParameter("http_server_port");
      if (proxyUrl != null) {
        int pos = proxyUrl.indexOf("://");
        if (pos > 0) {
          return proxyUrl.substring(pos + 3);
        }
      }
    }

    return super.getHeader(name);
  }

  @Override
  public boolean isSecure() {
    StringBuffer proxyServer = getHttpServerPort(this);
    // Security is decided only by the scheme of the resolved server URL.
    return proxyServer.toString().startsWith("https:");
  }

  @Override
  public HttpSession getSession() {
    // A session set through setSession takes precedence over the container's session in both
    // getSession variants.
    if (session != null) {
      return session;
    }
    return super.getSession();
  }

  @Override
  public HttpSession getSession(boolean create) {
    if (session != null) {
      return session;
    }
    return super.getSession(create);
  }

  /**
   * Set a session to be returned by getSession.
   * Work on any wrapped ProxyRequest. The first parameter can be any {@link HttpServletRequest}. The session is
   * only set if a ProxyRequest is found.
   *
   * @param request any {@link HttpServletRequest}
   * @param session the session
   */
  public static void setSession(ServletRequest request, HttpSession session) {
    // Walks the whole wrapper chain and sets the session on every proxy wrapper found. It stops at
    // the first request that is not a wrapper.
    while (request instanceof HttpServletRequestWrapper) {
      if (request instanceof ProxyHttpServletRequest) {
        ((ProxyHttpServletRequest)request).session = session;
      }
      request = ((HttpServletRequestWrapper)request).getRequest();
    }
  }

  /**
   * Resolve the proxy context.
   *
   * @param req the request
   * @return the proxy context or null if there is no proxy used
   */
  public static String getProxyContext(HttpServletRequest req) {
    // Precedence is the application_context parameter, then X-Forwarded-Context, then
    // X-Forwarded-Prefix. It returns null only if all three are absent.
    String proxyContext = req.getParameter("application_context");
    if (proxyContext == null) {
      proxyContext = req.getHeader("X-Forwarded-Context");
    }
    if (proxyContext == null) {
      proxyContext = req.getHeader("X-Forwarded-Prefix");
    }
    if (proxyContext != null) {
      // Only one trailing slash is removed. For example, "app/" becomes "/app", and "/" becomes
      // "", which stays non-null and still counts as a proxy context.
      if (proxyContext.endsWith("/")) { // remove a trailing slash
        proxyContext = proxyContext.substring(0, proxyContext.length() - 1);
      }
      if (proxyContext.length() > 0 && !proxyContext.startsWith("/")) { // ensure a leading slash
        proxyContext = "/" + proxyContext;
      }
    }
    return proxyContext;
  }

  public static String getContextPath(HttpServletRequest req) {
    String proxyContext = getProxyContext(req);
    if (proxyContext == null) {
      return req.getContextPath();
    } else {
      return proxyContext;
    }
  }

  /**
   * Returns a StringBuffer, which is as close to the root of the server as possible. Mostly something like
   * http://localhost:8080
   *
   * @param req Request
   * @return the server URL
   */
  @SuppressFBWarnings(value = "SERVLET_SERVER_NAME",
                      justification = "Jetty already response with 'Bad Message 400 reason: No Host'")
  public static StringBuffer getHttpServerPort(HttpServletRequest req) {
    // prefer the http_server_port parameter if it is set
    String proxyServer = null;
    // A failure while reading the parameter is ignored and falls back to ServerPortResolver.
    try {
      proxyServer = req.getParameter("http_server_port");
    } catch (Throwable t) {
      // ignore
    }
    if (proxyServer != null) {
      return new StringBuffer(proxyServer);
    }
    return new ServerPortResolver().resolve(req);
  }

  public static boolean isProxyRequest(HttpServletRequest request) {
    return request.getHeader("X-Forwarded-Host") != null || request.getHeader("X-Forwarded-Server") != null;
  }
}
