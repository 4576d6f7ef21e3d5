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
                    taskID = taskID,
                    userID = it?.userID,
                    fullName = it?.fullName,
                    email = it?.email,
                    state = 1
                )
                list.add(peopleInvolvedParams)
            }
            return list
        }
    }
}
