/*
 * Holds one task-list filter choice: its TaskFilterEnum type, an id and label text, plus optional
 * date-range strings.
 */
package vn.cyretro.task.gso.entity.list

import vn.cyretro.task.gso.enums.TaskFilterEnum

class ListTaskFilterEntity {

    var fromDate: String? = null

    var toDate: String? = null

    /**
     * Only the three-argument constructor sets this; reading it after the no-argument constructor
     * throws UninitializedPropertyAccessException.
     */
    lateinit var type: TaskFilterEnum

    var text: String = ""

    var id: Int = 0

    constructor()

    constructor(type: TaskFilterEnum, id: Int, text: String) {
        this.type = type
        this.id = id
        this.text = text
    }

}
