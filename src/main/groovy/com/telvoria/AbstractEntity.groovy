/*
 * Common JPA columns inherited by each subclass entity; this class has no table of its own.
 */
package com.telvoria

import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.MappedSuperclass
import javax.persistence.Temporal
import javax.persistence.TemporalType
import javax.persistence.Version

@MappedSuperclass
class AbstractEntity {

    @Id
    @GeneratedValue
    Long id

    /**
     * JPA increments this on each update and rejects stale concurrent writes.
     */
    @Version
    Long version

    @Temporal(TemporalType.TIMESTAMP)
    Date createDate

    @Temporal(TemporalType.TIMESTAMP)
    Date modifyDate
}
