/*
 * Holds one filter choice with id, display text and an optional icon, left null unless the
 * three-argument constructor sets it.
 */
package vn.cyretro.task.gso.entity.list

class TaskFilterItemEntity {

    var text: String = ""
    var id: Int = 0
    var icon: Int? = null

    constructor()

    constructor(id: Int, text: String) {
        this.id = id
        this.text = text
    }

    constructor(id: Int, text: String, icon: Int) {
        this.id = id
        this.text = text
        this.icon = icon
    }
}
