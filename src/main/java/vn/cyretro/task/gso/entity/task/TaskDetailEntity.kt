package vn.cyretro.task.gso.entity.task

import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import java.util.Calendar
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.dialog.EPriority
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.enums.TaskStatusCode
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

data class TaskDetailEntity(
    var AssignerEmail: String? = null,
    var TaskStatus: Int? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null,
    var CustomFieldValue: String? = null,

    var RatingStar: Int? = null,
    var TaskID: Int? = null,
    var TaskName: String? = null,
    var Status: Int? = null,
    var ParentID: Int? = null,
    var ParentName: String? = null,
    var StartDate: String? = null,
    var EndDate: String? = null,
    var FinishDate: String? = null,
    var AssignerID: String? = null,
    var AssignerName: String? = null,
    var AssignerDepartment: String? = null,
    var AssignerPosition: String? = null,
    var OwnerID: String? = null,
    var OwnerName: String? = null,
    var OwnerPosition: String? = null,
    var OwnerDepartment: String? = null,
    var ExecutorID: String? = null,
    var ExecutorMISAID: String? = null,
    var ExecutorOrganizationUnitID: Int? = null,
    var ExecutorOrganizationUnitName: String? = null,
    var ExecutorDepartment: String? = null,
    var ExecutorPosition: String? = null,
    var ExecutorName: String? = null,
    var ExecuteIsUnit: Any? = null,
    var Description: String? = null,
    var Priority: Int? = null,
    var ApprovalID: String? = null,
    var SendApprovalID: String? = null,

    var Approvals: String? = null,
    var TaskChilds: String? = null,

    var Attachments: String? = null,

    var Process: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    var IsSelectStartTime: Any? = null,
    var IsSelectEndTime: Any? = null,

    var OrganizationUnitID: Int? = null,

    var OrganizationUnitName: String? = null,
    var SummaryTaskLog: String? = null,

    var Weight: Int? = 1,
    var SortOrder: Int? = null,
    var CombinationIDs: String? = null,
    var Combination: String? = null,
    var ApprovalStatus: Int? = null,
    var ApprovalReason: String? = null,
    var TranferTaskID: Int? = null,
    var TaskForwards: String? = null,
    var TaskType: Int? = null,
    var TaskCode: String? = null,
    var SendTaskDate: String? = null,

    var IsShareAllFile: Boolean? = null,
    var Reminders: String? = null,

    var JobTitleName: String? = null,
    var State: Int? = null,
    var ListTaskChild: ArrayList<TaskDetailEntity>? = null,
    var IsFocus: Boolean? = null,
    var IsShowPermission: Boolean? = null,

    var TaskChildCount: Int? = null,
    var TaskChildCountCompele: Int? = null,
    var ListTaskChildForAdd: ArrayList<TaskDetailEntity>? = null,
) : Model() {
    @Transient
    private var approvals: ArrayList<TaskApproval>? = null

    @Transient
    private var attachFiles: ArrayList<FileModel>? = null

    /**
     * Người phối hợp
     * */
    @Transient
    private var combination: ArrayList<EmployeeEntity>? = null

    var isSelected: Boolean = false

    /**
     * Cho phép sửa tên công việc? (Default là false)
     * */
    @Transient
    var canEditableTaskName: Boolean = false


    @Transient
    var editText: EditText? = null

    /**
     * Nhắc việc của người dùng hiện tại
     * */
    @Transient
    var remindTask: RemindTask? = null
        get() {
            val user = GovCommon.getCacheUser()

            if (field == null)
                try {
                    field = RemindTask().apply {
                        userID = user.userID
                        taskID = TaskID
                    }
                    if (!Reminders.isNullOrEmpty()) {
                        val typeObject: Type = TaskDetailEntityRemindTaskTypeObjectClosure().type
                        val remindTasks: ArrayList<RemindTask> = GsonBuilder().create()
                            .fromJson(Reminders ?: "[]", typeObject)
                        if (remindTasks.isNotEmpty()) {
                            remindTasks.findLast {
                                it.userID == user.userID
                            }?.let {
                                field = it
                                it.taskID = this@TaskDetailEntity.TaskID
                            }
                        }


                    }
                } catch (e: java.lang.Exception) {
                    field = RemindTask()
                    field?.userID = user.userID
                    field?.taskID = this@TaskDetailEntity.TaskID
                }
            return field
        }
        set(value) {
            field = value
            TaskID = field?.taskID
            Reminders = GovCommon.convertObjectToJson(arrayListOf(field))

        }


    /**
     * Người thực hiện
     * */
    var executor: EmployeeEntity? = null
        get() {
            // Khi chưa gán, dựng tạm từ các trường Executor* mà không lưu lại
            if (field == null && ExecutorID != null) {
                return EmployeeEntity(
                    ID = ExecutorID,
                    fullName = ExecutorName,
                    organizationUnitName = ExecutorOrganizationUnitName,
                    jobTitleName = ExecutorPosition
                )
            }
            return field
        }
        set(value) {
            field = value

            ExecutorID = field?.userID
            ExecutorName = field?.fullName
            ExecutorOrganizationUnitName = field?.organizationUnitName
            ExecutorPosition = field?.jobTitleName
            ExecutorDepartment = field?.organizationUnitName
        }

    /**
     * Trạng thái công việc
     * */
    @Transient
    var statusEnum: TaskStatusEnum? = null
        get() {
            if (field == null) {
                field = TaskStatusEnum.enumOf(Status)
            }
            return field
        }
        set(value) {
            field = value
            Status = field?.code

            if (field == TaskStatusEnum.UN_FINISH) {
                Process = 0
            } else if (field == TaskStatusEnum.FINISHED) {
                Process = 100
            }
        }

    /**
     *  Lấy chuỗi ngày kết thúc
     * */
    var textEndDate: String? = null
        get() {
            val hasTime =
                if (IsSelectEndTime is Boolean) IsSelectEndTime == true else IsSelectEndTime == 1
            return DateTimeUtil.convertDateToString(
                timeRange?.endDate?.time,
                if (hasTime)
                    "dd/MM/yyyy HH:mm"
                else
                    "dd/MM/yyyy"
            )
        }

    /**
     *  Lấy chuỗi ngày bắt đầu
     * */
    var textStartDate: String? = null
        get() {
            val hasTime =
                if (IsSelectStartTime is Boolean) IsSelectStartTime == true else IsSelectStartTime == 1
            return DateTimeUtil.convertDateToString(
                timeRange?.startDate?.time,
                if (hasTime)
                    "dd/MM/yyyy HH:mm"
                else
                    "dd/MM/yyyy"
            )
        }

    /**
     * Thời gian
     * */
    @Transient
    var timeRange: RangeDateTimeEntity? = null
        get() {
            if (field == null) {
                val dateStart = DateTimeUtil.convertStringToCalendar(StartDate)
                val dateEnd = DateTimeUtil.convertStringToCalendar(EndDate)

                field = RangeDateTimeEntity(dateStart, dateEnd)

                if (IsSelectStartTime is Boolean) {
                    if (IsSelectStartTime == true) {
                        dateStart?.let {
                            field?.apply {
                                startHour = it.get(Calendar.HOUR_OF_DAY)
                                startMinutes = it.get(Calendar.MINUTE)
                            }
                        } ?: let {
                            field?.apply {
                                startHour = dateEnd?.get(Calendar.HOUR_OF_DAY)
                                startMinutes = dateEnd?.get(Calendar.MINUTE)
                            }
                        }

                    }
                } else if (IsSelectStartTime == 1) {
                    dateStart?.let {
                        field?.apply {
                            startHour = it.get(Calendar.HOUR_OF_DAY)
                            startMinutes = it.get(Calendar.MINUTE)
                        }
                    } ?: let {
                        field?.apply {
                            startHour = dateEnd?.get(Calendar.HOUR_OF_DAY)
                            startMinutes = dateEnd?.get(Calendar.MINUTE)
                        }
                    }
                }

                if (IsSelectEndTime is Boolean) {
                    if (IsSelectEndTime == true) {
                        field?.apply {
                            endHour = dateEnd?.get(Calendar.HOUR_OF_DAY)
                            endMinutes = dateEnd?.get(Calendar.MINUTE)
                        }
                    }
                } else if (IsSelectEndTime == 1) {
                    field?.apply {
                        endHour = dateEnd?.get(Calendar.HOUR_OF_DAY)
                        endMinutes = dateEnd?.get(Calendar.MINUTE)
                    }
                }
            }
            return field
        }
        set(value) {
            field = value
            value?.buildDateWithHour()
            IsSelectStartTime = value?.isSelectStartHour
            IsSelectEndTime = value?.isSelectEndHour

            EndDate = DateTimeUtil.convertDateToString(value?.endDate?.time)

            StartDate = DateTimeUtil.convertDateToString(value?.startDate?.time)
        }

    /**
     * @return Danh sách file đính kèm
     * */
    fun addFileAttachment(list: ArrayList<DataUploadFileEntity>): ArrayList<SaveFileObject> {

        val attachments = try {
            Gson().fromJson<ArrayList<SaveFileObject>>(Attachments, TaskDetailEntityAddFileAttachmentOldListClosure().type)
        } catch (e: java.lang.Exception) {
            null
        } ?: arrayListOf()
        attachments.forEach { it?.state = 2 }
        attachments.addAll(
            DataUploadFileEntity.uploadFilesToSaveFiles(
                TaskID,
                list,
                0,
                0
            )
        )

        Attachments = Gson().toJson(attachments)

        return attachments
    }

    /**
     * Tạo công việc mặc định
     * */
    fun createDefaultTask(item: TaskDetailEntity? = null): TaskDetailEntity {
        val user = GovCommon.getCacheUser()

        return (item ?: TaskDetailEntity()).apply {
            IsSelectEndTime = false
            IsSelectStartTime = false
            State = ModelSateEnum.Insert.code
            Priority = EPriority.NORMAL.value
            Status = TaskStatusCode.DEFAULT.code
            IsFocus = true
            IsShowPermission = true
            SortOrder = 1

            AssignerID = user?.userID
            AssignerName = user?.fullName
            AssignerPosition = user?.jobPositionName
            AssignerDepartment = user?.organizationUnitName
        }
    }

    /**
     * Danh sách file đính kèm đã lưu
     * */
    fun getAttachFiles(): ArrayList<FileModel>? {
        val user = GovCommon.getCacheUser()

        if (attachFiles == null) {
            attachFiles = try {
                Gson().fromJson<ArrayList<FileEntity?>?>(
                    this.Attachments,
                    TaskDetailEntityAttachFilesListFilesClosure().type
                )
                    ?.filter {
                        it?.userID == user.userID
                                || (it != null && it.masterType == 2)
                                || user.userID == ExecutorID
                                || (it?.userID == this.AssignerID)
                                || (it?.shareUserIDs ?: "").contains(
                            user.userID ?: ""
                        )
                    }
                    ?.map {
                        FileModel(
                            fileID = it?.fileID,
                            fileName = it?.fileName,
                            fileType = it?.fileType,
                            userID = it?.userID,
                        ).apply {
                            saveFileObject = SaveFileObject(
                                id = it?.attachmentID,
                                name = it?.fileName,
                                fileType = it?.fileType,
                                fileSize = it?.fileSize,
                                masterID = it?.masterID,
                                masterType = it?.masterType,
                                fullName = it?.fullName,
                                modifieDate = it?.modifiedDate,
                                state = ModelSateEnum.Insert.code,
                                userID = it?.userID,
                                enumTypeFile = it?.enumTypeFile,
                                applicationCode = it?.applicationCode,
                                lastDownloadDate = it?.lastDownloadDate,
                                uploader = it?.uploader,
                                uploadDate = it?.uploadDate,
                                FileID = it?.fileID
                            )
                        }
                    }
                    ?.toCollection(ArrayList())
            } catch (e: java.lang.Exception) {
                null
            } ?: arrayListOf()
        }

        return attachFiles
    }

    /**
     * Mô tả công việc (đổi tên các thẻ ul, ol, li)
     * */
    fun getDescriptionHtml(): String? {
        return this.Description?.replace("<ul", "<_UL")
            ?.replace("</ul", "</_UL")
            ?.replace("<ol", "<_OL")
            ?.replace("</ol", "</_OL")
            ?.replace("<li", "<_LI")
            ?.replace("</li", "</_LI")
    }

    fun setAssigner(assigner: AuthorizedPersonEntity) {
        try {
            AssignerID = assigner.createUserID
            AssignerName = assigner.createUserName
            AssignerPosition = assigner.createJobTitleName
            AssignerDepartment = assigner.createOrganizationUnitName
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Thay đổi danh sách Coordinator
     * */

    var listCoordinator: ArrayList<EmployeeEntity> = arrayListOf()

    fun setCoordinator(listEmployee: ArrayList<EmployeeEntity>, isForAddTask: Boolean = false) {
        if (isForAddTask) {
            listCoordinator = listEmployee
            CombinationIDs = ""

            if (listEmployee.isNotEmpty()) {
                listEmployee.forEach {
                    it.state = ModelSateEnum.Insert.code
                    CombinationIDs += "${it.userID ?: ""};"
                }

                if (!CombinationIDs.isNullOrEmpty())
                    CombinationIDs = CombinationIDs?.dropLast(1)

                val objectIDs = arrayListOf<String>()
                val listDeduplicated = arrayListOf<EmployeeEntity>()
                listEmployee.forEach {
                    if (!objectIDs.contains(it.userID)) {
                        it.userID?.let { userID -> objectIDs.add(userID) }
                        listDeduplicated.add(it)
                    }
                }

                Combination = GovCommon.convertObjectToJson(listDeduplicated)

                listCoordinator.clear()
                listCoordinator.addAll(listDeduplicated)
            } else {
                CombinationIDs = null
                Combination = null
            }
        }
    }

    /**
     * Danh sách lịch sử duyện
     * -Bỏ qua các bản ghi có status = 3
     * */
    fun getApprovals(): ArrayList<TaskApproval>? {
        if (this.approvals == null) {
            this.approvals = try {
                Gson().fromJson<ArrayList<TaskApproval>>(Approvals, TaskDetailEntityApprovalsClosure().type)
            } catch (e: java.lang.Exception) {
                null
            }
                ?.filter {
                    it?.status != 3
                }
                ?.toCollection(ArrayList()) ?: arrayListOf()

        }
        return this.approvals
    }

    /**
     * Danh sách người phối hợp
     * */
    fun getCombination(): ArrayList<EmployeeEntity>? {
        if (this.combination == null) {
            this.combination = try {
                Gson().fromJson<ArrayList<EmployeeEntity>>(this.Combination, TaskDetailEntityCombinationClosure().type)
            } catch (e: java.lang.Exception) {
                null
            }
        }
        return this.combination
    }

    fun setCombination(value: ArrayList<EmployeeEntity>?) {
        combination = value
    }

    /**
     * Add công việc cha
     * */
    fun setParentTask(parentTask: TaskDetailEntity) {
        this.ParentID = parentTask.TaskID
        this.ParentName = parentTask.TaskName
    }
}
