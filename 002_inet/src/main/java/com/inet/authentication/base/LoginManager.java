package com.inet.authentication.base;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.FormLoginServlet;
import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.RemoteLoginProcessor;
import com.inet.authentication.stayloggedin.StayLoggedInHandler;
import com.inet.config.ConfigKey;
import com.inet.config.RecoveryConfigValue;
import com.inet.error.ErrorCode;
import com.inet.error.ServiceUnavailableException;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.error.HttpFailedException;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.servlet.CookieWithSameSite;
import com.inet.http.servlet.DisabledNtlmServletResponse;
import com.inet.http.servlet.SessionStore;
import com.inet.http.utils.Browser;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.SecurityEventLog;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtension;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.veto.VetoManager;
import com.inet.search.veto.UserSearchIndexVetoPower;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

@InternalApi
public class LoginManager {

    enum SignUpMode {
        /** sign up is not possible */
        No,
        /** sign up is currently not possible but it can be done */
        Available,
        /** sign up is allowed and creates a new user */
        CreateNewUser,
    }

    static {
        // register to be notified when authentication plugins are available
        DynamicExtensionManager.getInstance().registerListener(AuthenticationProvider.class, (descs) -> refreshAuthState());

        // Changing the master password reloads the provider state asynchronously on the common
        // pool, not inside the config callback.
        new RecoveryConfigValue<String>(ConfigKey.MASTER_PASSWORD) {
            @Override
            protected void setValue(String strValue) throws IllegalArgumentException {
                //defer reload of authentication settings
                ForkJoinPool.commonPool().execute( () -> refreshAuthState());
            }
        };
    }

    /**
     * configuration to enable if a non Admin can create a new user account.
     */
    private static final RecoveryConfigValue<Boolean> allowNewUser = new RecoveryConfigValue<Boolean>(ConfigKey.AUTHENTICATION_ALLOW_NEW_USER);

    /**
     * configuration of the enabled authentications providers
     */
    private static final RecoveryConfigValue<HashMap<String, String>[]> authSettings = new RecoveryConfigValue<HashMap<String, String>[]>(ConfigKey.AUTHENTICATION_SETTINGS) {
        @Override
        protected void setValue(@Nullable String strValue) throws IllegalArgumentException {
            // The new value must be stored before refreshAuthState reads it through
            // authSettings.get().
            super.setValue(strValue);
            refreshAuthState();
        }
    };

    private static AuthState authState;

    /**
     * The current logged in user info is stored in the HTTP session.
     */
    public static final String WEB_USER_INFO = "WebUserInfo";

    /**
     * The exception during login is stored under this key as request attribute.
     */
    public static final String LOGIN_EXCEPTION = "Login.Exception";

    static {
        LoginApiAccessor.setInstance(new SignUpApiAccessor());
    }

    /**
     * The sign up state of the current HTTP session is stored with this key.
     */
    private static final String ADD_SIGN_UP_STATE = "SignUp.State"; //$NON-NLS-1$

    /**
     * The session contains a marker of the last logout of the user session as value of this key.
     */
    private static final String LOGOUT_INFO = "Logout.timestamp";

    /**
     * Add to the cookie a value to find the matching authentication description for the matching plugin in the next
     * request to authenticate the client.
     */
    private static final String AUTHENTICATION_DESCRIPTION_COOKIE = "AUTHENTICATION_DESCRIPTION_COOKIE";

    private static final DynamicExtension<LoginListener> loginListeners = new DynamicExtension<LoginListener>(LoginListener.class);

    private static final long START_TIME = System.currentTimeMillis();

    LoginManager() {
    }

    private static void refreshAuthState() {
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        // The state is only rebuilt while the plugin manager is in INIT. authSettings is tested
        // for null because a listener in the static block above can fire before this field is
        // assigned.
        if (authSettings != null && ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT) {
            List<AuthenticationProvider> providers = manager.get(AuthenticationProvider.class);
            // The whole AuthState is replaced with one assignment, so readers see either the old
            // lists or the new ones and never a half-built mix.
            authState = new AuthState(providers, authSettings.get());
        }
    }

    /**
     * The state is built lazily on first use. If the plugin manager is not in INIT yet, authState
     * stays null and callers that dereference it will fail.
     */
    private static void ensureAuthState() {
        if (authState == null) {
            refreshAuthState();
        }
    }

    /**
     * Get all deployed providers.
     * <p>
     * This list can be used to check if for example a LDAP plugin is deployed.
     *
     * @return the deployed providers
     */
    @Nonnull
    public static List<AuthenticationProvider> getProviders() {
        ensureAuthState();
        return authState.providers;
    }

