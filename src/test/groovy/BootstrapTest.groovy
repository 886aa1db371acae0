/*
 * Checks the bootstrap script through Host. A factory built over the default DSN saves in one
 * request and reads in the next. A dialect failure on a DSN is rewrapped with a clearer message,
 * with the original as its cause. Other failures pass through unchanged. Each case expects the
 * thread-local data source holder to be empty afterwards.
 */
import static org.junit.Assert.*

import com.telvoria.User
import com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider
import org.hibernate.HibernateException
import org.hibernate.MappingException
import org.junit.Test

class BootstrapTest {

    @Test
    void savesInOneRequestAndReadsInTheNext() {
        def wrapper = Host.bootstrap().sessionFactoryWrapper
        // The holder is already expected empty once bootstrap returns, before any request runs.
        assertNull DataSourceConnectionProvider.dataSourceHolder.get()

        Host.request(wrapper) { it.save(new User(username: 'alice', email: 'alice@example.com')) }
        def users = Host.request(wrapper) { it.createQuery('from User').list() }
        assertEquals(['alice'], users*.username)
        assertEquals(['alice@example.com'], users*.email)
    }

    @Test
    void dialectFailureOnADsnGetsAClearerMessage() {
        def e = assertThrows(HibernateException) {
            // This TCP URL is expected to be unreachable, so dialect detection has nothing to work
            // from.
            Host.bootstrap(coldFusionDsn: new ColdFusionDsn('jdbc:h2:tcp://localhost:1/nothing'))
        }
        assertEquals('Hibernate Dialect could not be detected.  This may be because your DSN is misconfigured ' +
                'or your database isn\'t responding.', e.message)
        assertEquals('Hibernate Dialect must be explicitly set', e.cause.message)
        assertNull DataSourceConnectionProvider.dataSourceHolder.get()
    }

    @Test
    void otherFailuresComeOutUnchanged() {
        // mappedClasses asks for an XML mapping of User, so the expected MappingException names
        // User.hbm.xml.
        def e = assertThrows(HibernateException) { Host.bootstrap(mappedClasses: ['com.telvoria.User']) }
        assertTrue e instanceof MappingException
        assertTrue e.message.contains('User.hbm.xml')
        assertNull DataSourceConnectionProvider.dataSourceHolder.get()

        // without a DSN, the dialect failure itself is not reworded
        e = assertThrows(HibernateException) { Host.bootstrap(coldFusionDsn: null) }
        assertEquals('Hibernate Dialect must be explicitly set', e.message)
    }
}
