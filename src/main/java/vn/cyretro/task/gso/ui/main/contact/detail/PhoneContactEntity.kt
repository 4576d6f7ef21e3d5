/*
 * Holds a phone contact's optional id and name, both null by default.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

data class PhoneContactEntity(
    val id: String? = null,
    val name: String? = null
)