    /**
     * Check if a guest account is configured
     * @return true, if a guest account is configured
     */
    public static boolean isGuestAccount() {
        ensureAuthState();
        return authState.guestAccountName != null;
    }

    /**
     * Get the name of the guest account login.
     * @return the name of the guest account login,  null if not exists
     */
    public static String getGuestAccountName() {
        ensureAuthState();
        return authState.guestAccountName;
    }

    /**
     * Check if the user manager has any authentication description which can create a new account.
     * <br>
     * For example master login cannot create a new account.
     *
     * @return true if there is any authentication description which allow a new named account
     */
    public static boolean isUserCanRegister() {
        ensureAuthState();

        if (!allowNewUser.get().booleanValue()) {
            return false;
        }

        // "master" and "guest" never allow sign-up, "product" allows it only in CreateNewUser
        // mode, and any other (remote) description allows it.
        for (AuthenticationDescription auth : authState.browserDescriptions) {
            switch (auth.getName()) {
                case "master":
                    // ignore master password login, the master cannot create new accounts
                    break;
                case "product":
                    if (authState.signUpMode != SignUpMode.CreateNewUser) {
                        break;
                    }
                    return true;
                case "guest":
                    // ignore Guest user login
                    break;
                default:
                    // all remote login can create new accounts, this add the possibility to create a new account for
                    // all remote logins
                    return true;
            }
        }

        if (authState.signUpMode == SignUpMode.CreateNewUser) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check that we can modify the password of the current user.
     *
     * @return true, if we are allowed to surly update the password.
     */
    public static boolean isUserCanChangePassword() {
        ensureAuthState();

        return authState.signUpMode != SignUpMode.No;
    }

    /**
     * Check if this is a request reader should get the data directly and not the html page. With this we send to SSO
     * (Single Sign On) clients only the requested data, without the need to parse the page
     *
     * @param request the http request
     * @return true, if this is a request from an application, this does not need a html page
     */
    public static boolean isApplicationRequest(@Nonnull HttpServletRequest request) {
        String accept = request.getHeader("Accept");
        // Clients without an Accept header are treated as applications.
        if (accept == null) {
            return true;
        }
        if (accept.contains("application/json")) {
            return true;
        }
        Browser browser = Browser.parseBrowser(request.getHeader("User-Agent"));
        switch (browser) {
            case Java:
            case HdMobile:
            case HdApplication:
            case PDFCNetViewer:
            case PDFCNUnit:
            case Designer:
                return true;

            default:
                // mark init requests send by xhr requests from any browser
                if (accept.contains("text/html")) {
                    return false;
                }
                return !(accept.endsWith("*/*") && (browser == Browser.IE));
        }
    }

    public static void userLoggedOut(HttpServletRequest req, HttpServletResponse res) {
        if (req != null && res != null) {
            StayLoggedInHandler.handleCookie(null, req, res, false);
        }

        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        if (account != null) {
            for (LoginListener loginListener : loginListeners.get()) {
                try {
                    loginListener.userLoggedOut(account);
                } catch (Exception ex) {
                    LoginProcessor.LOGGER.error(ex);
                }
            }
        }

        SecurityEventLog.UserLogout.log();

        // Without a request, the session comes from SessionStore. Logout listeners and the
        // security log run even when there is no session.
        HttpSession session = req != null ? req.getSession(false) : SessionStore.getHttpSession();
        if (session == null) {
            return;
        }
        // A copy of the names is made first so attributes can be removed while looping over them.
        for (String attributeName : Collections.list(session.getAttributeNames())) {
            session.removeAttribute(attributeName);
        }

        // set the logout marker to avoid a direct reconnect
        session.setAttribute(LOGOUT_INFO, Boolean.TRUE);

        if (res != null) {
            // remove the cookie for the default provider selection
            setAuthenticationDescriptionCookie("", req, res);
        }
    }

    /**
     * Set the http request information into single sign on (SSO) provider, like Windows authentication. Also init basic
     * authentication. This will send direct a html 401 error for clients as browser.
     *
     * @param req The http request
     * @param res The serlet response
     * @return True, if the initialization was done, false if the return result should be send to client.
     */
    public static boolean initHttpRequest(HttpServletRequest req, HttpServletResponse res) {
        try {
            LoginProcessor loginprocessor = null;
            HttpSession session = req.getSession(false);

            boolean initBasicAnnonymousAllowed = false;
            if (session != null) {
                Object loginProcessor = getLoginProcessor(session);
                if (loginProcessor instanceof LoginProcessor) {
                    loginprocessor = (LoginProcessor) loginProcessor;
                    // ignore browser login for guest user, init windows login for public resources
                    if (loginprocessor.getLoginSource() == "guest" && !req.getRequestURI().contains("/public")) {
                        return true;
                    }
                    if (loginProcessor instanceof ServletLoginProcessor) {
                        ((ServletLoginProcessor) loginProcessor).setRequest(req);
                    }
                    // An already logged-in session goes on to the NTLM check and the
                    // stay-logged-in cookie check.
                    initBasicAnnonymousAllowed = applyLoginProcessor(loginprocessor, req, res);
                } else if (session.getAttribute(LOGOUT_INFO) != null) {
                    // user logged out, try login for forwarded windows user
                    return handleNtlmLogin(req.getHeader("Authorization"), req, res);
                }
            }

            SignUpState signUpState = getSignUpState(req);
            // A sign-up flow replaces the session processor and turns off the shortcut above.
            if (signUpState != null) {
                loginprocessor = signUpState.loginProcessor;
                initBasicAnnonymousAllowed = false;
            }

            String authorization = req.getHeader("Authorization");
            if (initBasicAnnonymousAllowed) {
                StayLoggedInHandler.checkCookie(session, req, res);
                return handleNtlmLogin(authorization, req, res);
            } else if (loginprocessor == null) {
                // A valid stay-logged-in cookie finishes the request without creating a processor.
                if (StayLoggedInHandler.handleCookie(null, req, res, true)) {
                    return true;
                }
            }

            boolean applicationRequest = LoginManager.isApplicationRequest(req);

            if (loginprocessor == null) {
                loginprocessor = createLoginProcessor(authorization, req, res, applicationRequest);
            }

            // A remote processor runs the client handshake when the client sent an Authorization
            // header or no login is known yet. An already logged in remote processor without a
            // header skips it.
            if (loginprocessor instanceof RemoteLoginProcessor && (authorization != null || loginprocessor.getLoginID() == null)) {
                RemoteLoginProcessor remoteProcessor = (RemoteLoginProcessor) loginprocessor;
                // Creates the session if it does not exist yet, so the processor stored below has
                // a session to live in.
                req.getSession();
                List<AuthenticationDescription> descriptions = selectAuthenticationDescriptions(req, applicationRequest);
                // With more than one login option, NTLM is hidden from the browser so it does not
                // negotiate Windows login on its own before the user chooses.
                if (hasMultipleLoginOptions(req, applicationRequest, descriptions)) {
                    //fake NTLM for browser
                    res = new DisabledNtlmServletResponse(res);
                }
                // A failed handshake keeps the processor in the session so the next round of the
                // exchange can continue, logs the failure, and returns false because the response
                // holds the challenge.
                if (!remoteProcessor.transferClientLoginData(req, res)) {
                    setSessionLoginProcessor(req, loginprocessor);
                    notifyLoginFailed(authorization, req, res);
                    return false;
                }
                if (loginprocessor.getLoginID() != null) {
                    AuthenticationDescription authenticationDescription = loginprocessor.getAuthenticationDescription();
                    if (authenticationDescription != null) {
                        // add default authentication description at the cookie
                        setAuthenticationDescriptionCookie(authenticationDescription.getName(), req, res);
                    }
                }
            }

            if (loginprocessor != null && signUpState == null) {
                try {
                    applyLoginProcessor(loginprocessor, req, res);
                } catch (ClientMessageException ex) {
                    if (!"/login/windows".equals(req.getServletPath())) {
                        throw ex;
                    }
                    // answer the windows login with status 401 on the original response
                    for (res = res; res instanceof HttpServletResponseWrapper; res = (HttpServletResponse) ((HttpServletResponseWrapper) res).getResponse()) {
                        // find original
                    }
                    res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    // The wrapper drops the status the error handler sets, so the 401 set just
                    // before is kept and the client is asked to authenticate again.
                    ServletErrorHandler.sendErrorPage(req, new HttpServletResponseWrapper(res) {
                        @Override
                        public void setStatus(int sc) {
                            // ignore, keep the status 401
                        }
                    }, ex);
                    return false;
                }
            }
        } catch (Exception e) {
            LoginProcessor.LOGGER.error(e);
            req.setAttribute(LOGIN_EXCEPTION, e);
        }
        // The request can only go on if nothing was written yet. After an exception it is logged
        // and stored under LOGIN_EXCEPTION, and only a committed response stops the request.
        return !res.isCommitted();
    }

    /**
     * Check if the windows forwarded user is correct, without setting this as current login. This method return false if
     * the result have to be send.
     */
    private static boolean handleNtlmLogin(String authorization, @Nonnull HttpServletRequest req,
                                           @Nonnull HttpServletResponse res) {
        if (authorization != null && authorization.startsWith("NTLM ")) {
            // A POST with an empty body and an NTLM header only checks the credentials. Each
            // description is tried until one gives a RemoteLoginProcessor, and the processor is
            // not kept.
            if ("POST".equals(req.getMethod()) && req.getContentLength() == 0) {
                // check if this is a call that want to know if the NTLM data are correct
                List<AuthenticationDescription> descriptions = getAuthenticationDescriptions(req);
                for (AuthenticationDescription desc : descriptions) {
                    try {
                        AuthenticationProvider provider = desc.getProvider();
                        LoginProcessor loginprocessor = provider.createLoginProcessor(desc, authorization, req, true);
                        if (loginprocessor instanceof RemoteLoginProcessor) {
                            // don't set this as current processor, we don't want a session be created just for this information
                            return ((RemoteLoginProcessor) loginprocessor).transferClientLoginData(req, res);
                        }
                    } catch (RuntimeException ex) {
                        // check next, maybe NTLM is not the right login
                    }
                }
            }
        }
        return !res.isCommitted();
    }

    /**
     * Init the user data in the server manager. This method is for call from the plugin dispatcher if it determines the
     * session is new and want to restore the previous logged in user.
     */
    public static void initUserAccount(@Nonnull HttpSession session) {
        Object loginProcessor = getLoginProcessor(session);
        if (loginProcessor instanceof LoginProcessor) {
            applyLoginProcessor((LoginProcessor) loginProcessor, null, null);
        }
    }

    /**
     * Get the login processor that is stored in the session.
     *
     * @param session the session that holds the data
     * @return the stored login processor or null, if no information are in the session or the session is invalid
     */
    public static LoginProcessor getLoginProcessor(@Nonnull HttpSession session) {
        try {
            Object loginProcessor = session.getAttribute(WEB_USER_INFO);
            return loginProcessor instanceof LoginProcessor ? (LoginProcessor) loginProcessor : null;
        } catch (IllegalStateException e) {
            // The session is invalid, don't use it.
            return null;
        }
    }

    private static boolean applyLoginProcessor(@Nonnull LoginProcessor loginprocessor, HttpServletRequest req, HttpServletResponse res) {

        // A resolved account becomes the current user of this thread. Otherwise this only reports
        // whether the processor has a login ID.
        GUID userAccountID = FormLoginServlet.getUserAccountIDInternal(loginprocessor, req, res);
        if (userAccountID != null) {
            LoginProcessor.setCurrent(loginprocessor);
            UserManager.getInstance().setCurrentUserAccountID(userAccountID);
            return true;
        }
        return loginprocessor.getLoginID() != null;
    }

    /**
     * Create a login processor from the current request. If possible without user interaction.
     *
     * @param authorization the auth value from the client
     * @param req The http request
     * @param res the http response, can be modified if the processor need more authentication (forms).
     * @return The loginprocessor, or null if the user must login in browser.
     */
    public static LoginProcessor createLoginProcessor(@Nullable String authorization, @Nonnull HttpServletRequest req,
                                                      @Nonnull HttpServletResponse res, boolean isApplication) {

        // With Basic credentials, every description is tried in turn. The first candidate is kept
        // as a fallback, but a later candidate with a valid login wins.
        boolean isBasic = authorization != null && authorization.startsWith("Basic ");
        LoginProcessor loginprocessor = null;
        RuntimeException exception = null;
        for (AuthenticationDescription desc : selectAuthenticationDescriptions(req, isApplication)) {
            try {
                AuthenticationProvider provider = desc.getProvider();
                LoginProcessor candidate = provider.createLoginProcessor(desc, authorization, req, isApplication);
                if (candidate == null) {
                    // the provider returned no login processor
                    continue;
                }
                if (FormLoginServlet.getUserAccountIDInternal(candidate, req, res) != null || candidate.getLoginID() != null) {
                    // the login processor has a valid login
                    if (!isTokenLoginSource(provider.name())) { // don't cache the token provider
                        setSessionLoginProcessor(req, candidate);
                        // add default authentication description at the cookie
                        setAuthenticationDescriptionCookie(desc.getName(), req, res);
                    }
                    return candidate;
                }
                // Without Basic, the first candidate that is not null is returned even before it
                // has a login, so it can ask for credentials itself.
                if (isBasic) {
                    if (loginprocessor == null) {
                        loginprocessor = candidate;
                    }
                    continue;
                }
                return candidate;
            } catch (ClientMessageException ex) {
                throw ex;
            } catch (RuntimeException ex) {
                exception = ex;
            }
        }
        // A failed login is logged only when no provider threw an error. If one did, the last
        // error kept is thrown instead.
        if (loginprocessor == null || loginprocessor.getLoginID() == null) {
            if (exception != null) {
                throw exception;
            }
            notifyLoginFailed(authorization, req, res);
        }
        return loginprocessor;
    }

    private static void notifyLoginFailed(String authorization, @Nonnull HttpServletRequest req,
                                          @Nonnull HttpServletResponse res) {
        // Without credentials there is no user name to log. A Basic header gives the name from its
        // credentials and an NTLM header from its message. An NTLM message that cannot be read
        // produces no event.
        if (authorization == null) {
            return;
        }
        String userName = null;
        if (authorization.startsWith("Basic ")) {
            userName = BasicLoginProcessor.parseCredentials(authorization)[0];
        } else {
            NtlmMessage message = NtlmMessage.parseAuthorizationHttpHeader(authorization);
            if (message != null) {
                userName = message.getUser();
            }
        }
        if (userName != null) {
            SecurityEventLog.LoginFailed.log(userName);
            for (LoginListener loginListener : DynamicExtensionManager.getInstance().get(LoginListener.class)) {
                try {
                    loginListener.userLoginFailed(userName, req, res);
                } catch (Exception ex) {
                    LoginProcessor.LOGGER.error(ex);
                }
            }
        }
    }

    /**
     * Add default authentication description at the cookie. The plugin will use this cookie in the next initialization
     * for setting the default authentication for this port.
     *
     * @param name the name of the selected AuthenticationDescription
     * @param req the current request
     * @param res The response
     */
    public static void setAuthenticationDescriptionCookie(@Nonnull String name, @Nonnull HttpServletRequest req,
                                                          @Nonnull HttpServletResponse res) {
        // The port is part of the cookie name, so each connector remembers its own choice. For
        // example, port 8080 gives AUTHENTICATION_DESCRIPTION_COOKIE8080.
        CookieWithSameSite cookie = new CookieWithSameSite(AUTHENTICATION_DESCRIPTION_COOKIE + req.getLocalPort(), name);
        cookie.setHttpOnly(true);
        cookie.setSecure(req.isSecure());
        String contextPath = req.getContextPath();
        cookie.setPath(contextPath.isEmpty() ? "/" : contextPath);
        // An empty name sets max age 0, which deletes the cookie. Any other name gives a session
        // cookie with max age -1.
        cookie.setMaxAge(StringFunctions.isEmpty(name) ? 0 : -1); // delete instantly or session
        cookie.setSameSite(StayLoggedInHandler.SAME_SITE.get());

        cookie.addCookieTo(res);
    }

    /**
     * The configured and deployed authentication providers.
     *
     * @param req the http request
     * @return all user pass possibilities descriptions
     */
    public static List<AuthenticationDescription> getAuthenticationDescriptions(@Nonnull HttpServletRequest req) {
        return selectAuthenticationDescriptions(req, isApplicationRequest(req));
    }

    private static List<AuthenticationDescription> selectAuthenticationDescriptions(@Nonnull HttpServletRequest req,
                                                                                    boolean isApplication) {
        ensureAuthState();
        boolean isProxy = ProxyHttpServletRequest.isProxyRequest(req);
        // One of four cached lists is chosen: application or browser, each for a direct or a
        // proxied request.
        return isApplication ? isProxy ? authState.proxyApplicationDescriptions : authState.applicationDescriptions : isProxy ? authState.proxyBrowserDescriptions : authState.browserDescriptions;
    }

    /**
     * The configured and deployed authentication providers.
     *
     * @return all user pass descriptions, not filtered
     */
    @Nonnull
    public static List<AuthenticationDescription> getAllAuthenticationDescriptions() {
        ensureAuthState();
        return authState.allDescriptions;
    }

    /**
     * The configured and deployed authentication providers which service browser.
     *
     * @return the list with configured authentication descriptions
     */
    @Nonnull
    public static List<AuthenticationDescription> getBrowserAuthenticationDescriptions() {
        ensureAuthState();
        return authState.browserDescriptions;
    }

    /**
     * Get a Set with all providers that create and stay logged in token.
     *
     * @return the Set with the names of the providers that create a token for permanent logged in
     */
    @Nonnull
    public static Set<String> getActiveStayLoginProviders() {
        ensureAuthState();
        return authState.stayLoginProviders;
    }

    /**
     * Force a request to forward to the login page.
     *
     * @param req http request
     * @param res http response
     * @return true if the login process is completed, otherwise false. If it returns false, then the request must not
     *         be processed further
     */
    @SuppressFBWarnings(value = "COOKIE_USAGE", justification = "cookie data need live longer as session")
    public static boolean forceLogin(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res) {
        LoginProcessor currentLoginProcessor = LoginProcessor.getCurrent();
        if (currentLoginProcessor != null) {
            return finishForceLogin(currentLoginProcessor, req, res);
        }
        List<AuthenticationDescription> descs = getAuthenticationDescriptions(req);

        // If the cookie names a description that is not offered for this request, the cookie is
        // ignored and the other providers are tried.
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            String cookieName = AUTHENTICATION_DESCRIPTION_COOKIE + req.getLocalPort();
            for (Cookie cookie : cookies) {
                if (Objects.equals(cookieName, cookie.getName())) {
                    String desc = cookie.getValue();
                    for (AuthenticationDescription authDescription : descs) {
                        if (Objects.equals(desc, authDescription.getName())) {
                            return forceLogin(authDescription, req, res);
                        }
                    }
                    break;
                }
            }
        }

        // first we try to forward to remote gui login page (auto select login provider)
        boolean applicationRequest = LoginManager.isApplicationRequest(req);
        // The remote GUI login page is used for browsers only, when several descriptions exist,
        // when the only one is Basic-only, or when there are none but a guest account is
        // configured.
        if (!applicationRequest && ServerPluginManager.getInstance().isPluginLoaded("remotegui")
                  && (descs.size() > 1
                || (descs.size() == 1 && descs.get(0).getBasicSupport() == AuthenticationDescription.BasicSupport.Only)
                || (descs.size() == 0 && isGuestAccount()))) {
            try {
                PluginDispatcherServlet.forward("/login/", req, res);
            } catch (Exception ex) {
                if (ServletErrorHandler.isClientAbort(ex)) {
                    return false;
                }
                LoginProcessor.LOGGER.debug(ex);
                // Errors other than a client abort are passed on to the caller after they are
                // logged at debug level.
                ErrorCode.throwAny(ex);
            }
            return false;
        }

        // disable NTLM if the user can choose between multiple logins
        if (hasMultipleLoginOptions(req, applicationRequest, descs)) {
            res = new DisabledNtlmServletResponse(res);
        }

        // fall back to first provider
        for (AuthenticationDescription desc : descs) {
            // Token sources cannot start an interactive login. Application clients also skip
            // descriptions that have no Basic support.
            if (!isTokenLoginSource(desc.getName()) && (!applicationRequest || desc.getBasicSupport() != AuthenticationDescription.BasicSupport.No)) {
                return forceLogin(desc, req, res);
            }
        }

        // not even guest user is allowed
        res.setStatus(HttpServletResponse.SC_FORBIDDEN);
        return false;
    }

