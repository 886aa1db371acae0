/*
 * Does the host's part for the tests: runs hibernate_bootstrap.groovy with a `variables` binding
 * over a fresh in-memory H2 database, and runs work in one request's session and transaction.
 */
class Host {

    static int databases

    static Map bootstrap(Map overrides = [:]) {
        def variables = [coldFusionDsn   : new ColdFusionDsn("jdbc:h2:mem:test${databases++};DB_CLOSE_DELAY=-1"),
                         annotatedClasses: ['com.telvoria.User'],
                         cfgroovy        : [ENGINE_ID: 1]] + overrides
        new hibernate_bootstrap(new Binding(variables: variables)).run()
        variables
    }

    static request(SessionFactoryWrapper wrapper, Closure work) {
        def pageContext = new PageContext()
        try {
            def session = wrapper.getSessionForRequest(pageContext)
            def tx = session.beginTransaction()
            def result = work(session)
            tx.commit()
            result
        } finally {
            wrapper.closeRequest(pageContext)
        }
    }
}
