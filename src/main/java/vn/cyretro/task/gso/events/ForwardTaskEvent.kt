/*
 * Wraps one TaskDetailEntity in a read-only property, with no other state or logic.
 */
package vn.cyretro.task.gso.events

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class ForwardTaskEvent(val taskDetailEntity: TaskDetailEntity) {
}
