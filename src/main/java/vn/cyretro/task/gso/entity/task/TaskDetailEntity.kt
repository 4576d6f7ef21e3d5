/*
 * Holds one task as Gson reads it from the server, with a Model base for list use. Several string
 * fields (Reminders, Approvals, attachments, Combination) carry nested JSON arrays that are parsed
 * on first access into @Transient caches, which Gson skips. Derived properties such as executor,
 * statusEnum and timeRange give typed views, and their setters write back into the flat serialized
 * fields so that serializing the entity sends the edits. Once a cache is filled it is returned as
 * is, so later changes to its source string are not seen by that getter.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Calendar
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.dialog.EPriority
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.enums.ETaskApproval
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.enums.TaskStatusCode
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

data class TaskDetailEntity(
    var AssignerEmail: String? = null,
    var TaskStatus: Int? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    var CustomFieldValue: String? = null,

    @SerializedName("RatingStar") var ratingStar: Int? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("TaskName") var taskName: String? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("ParentID") var parentID: Int? = null,
    @SerializedName("ParentName") var parentName: String? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    var FinishDate: String? = null,
    @SerializedName("AssignerID") var assignerID: String? = null,
    @SerializedName("AssignerName") var assignerName: String? = null,
    @SerializedName("AssignerDepartment") var assignerDepartment: String? = null,
    @SerializedName("AssignerPosition") var assignerPosition: String? = null,
    @SerializedName("OwnerID") var ownerID: String? = null,
    @SerializedName("OwnerName") var ownerName: String? = null,
    var OwnerPosition: String? = null,
    var OwnerDepartment: String? = null,
    @SerializedName("ExecutorID") var executorID: String? = null,
    @SerializedName("ExecutorMISAID") var executorMISAID: String? = null,
    var ExecutorOrganizationUnitID: Int? = null,
    @SerializedName("ExecutorOrganizationUnitName") var executorOrganizationUnitName: String? = null,
    var ExecutorDepartment: String? = null,
    @SerializedName("ExecutorPosition") var executorPosition: String? = null,
    @SerializedName("ExecutorName") var executorName: String? = null,
    @SerializedName("ExecuteIsUnit") var executeIsUnit: Any? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("Priority") var priority: Int? = null,
    var ApprovalID: String? = null,
    var SendApprovalID: String? = null,

    var Approvals: String? = null,
    var TaskChilds: String? = null,

    @SerializedName("Attachments") var attachments: String? = null,

    @SerializedName("Process") var process: Int? = null,
    var IsUpdateProcessByChild: Boolean? = null,
    @SerializedName("IsSelectStartTime") var isSelectStartTime: Any? = null,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Any? = null,

    @SerializedName("OrganizationUnitID") var organizationUnitID: Int? = null,

    @SerializedName("OrganizationUnitName") var organizationUnitName: String? = null,
    var SummaryTaskLog: String? = null,

    @SerializedName("Weight") var weight: Int? = 1,
    var SortOrder: Int? = null,
    @SerializedName("CombinationIDs") var combinationIDs: String? = null,
    var Combination: String? = null,
    var ApprovalStatus: Int? = null,
    var ApprovalReason: String? = null,
    var TranferTaskID: Int? = null,
    var TaskForwards: String? = null,
    @SerializedName("TaskType") var taskType: Int? = null,
    var TaskCode: String? = null,
    @SerializedName("SendTaskDate") var sendTaskDate: String? = null,

    @SerializedName("IsShareAllFile") var isShareAllFile: Boolean? = null,
    var Reminders: String? = null,

    @SerializedName("JobTitleName") var jobTitleName: String? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("ListTaskChild") var listTaskChild: ArrayList<TaskDetailEntity>? = null,
    var IsFocus: Boolean? = null,
    var IsShowPermission: Boolean? = null,

    @SerializedName("TaskChildCount") var taskChildCount: Int? = null,
    @SerializedName("TaskChildCountCompele") var taskChildCountCompele: Int? = null,
    @SerializedName("ListTaskChildForAdd") var listTaskChildForAdd: ArrayList<TaskDetailEntity>? = null,
) : Model() {
    // Filled by getApprovals from the Approvals string, with revoked entries already removed.
    @Transient
    private var approvals: ArrayList<TaskApproval>? = null

    // Filled once by getAttachFiles from attachments, keeping only the files the cached user may
    // see.
    @Transient
    private var attachFiles: ArrayList<FileModel>? = null

    /**
     * Người phối hợp
     * */
    @Transient
    private var combination: ArrayList<EmployeeEntity>? = null

    // Unlike its neighbours it has no @Transient, so Gson writes it out with the task.
    var isSelected: Boolean = false

    /**
     * Cho phép sửa tên công việc? (Default là false)
     * */
    @Transient
    var canEditableTaskName: Boolean = false


    // Marked @Transient so Gson never tries to serialize the view.
    @Transient
    var editText: EditText? = null

    /**
     * Nhắc việc của người dùng hiện tại
     * */
    @Transient
    var remindTask: RemindTask? = null
        get() {
            // The cached user is read on every get, even when a reminder is already held.
            val user = GovCommon.getCacheUser()

            // The reminder is built once; later reads return it even if Reminders has changed
            // since.
            if (field == null)
                try {
                    // Default reminder for the current user, kept when Reminders is empty or has
                    // no entry for them.
                    field = RemindTask().apply {
                        userID = user.userID
                        taskID = this@TaskDetailEntity.taskID
                    }
                    if (!Reminders.isNullOrEmpty()) {
                        // Reminders holds reminders for many users; findLast keeps the last match,
                        // so entries for users A, B, A give the second A.
                        val remindTasks: ArrayList<RemindTask> = GsonBuilder().create()
                            .fromJson(Reminders ?: "[]", RemindTaskListType().type)
                        if (remindTasks.isNotEmpty()) {
                            remindTasks.findLast {
                                it.userID == user.userID
                            }?.let {
                                field = it
                                // The matched reminder is re-pointed at this task's taskID before
                                // it is returned.
                                it.taskID = this@TaskDetailEntity.taskID
                            }
                        }


                    }
                } catch (e: java.lang.Exception) {
                    // Any parse failure falls back to a fresh reminder for the current user, so
                    // the getter still returns an object.
                    field = RemindTask()
                    field?.userID = user.userID
                    field?.taskID = this@TaskDetailEntity.taskID
                }
            return field
        }
        set(value) {
            // The setter stamps this task's id on the value before storing it.
            field = value
            field?.taskID = taskID
            // Reminders is rewritten as a one-element JSON array holding only this reminder; no
            // other entries from the previous string are carried over.
            Reminders = GovCommon.convertObjectToJson(arrayListOf(field))

        }


    /**
     * Người thực hiện
     * */
    var executor: EmployeeEntity? = null
        get() {
            // Khi chưa gán, dựng tạm từ các trường Executor* mà không lưu lại
            if (field == null && executorID != null) {
                // A new object is built on each call while nothing is assigned, so changes made to
                // it are not kept.
                return EmployeeEntity(
                    userID = executorID,
                    fullName = executorName,
                    organizationUnitName = executorOrganizationUnitName,
                    jobTitleName = executorPosition
                )
            }
            return field
        }
        set(value) {
            field = value

            // Copying into the flat Executor* fields lets serialization carry the choice;
            // assigning null clears all five, and ExecutorDepartment takes the unit name.
            executorID = field?.userID
            executorName = field?.fullName
            executorOrganizationUnitName = field?.organizationUnitName
            executorPosition = field?.jobTitleName
            ExecutorDepartment = field?.organizationUnitName
        }

    /**
     * Trạng thái công việc
     * */
    @Transient
    var statusEnum: TaskStatusEnum? = null
        get() {
            // Derived from status once; changing status directly afterwards does not update this
            // value.
            if (field == null) {
                field = TaskStatusEnum.enumOf(status)
            }
            return field
        }
        set(value) {
            field = value
            // The code goes back into status; UN_FINISH forces process to 0 and FINISHED to 100,
            // and any other status leaves process untouched.
            status = field?.code

            if (field == TaskStatusEnum.UN_FINISH) {
                process = 0
            } else if (field == TaskStatusEnum.FINISHED) {
                process = 100
            }
        }

    /**
     *  Lấy chuỗi ngày kết thúc
     * */
    var textEndDate: String? = null
        get() {
            // The time flag is typed Any because it may arrive as a Boolean or as a number; only
            // true or the number 1 count as a selected time.
            val hasTime =
                if (isSelectEndTime is Boolean) isSelectEndTime == true else isSelectEndTime == 1
            // With a selected time the text reads like 05/03/2024 14:30, otherwise only the date
            // part is shown.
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
            // Same flag rule as the end date, applied to isSelectStartTime.
            val hasTime =
                if (isSelectStartTime is Boolean) isSelectStartTime == true else isSelectStartTime == 1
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
            // The range is built once from the startDate and endDate strings; later edits to those
            // strings do not rebuild it.
            if (field == null) {
                val dateStart = DateTimeUtil.convertStringToCalendar(startDate)
                val dateEnd = DateTimeUtil.convertStringToCalendar(endDate)

                field = RangeDateTimeEntity(dateStart, dateEnd)

                // Start hour and minute are set only when the start-time flag is on; if the start
                // date could not be parsed, they are taken from the end date instead.
                if (isSelectStartTime is Boolean) {
                    if (isSelectStartTime == true) {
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
                } else if (isSelectStartTime == 1) {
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

                // End hour and minute come only from the end date and stay unset when the flag is
                // off.
                if (isSelectEndTime is Boolean) {
                    if (isSelectEndTime == true) {
                        field?.apply {
                            endHour = dateEnd?.get(Calendar.HOUR_OF_DAY)
                            endMinutes = dateEnd?.get(Calendar.MINUTE)
                        }
                    }
                } else if (isSelectEndTime == 1) {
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
            // Hours are merged into the dates first, so the strings written below carry the chosen
            // times; the flags are then replaced with what the range reports.
            value?.buildDateWithHour()
            isSelectStartTime = value?.isSelectStartHour()
            isSelectEndTime = value?.isSelectEndHour()

            endDate = DateTimeUtil.convertDateToString(value?.endDate?.time)

            startDate = DateTimeUtil.convertDateToString(value?.startDate?.time)
        }

    /**
     * @return Danh sách file đính kèm
     * */
    fun addFileAttachment(list: ArrayList<DataUploadFileEntity>): ArrayList<SaveFileObject> {

        // A null, empty or malformed attachments string yields an empty list instead of an error.
        val attachments = try {
            Gson().fromJson<ArrayList<SaveFileObject>>(attachments, SaveFileObjectListType().type)
        } catch (e: java.lang.Exception) {
            null
        } ?: arrayListOf()
        // Entries already saved are marked as updates, so that only the newly added uploads are
        // sent as inserts.
        attachments.forEach { it?.state = ModelSateEnum.Update.code }
        attachments.addAll(
            DataUploadFileEntity.uploadFilesToSaveFiles(
                taskID,
                list,
                0,
                0
            )
        )

        // The combined list is written back as JSON; the attachFiles cache is not reset here, so
        // getAttachFiles keeps returning whatever it parsed before.
        this.attachments = Gson().toJson(attachments)

        return attachments
    }

    /**
     * Tạo công việc mặc định
     * */
    fun createDefaultTask(item: TaskDetailEntity? = null): TaskDetailEntity {
        // Works on the passed item, or on a new instance when none is given, and returns it; this
        // entity itself is not changed.
        val user = GovCommon.getCacheUser()

        // A new task starts in the Insert state with normal priority, no selected times, sort
        // order 1 and the current user as assigner.
        return (item ?: TaskDetailEntity()).apply {
            isSelectEndTime = false
            isSelectStartTime = false
            state = ModelSateEnum.Insert.code
            priority = EPriority.NORMAL.value
            status = TaskStatusCode.DEFAULT.code
            IsFocus = true
            IsShowPermission = true
            SortOrder = 1

            assignerID = user?.userID
            assignerName = user?.fullName
            assignerPosition = user?.jobPositionName
            assignerDepartment = user?.organizationUnitName
        }
    }

    /**
     * Danh sách file đính kèm đã lưu
     * */
    fun getAttachFiles(): ArrayList<FileModel>? {
        val user = GovCommon.getCacheUser()

        // A file is kept if the current user uploaded it, its masterType is 2, the current user is
        // the executor (in which case every file passes), the assigner uploaded it, or its
        // shareUserIDs text contains the user's id.
        if (attachFiles == null) {
            attachFiles = try {
                Gson().fromJson<ArrayList<FileEntity?>?>(
                    this.attachments,
                    FileEntityListType().type
                )
                    ?.filter {
                        it?.userID == user.userID
                                || (it != null && it.masterType == 2)
                                || user.userID == executorID
                                || (it?.userID == this.assignerID)
                                || (it?.shareUserIDs ?: "").contains(
                            user.userID ?: ""
                        )
                    }
                    ?.map {
                        FileModel(
                            fileId = it?.fileID,
                            fileName = it?.fileName,
                            fileExtension = it?.fileType,
                            userID = it?.userID,
                        ).apply {
                            // Each model carries a SaveFileObject copy in the Insert state, ready
                            // to be resent with the task.
                            saveFileObject = SaveFileObject(
                                attachmentID = it?.attachmentID,
                                fileName = it?.fileName,
                                fileType = it?.fileType,
                                fileSize = it?.fileSize,
                                masterID = it?.masterID,
                                masterType = it?.masterType,
                                fullName = it?.fullName,
                                modifiedDate = it?.modifiedDate,
                                state = ModelSateEnum.Insert.code,
                                userID = it?.userID,
                                enumTypeFile = it?.enumTypeFile,
                                applicationCode = it?.applicationCode,
                                lastDownloadDate = it?.lastDownloadDate,
                                uploader = it?.uploader,
                                uploadDate = it?.uploadDate,
                                fileID = it?.fileID
                            )
                        }
                    }
                    ?.toCollection(ArrayList())
            } catch (e: java.lang.Exception) {
                // A parse failure caches an empty list, so later calls do not retry the parse.
                null
            } ?: arrayListOf()
        }

        return attachFiles
    }

    /**
     * Mô tả công việc (đổi tên các thẻ ul, ol, li)
     * */
    fun getDescriptionHtml(): String? {
        // Plain, case-sensitive text replacement of tag openings only, so attributes survive: "<li
        // class=a>" becomes "<_LI class=a>", while uppercase "<UL>" is left unchanged.
        return this.description?.replace("<ul", "<_UL")
            ?.replace("</ul", "</_UL")
            ?.replace("<ol", "<_OL")
            ?.replace("</ol", "</_OL")
            ?.replace("<li", "<_LI")
            ?.replace("</li", "</_LI")
    }

    // The assigner is copied from the creator fields of the authorized person; any exception is
    // passed to the shared handler, and fields already set before it stay changed.
    fun setAssigner(assigner: AuthorizedPersonEntity) {
        try {
            assignerID = assigner.createUserID
            assignerName = assigner.createUserName
            assignerPosition = assigner.createJobTitleName
            assignerDepartment = assigner.createOrganizationUnitName
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Thay đổi danh sách Coordinator
     * */

    var listCoordinator: ArrayList<EmployeeEntity> = arrayListOf()

    // Does nothing unless isForAddTask is true.
    fun setCoordinator(listEmployee: ArrayList<EmployeeEntity>, isForAddTask: Boolean = false) {
        if (isForAddTask) {
            listCoordinator = listEmployee
            combinationIDs = ""

            if (listEmployee.isNotEmpty()) {
                listEmployee.forEach {
                    it.state = ModelSateEnum.Insert.code
                    // IDs are joined with ';' before deduplication and null ids become empty
                    // slots, so users A, B, A give "A;B;A" once the trailing separator is dropped.
                    combinationIDs += "${it.userID ?: ""};"
                }

                if (!combinationIDs.isNullOrEmpty())
                    combinationIDs = combinationIDs?.dropLast(1)

                // The first entry for each userID is kept; entries with a null userID are never
                // recorded, so every one of them is kept.
                val objectIDs = arrayListOf<String>()
                val listDeduplicated = arrayListOf<EmployeeEntity>()
                listEmployee.forEach {
                    if (!objectIDs.contains(it.userID)) {
                        it.userID?.let { userID -> objectIDs.add(userID) }
                        listDeduplicated.add(it)
                    }
                }

                // Combination gets the deduplicated list, but the parsed combination cache is left
                // as it is.
                Combination = GovCommon.convertObjectToJson(listDeduplicated)

                // listCoordinator is the caller's own list here, so clearing and refilling it
                // leaves the caller's list deduplicated too.
                listCoordinator.clear()
                listCoordinator.addAll(listDeduplicated)
            } else {
                // An empty selection clears both the id string and the JSON.
                combinationIDs = null
                Combination = null
            }
        }
    }

    /**
     * Danh sách lịch sử duyện
     * -Bỏ qua các bản ghi có status = 3
     * */
    fun getApprovals(): ArrayList<TaskApproval>? {
        // Parsed once, with entries in the REVOKED state removed; a null or bad string gives an
        // empty list.
        if (this.approvals == null) {
            this.approvals = try {
                Gson().fromJson<ArrayList<TaskApproval>>(Approvals, TaskApprovalListType().type)
            } catch (e: java.lang.Exception) {
                null
            }
                ?.filter {
                    it?.status != ETaskApproval.REVOKED.value
                }
                ?.toCollection(ArrayList()) ?: arrayListOf()

        }
        return this.approvals
    }

    /**
     * Danh sách người phối hợp
     * */
    fun getCombination(): ArrayList<EmployeeEntity>? {
        // Unlike the other getters there is no empty fallback: a missing or malformed Combination
        // string leaves null, and the parse is tried again on the next call.
        if (this.combination == null) {
            this.combination = try {
                Gson().fromJson<ArrayList<EmployeeEntity>>(this.Combination, EmployeeEntityListType().type)
            } catch (e: java.lang.Exception) {
                null
            }
        }
        return this.combination
    }

    // Only the cache is replaced; the Combination string that Gson sends stays as it was.
    fun setCombination(value: ArrayList<EmployeeEntity>?) {
        combination = value
    }

    /**
     * Add công việc cha
     * */
    fun setParentTask(parentTask: TaskDetailEntity) {
        // Only the parent's id and name are copied; the parent entity itself is not linked or
        // changed.
        this.parentID = parentTask.taskID
        this.parentName = parentTask.taskName
    }
}
