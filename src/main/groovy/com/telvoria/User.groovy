/*
 * Persisted user record that inherits id, version and timestamps; its username column is unique.
 */
package com.telvoria

import javax.persistence.Column
import javax.persistence.Entity

@Entity
class User extends AbstractEntity {

    String firstName
    String lastName
    String email

    @Column(unique = true)
    String username

}
