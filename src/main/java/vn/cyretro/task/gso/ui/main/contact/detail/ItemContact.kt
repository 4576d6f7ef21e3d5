/*
 * Holds the title and value text shown in one contact detail row.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

data class ItemContact(var title: String, var value: String)
