package vn.cyretro.task.gso.entity.task

data class PeopleInvolvedBody(
    var ListUsers: ArrayList<PeopleInvolvedParams>? = null
) {
    companion object {
        fun buildPeopleInvolvedParams(
            member: ArrayList<Implementer?>,
            taskID: Int
        ): ArrayList<PeopleInvolvedParams> {
            val list = ArrayList<PeopleInvolvedParams>()
            member.forEach {
                val peopleInvolvedParams = PeopleInvolvedParams(
                    taskId = taskID,
                    userId = it?.UserID,
                    fullName = it?.FullName,
                    email = it?.Email,
                    state = 1
                )
                list.add(peopleInvolvedParams)
            }
            return list
        }
    }
}
