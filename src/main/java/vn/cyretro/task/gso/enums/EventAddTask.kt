/*
 * A class built from a TaskDetailEntity, declaring no properties or methods.
 */
package vn.cyretro.task.gso.enums

import vn.cyretro.task.gso.entity.task.TaskDetailEntity

class EventAddTask(taskItem: TaskDetailEntity)
