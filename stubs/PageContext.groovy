/*
 * Stand-in for the ColdFusion page context that the host passes to SessionFactoryWrapper: only its
 * request, which keeps attributes in a map for the length of one request.
 */
class PageContext {

    final Request request = new Request()

    static class Request {
        private final Map attributes = [:]

        def getAttribute(String name) { attributes[name] }

        void setAttribute(String name, value) { attributes[name] = value }

        void removeAttribute(String name) { attributes.remove(name) }
    }
}
