/*
 * Comparator that sorts employee entities by ascending startPosition, so positions 12 and 3 sort
 * as 3, then 12.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.entity.member.EmployeeEntity

class MentionStartPositionComparator : java.util.Comparator<EmployeeEntity> {

    override fun compare(o1: EmployeeEntity, o2: EmployeeEntity): Int {
        return compareValues(o1.startPosition, o2.startPosition)
    }
}
