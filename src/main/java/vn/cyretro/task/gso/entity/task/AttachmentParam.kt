/*
 * Copies the file ID and name of an uploaded file into a parameter object, and can turn a list of
 * uploads into a list of such objects.
 */
package vn.cyretro.task.gso.entity.task

class AttachmentParam(fileUpload: DataUploadFileEntity) {
    var attachmentID: String? = fileUpload.fileID
    var fileName: String? = fileUpload.fileName

    /**
     * Returns a new list in input order; empty input gives an empty list.
     */
    fun buildListAttachment(listFileUpload: ArrayList<DataUploadFileEntity>): ArrayList<AttachmentParam> {
        val listAtachment = arrayListOf<AttachmentParam>()
        listFileUpload.forEach {
            listAtachment.add(AttachmentParam(it))
        }
        return listAtachment
    }
}
