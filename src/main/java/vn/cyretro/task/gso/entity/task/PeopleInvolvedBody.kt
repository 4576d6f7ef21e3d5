/*
 * Builds the body that sends a task's involved people as a list of PeopleInvolvedParams, each
 * marked for insertion.
 */
package vn.cyretro.task.gso.entity.task

import vn.cyretro.task.gso.enums.ModelSateEnum

data class PeopleInvolvedBody(
    var ListUsers: ArrayList<PeopleInvolvedParams>? = null
) {
    companion object {
        fun buildPeopleInvolvedParams(
            member: ArrayList<Implementer?>,
            taskID: Int
        ): ArrayList<PeopleInvolvedParams> {
            val list = ArrayList<PeopleInvolvedParams>()
            // One entry per element, kept in order; a null element still adds an entry with null
            // user fields, and an empty list returns empty.
            member.forEach {
                val peopleInvolvedParams = PeopleInvolvedParams(
                    taskID = taskID,
                    userID = it?.userID,
                    fullName = it?.fullName,
                    email = it?.email,
                    state = ModelSateEnum.Insert.code
                )
                list.add(peopleInvolvedParams)
            }
            return list
        }
    }
}
