/*
 * Pairs a nullable task id with a nullable RemindTask, and either one may be null.
 */
package vn.cyretro.task.gso.events

import vn.cyretro.task.gso.entity.task.RemindTask

class TaskRemindEvent(val taskId: Int?, val remindTask: RemindTask?) {

}
