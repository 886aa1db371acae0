/*
 * Does the host's part, as CFGroovy in a ColdFusion server would: fills the binding `variables`,
 * runs hibernate_bootstrap.groovy, saves one User per username given in one request, lists all
 * users in a second request, then closes the factory. The database URL is the system property
 * db.url, an in-memory H2 database by default.
 */
import com.telvoria.User

class HostExample {

    static void main(String[] args) {
        def variables = [coldFusionDsn   : new ColdFusionDsn(System.getProperty('db.url', 'jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1')),
                         annotatedClasses: ['com.telvoria.User'],
                         cfgroovy        : [ENGINE_ID: 1]]
        new hibernate_bootstrap(new Binding(variables: variables)).run()
        def wrapper = variables.sessionFactoryWrapper

        def pageContext = new PageContext()
        try {
            def session = wrapper.getSessionForRequest(pageContext)
            def tx = session.beginTransaction()
            args.each {
                session.save(new User(username: it, firstName: it.capitalize(), lastName: 'Example', email: "$it@example.com"))
            }
            tx.commit()
        } finally {
            wrapper.closeRequest(pageContext)
        }

        pageContext = new PageContext()
        try {
            wrapper.getSessionForRequest(pageContext).createQuery('from User order by id').list().each {
                println "$it.id $it.username version $it.version"
            }
        } finally {
            wrapper.closeRequest(pageContext)
        }
        wrapper.close()
    }
}
