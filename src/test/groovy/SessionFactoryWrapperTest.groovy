/*
 * Checks the wrapper's per-request sessions. One session is reused within a page context until
 * closeRequest closes it and clears the request attribute. Wrappers with different ENGINE_IDs keep
 * separate sessions in one request, and close shuts the factory.
 */
import static org.junit.Assert.*

import org.junit.Test

class SessionFactoryWrapperTest {

    @Test
    void keepsOneSessionPerRequestUntilClosed() {
        def wrapper = Host.bootstrap().sessionFactoryWrapper
        def pageContext = new PageContext()
        def session = wrapper.getSessionForRequest(pageContext)
        assertSame session, wrapper.getSessionForRequest(pageContext)

        assertNull wrapper.closeRequest(pageContext)
        assertFalse session.open
        assertNull pageContext.request.getAttribute(wrapper.sessionKey)
        // A second closeRequest, with nothing stored, still returns null instead of failing.
        assertNull wrapper.closeRequest(pageContext)

        def next = wrapper.getSessionForRequest(pageContext)
        assertNotSame session, next
        assertTrue next.open
    }

    @Test
    void engineIdsKeepSeparateSessionsInOneRequest() {
        def first = Host.bootstrap().sessionFactoryWrapper
        // Only ENGINE_ID differs between the two bootstraps, so distinct sessions must come from
        // the engine id.
        def second = Host.bootstrap(cfgroovy: [ENGINE_ID: 2]).sessionFactoryWrapper
        def pageContext = new PageContext()
        def session = first.getSessionForRequest(pageContext)
        assertNotSame session, second.getSessionForRequest(pageContext)

        second.closeRequest(pageContext)
        // Closing the second wrapper's request leaves the first wrapper's session stored and open.
        assertSame session, first.getSessionForRequest(pageContext)
        assertTrue session.open
    }

    @Test
    void closeShutsTheFactory() {
        def wrapper = Host.bootstrap().sessionFactoryWrapper
        def factory = wrapper.sessionFactory
        assertNull wrapper.close()
        assertTrue factory.closed
        assertNull wrapper.sessionFactory
    }
}