    private static boolean hasMultipleLoginOptions(HttpServletRequest req, boolean applicationRequest,
                                            List<AuthenticationDescription> descs) {
        // The "login" parameter decides this before anything else: an empty value or "true" forces
        // the selection, and "windows" disables it. Any other value falls through to counting.
        String paramNTLM = req.getParameter("login");
        if (paramNTLM != null) {
            switch (paramNTLM) {
                case "":
                case "true":
                    return true;
                case "windows":
                    return false;
                default:
                    break;
            }
        }
        String authorization = req.getHeader("Authorization");
        // Once the client has sent NTLM the handshake is under way, and hiding NTLM now would
        // break it.
        if (authorization != null && authorization.startsWith("NTLM")) { // NTLM header is already set
            return false;
        }
        int counter = 0;
        for (AuthenticationDescription desc : descs) {
            // This uses the same filter as the fallback in forceLogin, so "multiple" means more
            // than one description that forceLogin could actually use.
            if (!isTokenLoginSource(desc.getName()) && (!applicationRequest || desc.getBasicSupport() != AuthenticationDescription.BasicSupport.No)) {
                counter++;
            }
        }
        return counter > 1;
    }

    /**
     * @return true if a user manager is available
     */
    public static boolean isUserManagerAvailable() {
        return VetoManager.getInstance().isAlreadyProcessed(UserSearchIndexVetoPower.TYPE);
    }

