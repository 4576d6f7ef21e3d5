/*
 * Version-check reply: update flags and release notes, all nullable and null by default.
 */
package vn.cyretro.task.gso.entity

data class CheckClientVersionRes(
    var isUpdateNewVersion: Boolean? = null,
    var isForceUpdateNewVersion: Boolean? = null,
    var whatNew: String? = null
)
