package vn.cyretro.task.gso.entity.task

import com.google.gson.Gson
import java.util.Calendar
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.utils.DateTimeUtil

data class TaskApproval(
    var TaskApprovalID: Int? = null,
    var UserID: String? = null,
    var FullName: String? = null,
    var DueDate: String? = null,
    var ApprovalDate: String? = null,
    var IsSelectEndTime: Boolean? = null,
    var Description: String? = null,
    var TaskID: Int? = null,
    var Status: Int? = null,
    var State: Int? = null,
    var Attachments: String? = null,
    var DetailTaskApprovalUsers: ArrayList<TaskApprovalUser?>? = null,
    var NewAttachments: String? = null,
    var TenantID: String? = null,
    var CreatedDate: String? = null,
    var CreatedBy: String? = null,
    var ModifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var EditVersion: String? = null
): Model() {

    @Transient
    var logAction: ArrayList<TaskApprovalUser?>? = null
        get() {
            if (field == null) {
                val list = DetailTaskApprovalUsers?.filter {
                    it?.status == 1 || it?.status == 2
                }.let {
                    ArrayList(it ?: return@let field)
                }
                list?.let {
                    if (it.size > 1) {
                        it.sortWith(TaskApprovalSpecialInlinedSortByClosure())
                    }
                }
                // The creator of the approval is appended as the last log entry
                list?.add(TaskApprovalUser(
                    UserID = UserID,
                    FullName = FullName,
                    CreatedDate = CreatedDate
                ).apply { create = true })
                field = list
            }
            return field
        }
        private set

    @Transient
    var dueDateCalendar: Calendar? = null
        get() {
            if (field == null) {
                val timeCalendar = DateTimeUtil.convertStringToCalendar(DueDate)
                field = timeCalendar ?: Calendar.getInstance()
            }
            return field
        }
        set(value) {
            field = value
            DueDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        }

    fun getDueDateText(): String? {
        return if (DueDate.isNullOrEmpty()) ""
        else DateTimeUtil.convertDateToString(
            dueDateCalendar?.time,
            if (IsSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )
    }

    @Transient
    var attachFiles: ArrayList<FileModel?>? = null
        get() {
            if (field == null) {
                try {
                    val response = Gson().fromJson<ArrayList<FileEntity?>>(Attachments, TaskApprovalAttachFilesClosure().getType())
                    field = response?.map {
                        FileModel(
                            fileName = it?.fileName,
                            fileId = it?.fileID,
                        )
                    } as? ArrayList<FileModel?>
                } catch (ex: Exception) {
                    field = null
                }
                if (field == null) {
                    field = ArrayList()
                }
            }
            return field
        }
        private set

    fun addFileAttachment(
        filesEntityForUpload: ArrayList<DataUploadFileEntity>?,
        taskDetailAttachments: String?
    ): ArrayList<SaveFileObject?> {
        val files = arrayListOf<SaveFileObject?>()
        val oldFiles = arrayListOf<SaveFileObject?>()
        val listAttach = try {
            Gson().fromJson<ArrayList<SaveFileObject?>>(taskDetailAttachments, TaskApprovalAddFileAttachmentTaskAttachmentsClosure().getType())
        } catch (ex: Exception) {
            null
        } ?: arrayListOf()
        attachFiles?.forEach { file ->
            val object1 = listAttach.firstOrNull { it?.fileID == file?.fileId }
            object1?.let {
                if (!oldFiles.any { it1 -> it1?.fileID == file?.fileId }) {
                    oldFiles.add(object1)
                }
            }
        }
        oldFiles.forEach {
            it?.state = 2
        }
        filesEntityForUpload?.let {
            oldFiles.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    TaskID,
                    it,
                    TaskApprovalID,
                    4
                )
            )
        }
        files.addAll(oldFiles)
        Attachments = Gson().toJson(files)
        return files
    }

    fun setMemberApproval(listMember: ArrayList<Implementer?>?) {
        if (DetailTaskApprovalUsers == null)
            DetailTaskApprovalUsers = arrayListOf()

        DetailTaskApprovalUsers?.forEach {
            it?.state = 3
        }

        listMember?.forEach { implementer ->
            val data = DetailTaskApprovalUsers?.firstOrNull { it?.userID == implementer?.userID }
            if (data == null)
                DetailTaskApprovalUsers?.add(TaskApprovalUser(UserID = implementer?.userID, FullName = implementer?.fullName, Status = 3, State = 1))
            else data.state = 2
        }

        DetailTaskApprovalUsers?.removeAll { it == null }
    }

    val detailTaskApprovalUsersDisplay: ArrayList<TaskApprovalUser?>?
        get() = DetailTaskApprovalUsers?.filter { it?.state != 3 }.let { ArrayList(it ?: return@let null) }
}
