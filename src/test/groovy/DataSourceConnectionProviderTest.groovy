/*
 * Checks that the connection provider needs a filled holder and that sessions connect through the
 * DSN given to bootstrap.
 */
import static org.junit.Assert.*

import com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider
import org.junit.Test

class DataSourceConnectionProviderTest {

    @Test
    void refusesAnEmptyHolder() {
        def e = assertThrows(IllegalStateException) { new DataSourceConnectionProvider() }
        assertTrue e.message.contains('dataSourceHolder was empty')
    }

    @Test
    void sessionConnectionsComeFromTheDsn() {
        def variables = Host.bootstrap()
        def url = Host.request(variables.sessionFactoryWrapper) { it.connection().metaData.URL }
        // Each bootstrap uses its own numbered H2 URL, so equal URLs tie the session to this DSN.
        assertEquals variables.coldFusionDsn.connection.metaData.URL, url
    }
}
