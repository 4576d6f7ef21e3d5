// Stand-in for RxPermissions' Permission (not served by any registry here): the answer to a permission request.
package com.tbruyelle.rxpermissions2

/** [name] is the permission, or the requested ones joined with ", " for a combined request. */
class Permission(@JvmField val name: String, @JvmField val granted: Boolean)
