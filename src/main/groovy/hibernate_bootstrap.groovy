/*
 * Builds a Hibernate session factory and stores it, wrapped with the engine id, in
 * variables.sessionFactoryWrapper. It reads hibernate.cfg.xml when present, then registers
 * annotated and mapped classes by name. A supplied DSN is handed to the connection provider
 * through a static holder that is set before the build and cleared in the finally block.
 */
import org.hibernate.HibernateException
import org.hibernate.cfg.AnnotationConfiguration
import org.hibernate.cfg.Environment
import com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider

try {
    def config = new AnnotationConfiguration()

    // hibernate.cfg.xml is optional; use it only if it is on the classpath
    def cfgXml = getClass().classLoader.getResource('hibernate.cfg.xml')
    if (cfgXml) {
        config.configure(cfgXml)
    }

    if (variables.coldFusionDsn) {
        // The provider picks up this DSN from the holder while buildSessionFactory runs; the
        // driver class comes from the DSN's definition.
        DataSourceConnectionProvider.dataSourceHolder.set(variables.coldFusionDsn)
        config.setProperty(Environment.CONNECTION_PROVIDER,
                'com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider')
        config.setProperty(Environment.DRIVER,
                variables.coldFusionDsn.dataSourceDef.className)
    }

    if (variables.annotatedClasses) {
        variables.annotatedClasses.each {
            config.addAnnotatedClass(getClass().classLoader.loadClass(it))
        }
    }
    if (variables.mappedClasses) {
        variables.mappedClasses.each {
            config.addClass(getClass().classLoader.loadClass(it))
        }
    }
    variables.sessionFactoryWrapper = new SessionFactoryWrapper(
            config.buildSessionFactory(), variables.cfgroovy.ENGINE_ID)
}
catch (HibernateException he) {
    // Only a dialect failure with a DSN gets a clearer message; every other exception is rethrown
    // unchanged.
    if (variables.coldFusionDsn &&
            he.message.indexOf('Hibernate Dialect must be explicitly set') >= 0) {
        throw new HibernateException('Hibernate Dialect could not be detected.  This may be because your DSN is misconfigured or your database isn\'t responding.', he)
    }
    throw he
}
finally {
    // Runs on failure too, so the holder keeps no DSN after this script.
    DataSourceConnectionProvider.dataSourceHolder.set(null)
}

null
