/*
 * Checks the User mapping: the version column rejects updates from a stale copy, and usernames
 * must be unique. JUnit makes a new instance per test, so each test gets its own database.
 */
import static org.junit.Assert.*

import com.telvoria.User
import org.hibernate.StaleObjectStateException
import org.hibernate.exception.ConstraintViolationException
import org.junit.Test

class UserTest {

    def wrapper = Host.bootstrap().sessionFactoryWrapper

    @Test
    void versionGuardsUpdates() {
        def id = Host.request(wrapper) { it.save(new User(username: 'alice')) }
        // Loaded in its own request, so this copy is detached at version 0 once that session
        // closes.
        def stale = Host.request(wrapper) { it.get(User, id) }
        assertEquals 0L, stale.version

        Host.request(wrapper) { it.get(User, id).lastName = 'Smith' }
        assertEquals 1L, Host.request(wrapper) { it.get(User, id).version }

        stale.lastName = 'Jones'
        // update sends the stale version 0 against the stored 1, so the flush at commit fails.
        assertThrows(StaleObjectStateException) { Host.request(wrapper) { it.update(stale) } }
    }

    @Test
    void usernameIsUnique() {
        Host.request(wrapper) { it.save(new User(username: 'alice')) }
        assertThrows(ConstraintViolationException) { Host.request(wrapper) { it.save(new User(username: 'alice')) } }
    }
}
