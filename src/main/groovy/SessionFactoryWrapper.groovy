/*
 * Keeps one Hibernate session per servlet request, stored as a request attribute under a key made
 * from a fixed prefix and an engine id, so wrappers with different ids can share a request.
 * getSessionForRequest opens the session on its first call and returns that same session
 * afterwards. closeRequest closes and removes it at request end, and close shuts down the whole
 * factory.
 */
import org.hibernate.SessionFactory

/**
 *  Wrapper for encapsulating sessionFactory calls
 *
 * Implements a factory-pattern, session-per-request lifecycle:
 *
 * <ol>
 * <li>A call is made to getSessionForRequest.  The current page context is passed in,
 * and this method performs two functions:
 *   <ol>
 *     <li>Checking for an existing session in the request scope and returning it if found.</li>
 *     <li>Or opens a new session in the request scope via the session factory</li>
 *   </ol>
 *   The current page context is required in order to reach the request scope.
 * </li>
 * <li>When the page request is concluded, it must close the session it is using
 *  <strong><em>in the Application.cfm / Application.cfc</em></strong>, by calling closeRequest and again
 *  passing in the current page context.</li>
 * </ol>
 */
class SessionFactoryWrapper
{
    // The following is used internally to manage mapping of the actual session inside of the request scope
    static final String REQUEST_SESSION_KEY = "__cfhibernate_sessionfactorywrapper_session__"

    SessionFactory sessionFactory
    // Per-wrapper request attribute name, fixed at construction.
    String sessionKey

    /**
     * Creates a Session Factory Wrapper Object
     *
     * The session key is the request scope key combined with the engine id.
     * @param sessionFactory
     * @param engineId
     */
    SessionFactoryWrapper(sessionFactory, engineId)
    {
        // Triggers an error for anything that's not a SessionFactory
        this.sessionFactory = sessionFactory

        // Appending the engine id keeps each wrapper's session apart, so engine id 2 gives a key
        // ending in "session__2".
        this.sessionKey = REQUEST_SESSION_KEY + engineId
    }

    /**
     * Gets the open session for a request, creating one if necessary
     * @param pageContext
     */
    def getSessionForRequest(pageContext)
    {
        // A null attribute means this request has no session yet, so the first call opens one and
        // later calls reuse it.
        if (pageContext.request.getAttribute(this.sessionKey) == null)
        {
            pageContext.request.setAttribute(this.sessionKey, sessionFactory.openSession())
        }
        // Reading back from the request makes both paths return the stored session.
        return pageContext.request.getAttribute(this.sessionKey)
    }

    /**
     * Utility to close only the session used in the present request
     */
    def closeRequest(pageContext)
    {
        // Close if it was opened; do nothing if it was not (a dangling close script in Application.cfc should always be ok)
        if (pageContext.request.getAttribute(this.sessionKey) != null)
        {
            pageContext.request.getAttribute(this.sessionKey).close()
            // Removing the attribute after closing lets a later getSessionForRequest in the same
            // request open a fresh session instead of returning the closed one.
            pageContext.request.removeAttribute(this.sessionKey)
        }
        return null
    }

    /**
     * Fully close the session factory
     *
     * This should only be called when shutting down the app, and only at the discretion of the developer
     */
    def close()
    {
        sessionFactory.close()
        // The value of the assignment, null, is returned, and afterwards the wrapper has no
        // factory to open sessions from.
        return sessionFactory = null
    }
}
