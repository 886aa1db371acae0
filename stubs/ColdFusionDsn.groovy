/*
 * Stand-in for the ColdFusion DSN that the host hands in as variables.coldFusionDsn: a DataSource
 * whose connections come from a real H2 database, and the DSN's definition with its driver class.
 */
import javax.sql.DataSource
import org.h2.jdbcx.JdbcDataSource

class ColdFusionDsn implements DataSource {

    @Delegate
    DataSource dataSource

    Map dataSourceDef = [className: 'org.h2.Driver']

    ColdFusionDsn(String url) {
        dataSource = new JdbcDataSource(URL: url)
    }
}
