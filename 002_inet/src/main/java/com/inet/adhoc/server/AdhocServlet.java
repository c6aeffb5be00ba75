/*
 * Serves ad hoc reporting calls at one servlet path. A POST carries an XML request, which is
 * parsed, checked for permission and handed to a request processor kept in the session; the
 * processor's response is written back as XML. The service object comes from the shared instance
 * at init or from setRenderFactory, and a translator that maps paths through the servlet context
 * is attached to whichever arrives. If no service exists at init, the translator is kept until
 * setRenderFactory is called. Denied permission, an unavailable service and unexpected errors each
 * end in a small localized HTML error page with the matching HTTP status.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.AdHocService;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.io.Translator;
import com.inet.adhoc.server.cache.impl.permissions.AdhocPermissionChecker;
import com.inet.adhoc.server.visualdb.RemoteVisualDb;
import com.inet.http.PluginServlet;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.report.BaseUtils;
import com.inet.report.util.DesignerCCBridge;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.management.ServiceNotFoundException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdhocServlet extends HttpServlet implements PluginServlet {

  /**
   * Resolver held back when init found no service; setRenderFactory attaches it later.
   */
  private ContextPathResolver pendingResolver;

  public AdhocServlet() {
  }

  @Override
  public @Nonnull String getPathSpec() {
    return "/api/adhoc";
  }

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    // A service injected through setRenderFactory before init takes precedence over the shared
    // instance.
    AdHocService renderFactory = this.renderFactory;
    if (renderFactory == null) {
      renderFactory = AdHocService.getInstance();
    }
    ContextPathResolver pendingResolver = new ContextPathResolver(getServletContext());
    if (renderFactory != null) {
      this.renderFactory = renderFactory;
      this.renderFactory.setTranslator(pendingResolver);
    } else {
      // no service yet, the resolver is applied when the service is set
      this.pendingResolver = pendingResolver;
    }

  }

  /**
   * Replaces the service and, when init had no service for the resolver, attaches the stored
   * resolver to the new one.
   */
  public void setRenderFactory(AdHocService renderFactory) {
    this.renderFactory = renderFactory;
    if (pendingResolver != null) {
      this.renderFactory.setTranslator(pendingResolver);
    }
  }

  @Override
  @SuppressFBWarnings(value = "XXE_DOCUMENT", justification = "DTD is disabled to prevent XXE")
  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // Requests without a logged-in account fail before any session is created; the exception is
    // thrown outside the try, so it leaves this method instead of producing an error page.
    if (UserManager.getInstance().getCurrentUserAccountID() == null) {
      throw new AccessDeniedException();
    }
    try {
      // The session is created on demand because it holds the request processor across calls.
      HttpSession sess = req.getSession(true);
      // The caller needs either the shared ad hoc interface right or the remote data sources
      // permission to get any further; command-level checks follow for POST.
      if (!SystemPermissionChecker.checkSharedAccess("interface_adhoc")
          && !SystemPermissionChecker.checkAccess(AdhocPermissionChecker.REMOTE_DATA_SOURCES_PERMISSION)) {
        writeErrorPage(req.getLocale(), res, ErrorKind.forbidden);
        return;
      }
      RequestProcessor renderData = getRenderData(sess, req.getLocale());

      // A GET answers with a not-found page when the service is ready; a missing or unready
      // service leads to the 503 page through the ServiceNotFoundException handler.
      if ("GET".equalsIgnoreCase(req.getMethod())) {
        if ((renderFactory != null) && renderFactory.isReady()) {
          res.setContentType("text/html");
          res.setStatus(HttpServletResponse.SC_NOT_FOUND);
          ServletUtils.sendFileNotExist(req, res);
        } else {
          throw new ServiceNotFoundException();
        }
      } else if ("POST".equalsIgnoreCase(req.getMethod())) {
        // The root element of the posted XML body is read into a DefaultRequest.
        Document document = XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse(req.getInputStream());
        Element root = document.getDocumentElement();
        DefaultRequest request = new DefaultRequest();
        request.readXml(root);

        // Checked after parsing because the required permission depends on the command and its
        // VL_CMD property.
        if (!checkPermission(request)) {
          writeErrorPage(req.getLocale(), res, ErrorKind.forbidden);
          return;
        }

        Response response;
        // Without the plus version, designer requests get a plus-version error response instead of
        // being processed.
        if (request.isDesigner() && !DesignerCCBridge.isPlusVersion()) {
          response = new ErrorResponse(request, null, ErrorKey.plusVersionRequired, req.getLocale());
          ((ErrorResponse)response).setResponseType(1);
        } else {
          // A ResponseException carries a prepared response that is sent as a normal answer; any
          // other throwable is logged and wrapped in an ErrorResponse, so processing failures
          // still reach the client as XML with status 200.
          try {
            response = renderData.process(request, false);
          } catch (ResponseException ex) {
            response = ex.getResponse();
          } catch (Throwable t) {
            BaseUtils.error(t);
            response = new ErrorResponse(request, t);
          }
        }

        // The response is rendered in the processor's locale, which is not necessarily the locale
        // of this request.
        document = XmlUtil.newDocument();
        document.appendChild(response.toXml(document, renderData.getLocale()));
        res.setStatus(HttpServletResponse.SC_OK);
        res.setContentType("text/xml");
        ServletOutputStream os = res.getOutputStream();
        StreamResult sr = new StreamResult(os);
        XmlUtil.writeDocument(document, sr);
        os.close();
      } else {
        // Any other method gets 405 with an empty body.
        res.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      }
    } catch (ServiceNotFoundException e) {
      // Raised by the GET branch or by checkPermission when the service is missing or not ready;
      // reported as 503.
      writeErrorPage(req.getLocale(), res, ErrorKind.adhocInactive);
    } catch (Exception e) {
      if (BaseUtils.isError()) {
        BaseUtils.error(e);
      }
      writeErrorPage(req.getLocale(), res, ErrorKind.internalError);
    }
  }

  /**
   * Every VLRequest is decided by the remote data sources permission, whatever its VL_CMD value;
   * an unknown VL_CMD name is logged at debug level and reaches the same check. All other commands
   * require a ready service and the shared ad hoc interface right.
   */
  private boolean checkPermission(AdHocRequest request) throws ServiceNotFoundException {
    switch (request.getCommand()) {
      case VLRequest:
        HashMap props = request.getProperties();
        if ((props != null) && props.containsKey("VL_CMD")) {
          // Expects VL_CMD to hold an XMLString; valueOf throws IllegalArgumentException for a
          // name that is not a VisualDbCommand constant.
          String cmd = ((XMLString)props.get("VL_CMD")).getValue();
          try {
            if (!RemoteVisualDb.VisualDbCommand.valueOf(cmd).returnsResult()) {
              return SystemPermissionChecker.checkAccess(AdhocPermissionChecker.REMOTE_DATA_SOURCES_PERMISSION);
            }
          } catch (IllegalArgumentException e) {
            BaseUtils.debug(e);
          }
        }
        return SystemPermissionChecker.checkAccess(AdhocPermissionChecker.REMOTE_DATA_SOURCES_PERMISSION);
      default:
    }
    // Only commands other than VLRequest get here; a missing or unready service throws, so the
    // caller shows 503.
    if ((renderFactory != null) && renderFactory.isReady()) {
      return SystemPermissionChecker.checkSharedAccess("interface_adhoc");
    } else {
      throw new ServiceNotFoundException();
    }
  }

  @SuppressFBWarnings(value = "XSS_SERVLET", justification = "No user input")
  private void writeErrorPage(Locale locale, HttpServletResponse res, ErrorKind errorKind) throws IOException {
    res.setStatus(errorKind.getStatusCode());
    PrintWriter pw = res.getWriter();
    pw.write("<html><head><title>Sample Suite Ad Hoc Reporting</title></head>"
        + "<body><h1>" + errorKind.getStatusCode() + " - " + Messages
            .getLocalizedMessage(locale, "http.code" + errorKind.getStatusCode())
        + "</h1><p>" + Messages.getLocalizedMessage(locale, errorKind.getMessage().getKey()) + "</p></body>"
        + "</html>");
    pw.flush();
    pw.close();
  }

  @SuppressFBWarnings(value = "TRUST_BOUNDARY_VIOLATION", justification = "data are save")
  private RequestProcessor getRenderData(HttpSession sess, Locale locale) throws ServiceNotFoundException {
    RequestProcessor data = (RequestProcessor)sess.getAttribute("adhoc.renderdata");
    if (data == null) {
      data = renderFactory.getProcessor(locale);
      sess.setAttribute("adhoc.renderdata", data);
    }
    return data;
  }

  /**
   * Set by init or setRenderFactory; stays null when neither supplied a service.
   */
  private AdHocService renderFactory;

  /**
   * Pairs each error page kind with its HTTP status and message key.
   */
  private enum ErrorKind {
    forbidden(HttpServletResponse.SC_FORBIDDEN, ErrorKey.forbidden),
    adhocInactive(HttpServletResponse.SC_SERVICE_UNAVAILABLE, ErrorKey.adhocInactive),
    internalError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ErrorKey.internalError);

    private final int statusCode;

    private final ErrorKey message;

    ErrorKind(int statusCode, ErrorKey messsage) {
      this.statusCode = statusCode;
      this.message = messsage;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public ErrorKey getMessage() {
      return message;
    }


  }


  /**
   * Translator that turns a context-relative path into a file system path via
   * ServletContext.getRealPath, which returns null when the path cannot be mapped.
   */
  private static class ContextPathResolver implements Translator {

    private final ServletContext servletContext;

    public ContextPathResolver(ServletContext servletContext) {
      this.servletContext = servletContext;
    }

    @Override
    public String translate(String path) {
      return servletContext.getRealPath(path);
    }
  }
}