    /**
     * Check if the source is a token provider
     *
     * @param id the id of a LoginProcessor
     * @return true if the result comes from a token provider
     */
    public static boolean isTokenLoginSource(String id) {
        ensureAuthState();
        return authState.tokenLoginSources.contains(id);
    }

    private static boolean finishForceLogin(LoginProcessor loginprocessor, @Nonnull HttpServletRequest req,
                                            @Nonnull HttpServletResponse res) {
        HttpSession session = req.getSession(false);
        if (session != null) {
            // An explicit login request clears the logout marker, which would otherwise send the
            // session to the NTLM-only path in initHttpRequest.
            session.removeAttribute(LOGOUT_INFO); // user is forced to login ignore the past logout info
        }

        applyLoginProcessor(loginprocessor, req, res);
        if (loginprocessor.getLoginID() == null) {
            // Throws ServiceUnavailableException while a veto is active and the user index is not
            // done. A master login only goes through once the server has run at least 5000 ms, for
            // example a start at t and a request at t+6000.
            if (VetoManager.getInstance().isCurrentlyVetoed() && !isUserManagerAvailable() &&
                ("master" != loginprocessor.getLoginSource() || START_TIME + 5000 > System.currentTimeMillis())) {
                // the user manager is not ready yet
                if (session != null) {
                    // The half-finished processor is removed so the next request starts clean once
                    // the user manager is ready.
                    session.removeAttribute(WEB_USER_INFO);
                }
                throw new ServiceUnavailableException();
            }
            if (loginprocessor instanceof RemoteLoginProcessor) {
                // ask the client for the login data
                ((RemoteLoginProcessor) loginprocessor).requestLoginData(req, res);
                return false;
            }
            String processorName = loginprocessor.getClass().getName();
            res.setStatus(HttpServletResponse.SC_FORBIDDEN);
            ServletErrorHandler.sendErrorPage(req, res,
                new HttpFailedException(HttpServletResponse.SC_FORBIDDEN,
                    "Authentication unsuccessful. There seems to be an error in the login settings: "
                        + processorName));
            return false;
        }
        setSessionLoginProcessor(req, loginprocessor);
        return true;
    }

