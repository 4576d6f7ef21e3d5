/*
 * Holds one approval step of a task and builds transient, cached views of its data for display and
 * saving. logAction, dueDateCalendar and attachFiles are each computed on first read and kept in
 * their backing field, so later changes to DetailTaskApprovalUsers, DueDate or attachments do not
 * refresh a value that is already built. addFileAttachment rebuilds the attachments JSON from
 * attachFiles and new uploads. setMemberApproval marks approver rows for insert, update or delete
 * before they are saved.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.annotations.SerializedName

import com.google.gson.Gson
import java.util.Calendar
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.files.FileEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.utils.DateTimeUtil

data class TaskApproval(
    var TaskApprovalID: Int? = null,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    var DueDate: String? = null,
    var ApprovalDate: String? = null,
    @SerializedName("IsSelectEndTime") var isSelectEndTime: Boolean? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("TaskID") var taskID: Int? = null,
    @SerializedName("Status") var status: Int? = null,
    @SerializedName("State") var state: Int? = null,
    @SerializedName("Attachments") var attachments: String? = null,
    var DetailTaskApprovalUsers: ArrayList<TaskApprovalUser?>? = null,
    var NewAttachments: String? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null
): Model() {

    /**
     * Transient fields are skipped by Gson, so these derived views never reach the serialized
     * JSON.
     */
    @Transient
    var logAction: ArrayList<TaskApprovalUser?>? = null
        get() {
            if (field == null) {
                // Only approvers with status 1 or 2 appear in the log.
                val list = DetailTaskApprovalUsers?.filter {
                    it?.status == 1 || it?.status == 2
                }.let {
                    // When DetailTaskApprovalUsers is null the list stays null, no creator entry
                    // is added, and the field stays null, so the getter tries again on the next
                    // read.
                    ArrayList(it ?: return@let field)
                }
                list?.let {
                    if (it.size > 1) {
                        it.sortWith(ApproverModifiedDateComparator())
                    }
                }
                // The creator of the approval is appended as the last log entry
                list?.add(TaskApprovalUser(
                    userID = userID,
                    fullName = fullName,
                    createdDate = createdDate
                ).apply { isCreate = true })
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
                // A missing or unparsable DueDate falls back to the current time, and that
                // fallback is cached.
                field = timeCalendar ?: Calendar.getInstance()
            }
            return field
        }
        set(value) {
            field = value
            // Setting the calendar also rewrites DueDate, keeping the two in step; setting null
            // passes a null time to the formatter.
            DueDate = DateTimeUtil.convertDateToString(value?.time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        }

    fun getDueDateText(): String? {
        // The time part is shown only when isSelectEndTime is true, e.g. "25/03/2024 14:30"
        // instead of "25/03/2024".
        return if (DueDate.isNullOrEmpty()) ""
        else DateTimeUtil.convertDateToString(
            dueDateCalendar?.time,
            if (isSelectEndTime == true) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy"
        )
    }

    @Transient
    var attachFiles: ArrayList<FileModel?>? = null
        get() {
            if (field == null) {
                try {
                    // A null, malformed or empty attachments value ends up as an empty list, which
                    // is then cached.
                    val response = Gson().fromJson<ArrayList<FileEntity?>>(attachments, FileEntityListType().getType())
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

    /**
     * Keeps existing attachments that are still in attachFiles, marked Update, and adds the new
     * uploads after them. The result is written back to attachments and returned.
     */
    fun addFileAttachment(
        filesEntityForUpload: ArrayList<DataUploadFileEntity>?,
        taskDetailAttachments: String?
    ): ArrayList<SaveFileObject?> {
        val files = arrayListOf<SaveFileObject?>()
        val oldFiles = arrayListOf<SaveFileObject?>()
        val listAttach = try {
            Gson().fromJson<ArrayList<SaveFileObject?>>(taskDetailAttachments, SaveFileObjectListType().getType())
        } catch (ex: Exception) {
            null
        } ?: arrayListOf()
        // A file in taskDetailAttachments is kept only if its fileID matches an entry in
        // attachFiles, and duplicate IDs are added once.
        attachFiles?.forEach { file ->
            val oldFile = listAttach.firstOrNull { it?.fileID == file?.fileId }
            oldFile?.let {
                if (!oldFiles.any { it1 -> it1?.fileID == file?.fileId }) {
                    oldFiles.add(oldFile)
                }
            }
        }
        oldFiles.forEach {
            it?.state = ModelSateEnum.Update.code
        }
        filesEntityForUpload?.let {
            oldFiles.addAll(
                DataUploadFileEntity.uploadFilesToSaveFiles(
                    taskID,
                    it,
                    TaskApprovalID,
                    4
                )
            )
        }
        files.addAll(oldFiles)
        // attachFiles is already cached, so it does not reflect this new attachments value.
        attachments = Gson().toJson(files)
        return files
    }

    /**
     * Every existing row is first marked Delete, and matching members are then switched back.
     * Example: rows A and B with members B and C leave A as Delete, B as Update, and a new C row
     * as Insert with status 3.
     */
    fun setMemberApproval(listMember: ArrayList<Implementer?>?) {
        if (DetailTaskApprovalUsers == null)
            DetailTaskApprovalUsers = arrayListOf()

        DetailTaskApprovalUsers?.forEach {
            it?.state = ModelSateEnum.Delete.code
        }

        listMember?.forEach { implementer ->
            val data = DetailTaskApprovalUsers?.firstOrNull { it?.userID == implementer?.userID }
            if (data == null)
                DetailTaskApprovalUsers?.add(TaskApprovalUser(userID = implementer?.userID, fullName = implementer?.fullName, status = 3, state = ModelSateEnum.Insert.code))
            else data.state = ModelSateEnum.Update.code
        }

        // Null rows are dropped after marking, so they never reach the saved list.
        DetailTaskApprovalUsers?.removeAll { it == null }
    }

    /**
     * Rebuilt on every read and leaves out rows marked Delete. It is null when
     * DetailTaskApprovalUsers is null.
     */
    val detailTaskApprovalUsersDisplay: ArrayList<TaskApprovalUser?>?
        get() = DetailTaskApprovalUsers?.filter { it?.state != ModelSateEnum.Delete.code }.let { ArrayList(it ?: return@let null) }
}
