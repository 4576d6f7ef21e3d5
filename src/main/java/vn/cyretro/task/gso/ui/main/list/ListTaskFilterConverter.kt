package vn.cyretro.task.gso.ui.main.list

import java.util.Calendar
import java.util.Date
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.enums.TaskDateEnum
import vn.cyretro.task.gso.enums.TaskFilterEnum
import vn.cyretro.task.gso.enums.TaskRoleEnum
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.enums.TaskTypeEnum
import vn.cyretro.task.gso.utils.DateTimeHelper
import vn.cyretro.task.gso.utils.DateTimeUtil

/**
 * Chuyển các bộ lọc của danh sách công việc, phê duyệt thành tham số lấy dữ liệu
 */
object ListTaskFilterConverter {
    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

    /**
     * Hàm chuyển các dữ liệu lọc thành paramater lấy dữ liệu
     * @param paramEntity tham số lấy dữ liệu
     * @param listTaskFilterEntity danh sách bộ lọc đang chọn
     */
    fun convertFilterToParam(
        paramEntity: ListTaskParamEntity,
        listTaskFilterEntity: List<ListTaskFilterEntity>
    ) {
        for (item in listTaskFilterEntity) {
            when (item.type) {
                //Trạng thái
                TaskFilterEnum.STATUS -> {
                    paramEntity.status = if (item.id != TaskStatusEnum.ALL.code) item.id else null
                }
                //Loại công việc
                TaskFilterEnum.TYPE -> {
                    paramEntity.taskType = if (item.id != TaskTypeEnum.ALL.code) item.id else null
                }
                //Vai trò
                TaskFilterEnum.ROLE -> {
                    paramEntity.roleType = if (item.id != TaskRoleEnum.ALL.code) item.id else null
                }
                //Nguồn
                TaskFilterEnum.RESOURCE -> {
                    paramEntity.taskFromType = item.id
                }
                //Các bộ lọc theo ngày
                else -> convertDateFilter(paramEntity, item)
            }
        }
    }

    /**
     * Hàm chuyển bộ lọc theo ngày (thời hạn, ngày gửi phê duyệt, ngày tạo) thành tham số
     */
    private fun convertDateFilter(paramEntity: ListTaskParamEntity, item: ListTaskFilterEntity) {
        val dateType = when (item.id) {
            TaskDateEnum.EMPTY.code -> null
            TaskDateEnum.NONE.code -> 9
            else -> 1
        }

        //Mốc thời gian cố định thì tính lại khoảng ngày theo ngày hiện tại
        if (item.id != TaskDateEnum.CUSTOM.code && item.id != TaskDateEnum.EMPTY.code && item.id != TaskDateEnum.NONE.code) {
            val dateRange: Array<Date> = getDateRange(item.id)
            item.fromDate = DateTimeUtil.convertDateToString(dateRange[0], DATE_FORMAT)
            item.toDate = DateTimeUtil.convertDateToString(dateRange[1], DATE_FORMAT)
        }

        //Ngày kết thúc lấy đến đầu ngày hôm sau
        val toDate = item.toDate?.let {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateTimeUtil.getDateFromString(it).toDate()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            calendar.add(Calendar.DATE, 1)
            DateTimeUtil.convertDateToString(calendar.time, DATE_FORMAT)
        }

        when (item.type) {
            //Thời hạn
            TaskFilterEnum.DEADLINE -> {
                paramEntity.endDateType = dateType
                paramEntity.fromEndDate = item.fromDate
                paramEntity.toEndDate = toDate
            }
            //Ngày gửi phê duyệt
            TaskFilterEnum.SEND_APPROVAL_DATE -> {
                paramEntity.approvalSendDateType = dateType
                paramEntity.fromApprovalSendDate = item.fromDate
                paramEntity.toApprovalSendDate = toDate
            }
            //Ngày tạo
            else -> {
                paramEntity.startDateType = dateType
                paramEntity.fromStartDate = item.fromDate
                paramEntity.toStartDate = toDate
            }
        }
    }

    /**
     * Hàm lấy ngay start và ngày end của mốc thời gian
     * @param dateRangeEnum mốc thời gian được chọn
     * @return mảng gồm ngày start và end
     */
    private fun getDateRange(dateRangeEnum: Int): Array<Date> {
        return when (dateRangeEnum) {
            TaskDateEnum.THIS_WEEK.code -> DateTimeHelper.getThisWeek()
            TaskDateEnum.LAST_WEEK.code -> DateTimeHelper.getLastWeek()
            TaskDateEnum.NEXT_WEEK.code -> DateTimeHelper.getNextWeek()
            TaskDateEnum.THIS_MONTH.code -> DateTimeHelper.getThisMonth(Calendar.getInstance().time)
            TaskDateEnum.LAST_MONTH.code -> DateTimeHelper.getLastMonth(Calendar.getInstance().time)
            TaskDateEnum.THIS_QUARTER.code -> DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
            TaskDateEnum.LAST_QUARTER.code -> DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
            TaskDateEnum.THIS_YEAR.code -> DateTimeHelper.getThisYear(Calendar.getInstance().time)
            else -> DateTimeHelper.getLastYear(Calendar.getInstance().time)
        }
    }
}