    /**
     * Force the client to check the client credential with a certain authentication.
     *
     * @param authDesc the authentication to use
     * @param req http request
     * @param res http response
     * @return true if the login process is completed, otherwise false
     */
    public static boolean forceLogin(@Nonnull AuthenticationDescription authDesc, @Nonnull HttpServletRequest req,
                                     @Nonnull HttpServletResponse res) {
        LoginProcessor loginprocessor = authDesc.getProvider().create(authDesc);
        AuthenticationDescription.BasicSupport basicSupport = authDesc.getBasicSupport();
        // The processor is stored in the session unless the provider only does Basic or NTLM is
        // disabled for this response; a provider with BasicSupport.No is always stored.
        if ((basicSupport != AuthenticationDescription.BasicSupport.Only && res.getClass() != DisabledNtlmServletResponse.class) || basicSupport == AuthenticationDescription.BasicSupport.No) {
            // remember the processor in the session
            setSessionLoginProcessor(req, loginprocessor);
        }
        boolean result = finishForceLogin(loginprocessor, req, res);
        if (result) {
            // add default authentication description at the cookie
            setAuthenticationDescriptionCookie(authDesc.getName(), req, res);
        } else {
            // send out the start to client
            try {
                res.flushBuffer();
            } catch (IOException e) {
                LoginProcessor.LOGGER.error(e);
            }
        }
        return result;
    }

