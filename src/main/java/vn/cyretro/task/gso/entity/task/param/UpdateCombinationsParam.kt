/*
 * Wraps one nullable list of employees as a single request body field.
 */
package vn.cyretro.task.gso.entity.task.param

import vn.cyretro.task.gso.entity.member.EmployeeEntity

data class UpdateCombinationsParam(
    var Combinations: ArrayList<EmployeeEntity>? = null
)