    /**
     * Replaces all backslashes with slashes.
     *
     * @param name the name, can be null
     * @return the name with slashes, or null
     */
    public static String normalizeSlashes(String name) {
        if (name != null) {
            name = name.replaceAll("\\\\", "/");
        }
        return name;
    }

    /**
     * Allow the modification of the LoginProcessor at the current session
     *
     * @param req the client request data
     * @param login the active login processor
     */
    public static void setCurrentLoginProcessor(@Nonnull HttpServletRequest req, @Nonnull LoginProcessor login) {
        setSessionLoginProcessor(req, login);
    }

    @SuppressFBWarnings(value = "TRUST_BOUNDARY_VIOLATION", justification = "data are save")
    private static void setSessionLoginProcessor(@Nonnull HttpServletRequest req, @Nonnull LoginProcessor login) {
        // This creates the session if needed. While sign-up is running, the processor goes into
        // the sign-up state and not WEB_USER_INFO, so the logged-in user of the session stays
        // unchanged.
        HttpSession session = req.getSession();
        SignUpState signUpState = (SignUpState) session.getAttribute(ADD_SIGN_UP_STATE);
        if (signUpState != null) {
            signUpState.loginProcessor = login;
        } else {
            session.setAttribute(WEB_USER_INFO, login);
        }
    }

    @Nullable
    private static SignUpState getSignUpState(@Nonnull HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session != null) {
            return (SignUpState) session.getAttribute(ADD_SIGN_UP_STATE);
        }
        return null;
    }

    public static void startAddSignUpMode(@Nonnull HttpServletRequest req, @Nullable AuthenticationDescription authDesc,
                                          GUID accountID) {
        SignUpState signUpState = getSignUpState(req);
        // An existing sign-up state is kept unless a different non-null account ID is given. A
        // null accountID never replaces it.
        if (signUpState == null || (accountID != null && !accountID.equals(signUpState.accountID))) {
            signUpState = new SignUpState();
            signUpState.accountID = accountID;
            if (authDesc != null) {
                signUpState.loginProcessor = authDesc.getProvider().create(authDesc);
            }
            req.getSession().setAttribute(LoginManager.ADD_SIGN_UP_STATE, signUpState);
        }
    }

    public static boolean isAddSignUpMode(@Nonnull HttpServletRequest req) {
        SignUpState signUpState = getSignUpState(req);
        if (signUpState == null) {
            return false;
        }
        // Sign-up mode counts as active only until SignUpApiAccessor has recorded the settings.
        return signUpState.settings == null;
    }

    @Nullable
    public static LoginSettings getAddSignUpModeResult(HttpServletRequest req) throws ClientMessageException {
        SignUpState signUpState = getSignUpState(req);
        if (signUpState == null) {
            return null;
        }
        try {
            if (signUpState.settings != null) {
                return signUpState.settings;
            }

            LoginProcessor loginProcessor = signUpState.loginProcessor;
            if (loginProcessor == null) {
                return null;
            }

            GUID loginAccountID = FormLoginServlet.getUserAccountIDInternal(loginProcessor, null, null);
            if (loginAccountID != null) {
                if (signUpState.settings == null) {
                    LoginSettings settings = loginProcessor.createLoginSettings(loginProcessor.getLoginID());
                    // A login that already belongs to another account is rejected. Only the
                    // account being edited may reuse it.
                    if (loginAccountID.equals(signUpState.accountID)) { // account exists
                        return settings;
                    }
                    throw new ClientMessageException(
                        LoginApiAccessor.I18N.getMsg("login.already.use", settings.getDisplayName()));
                } // settings already changed
            }

            if (signUpState.settings == null) {
                return null;
            }

            return signUpState.settings;
        } finally {
            // The sign-up state is removed whatever the outcome, even after an exception, so each
            // sign-up gives exactly one result.
            req.getSession().removeAttribute(ADD_SIGN_UP_STATE);
        }

    }

    /**
     * Login independent of the existence of this user name with the given permissions.
     * <p>
     * This method has to be called before any data are transfered to the client and also before any other access to the
     * session information is made.
     * <p>
     * The method does not write logs.
     *
     * @param req client request
     * @param res client response
     * @param loginID the login id
     * @param displayName a arbitrary displayed name
     * @param permissions the permission for this user
     * @return the GUID of the newly logged in user
     * @see TempLoginProcessor
     */
    @Nonnull
    public static GUID loginTempUser(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res,
                                     @Nonnull String loginID, @Nonnull String displayName,
                                     Permission... permissions) {
        HttpSession session = req.getSession();
        TempLoginProcessor processor = new TempLoginProcessor(loginID, displayName, permissions);
        setCurrentLoginProcessor(req, processor);
        LoginManager.initUserAccount(session);
        StayLoggedInHandler.handleCookie(processor.getLoginSource(), req, res, true);

        return processor.getUserAccountID();
    }

    /**
     * Per-session sign-up data: the account being edited, the processor used to log in, and the
     * settings captured when the account was created.
     */
    private static class SignUpState {

        private GUID accountID;

        private LoginProcessor loginProcessor;

        private LoginSettings settings;
    }

    private static class SignUpApiAccessor extends LoginApiAccessor {

        @Override
        @Nullable
        public UserAccount createUserAccount(@Nonnull UserAccountType type, @Nonnull LoginSettings settings,
                                             @Nonnull MutableUserData data) throws IllegalArgumentException {
            HttpServletRequest request = SessionStore.getHttpServletRequest();
            if (request != null) {
                SignUpState signUpState = getSignUpState(request);
                if (signUpState != null) {
                    // During sign-up, creating an account only records the settings and returns
                    // null. getAddSignUpModeResult later returns these settings.
                    signUpState.settings = settings;
                    return null;
                }
            }
            return super.createUserAccount(type, settings, data);
        }

        @Override
        public boolean isAddSignUpMode() {
            HttpServletRequest request = SessionStore.getHttpServletRequest();
            if (request != null) {
                return LoginManager.isAddSignUpMode(request);
            }
            return super.isAddSignUpMode();
        }

    }
}
