/*
 * Declares the Retrofit contract the app uses to call its remote task, schedule, contact, file and
 * notification services, with one annotated method per endpoint. Each method returns an RxJava 2
 * Observable, so the request is built and sent only when a subscriber attaches. Paths starting
 * with "/" are resolved from the root of the configured base URL's host, while a path without a
 * leading slash is resolved relative to the base URL's own path. Most replies are parsed into
 * BaseAppResponse, and a few are wrapped in Retrofit's Response so the caller sees the HTTP status
 * directly.
 */
package vn.cyretro.task.gso.service

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.entity.CheckClientVersionParam
import vn.cyretro.task.gso.entity.CheckClientVersionRes
import vn.cyretro.task.gso.entity.OrganizationData
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.calendar.AddEditCalendarParam
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarData
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.calendar.CalendarParamEntity
import vn.cyretro.task.gso.entity.calendar.ListCalendarEntity
import vn.cyretro.task.gso.entity.calendar.ListCalendarParam
import vn.cyretro.task.gso.entity.clonetask.CloneTaskParam
import vn.cyretro.task.gso.entity.comment.ParamDeleteComment
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.comment.ParamGetLog
import vn.cyretro.task.gso.entity.comment.ParamGetMentionUser
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.entity.contact.GetListContactParam
import vn.cyretro.task.gso.entity.forwardtask.ForwardTaskParam
import vn.cyretro.task.gso.entity.list.ListTaskParamEntity
import vn.cyretro.task.gso.entity.list.ListTaskResponse
import vn.cyretro.task.gso.entity.login.ObjectLogin
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.member.ExecutorParam
import vn.cyretro.task.gso.entity.notification.DeviceParamEntity
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.entity.notification.ReadNotificationParam
import vn.cyretro.task.gso.entity.other.PermissionResponse
import vn.cyretro.task.gso.entity.report.DataReportEntity
import vn.cyretro.task.gso.entity.report.ReportParam
import vn.cyretro.task.gso.entity.report.detailreport.DetailReportParam
import vn.cyretro.task.gso.entity.task.CommentEntity
import vn.cyretro.task.gso.entity.task.GroupEntity
import vn.cyretro.task.gso.entity.task.ISMACResponse
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.entity.task.RemindTask
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.entity.task.SaveListFileParam
import vn.cyretro.task.gso.entity.task.ShareFileParam
import vn.cyretro.task.gso.entity.task.TaskApprovalEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskDetailResponse
import vn.cyretro.task.gso.entity.task.param.AssignerParam
import vn.cyretro.task.gso.entity.task.param.GetEmployeesOfGroupParam
import vn.cyretro.task.gso.entity.task.param.GetGroupsParam
import vn.cyretro.task.gso.entity.task.param.ReasonApprovalParam
import vn.cyretro.task.gso.entity.task.param.SaveExecutorParam
import vn.cyretro.task.gso.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.task.gso.entity.task.param.SaveTaskWeightParam
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateCombinationsParam
import vn.cyretro.task.gso.entity.task.param.UpdateEndDateParam
import vn.cyretro.task.gso.entity.task.param.UpdateFieldParams
import vn.cyretro.task.gso.entity.task.param.UpdateRatingBarParam

/**
 * An implementation comes from Retrofit creating a proxy for this interface. Every method needs a
 * call adapter that supports Observable and a converter that can read and write the Gson types
 * used here. Several services live under separate prefixes (TaskgovmobileAPI, ContactMobileGovAPI,
 * NotificationAPI, AuthenAPI), all behind one host.
 */
interface IApiService {
    /**
     * This path has no leading slash, unlike every other endpoint here, so it is appended to the
     * base URL's path instead of replacing it. Returning Response of a raw ResponseBody leaves
     * parsing to the caller, and non-2xx replies arrive as a normal emission rather than as an
     * error. The caller must close the body once it has been read.
     */
    @POST("APIS/AuthenAPI/API/account/login")
    fun login(@Body objectLogin: ObjectLogin): Observable<Response<ResponseBody>>

    /**
     * The id is placed in the URL path and percent-encoded by Retrofit. A non-2xx status makes the
     * Observable emit an HttpException error, because the result is not wrapped in Response.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Task/get-task/{taskId}")
    fun getTaskDetail(@Path("taskId") taskId: Int): Observable<BaseAppResponse<TaskDetailResponse>>

    /**
     * The parameter is nullable, but Retrofit rejects a null path value while building the
     * request, so the Observable errors before any network call is made.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Task/get-child/{TaskID}")
    fun getTaskChild(@Path("TaskID") taskId: Int?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Because the result is wrapped in Response, the caller must check the status itself. On a
     * non-2xx reply the parsed body is null and the error content sits in errorBody.
     */
    @POST("/APIS/TaskgovmobileAPI/api/task/task-paging")
    fun getListTask(@Body param: ListTaskParamEntity): Observable<Response<ListTaskResponse>>

    /**
     * This takes the same parameter type and returns the same response type as getListTask, but it
     * posts to a different endpoint.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Task/task-approval")
    fun getListApproval(
        @Body param: ListTaskParamEntity
    ): Observable<Response<ListTaskResponse>>

    /**
     * These task actions use GET and carry only the id in the path, so they send no request body.
     */
    @GET("/APIS/TaskgovmobileAPI/api/task/send-task/{TaskID}")
    fun sendTask(@Path("TaskID") taskId: Int): Observable<BaseAppResponse<Any>>

    @GET("/APIS/TaskgovmobileAPI/api/Task/revoke-approval-task/{taskID}")
    fun revokeApprovalTask(@Path("taskID") taskId: Int): Observable<BaseAppResponse<Any>>

    /**
     * Unlike revokeApprovalTask, this sends its data as a JSON body serialized from
     * UpdateApprovalParam.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Task/update-approval")
    fun updateApprovalTask(@Body param: UpdateApprovalParam): Observable<BaseAppResponse<Any>>

    /**
     * With a null id, the Observable errors before any network call, because Retrofit does not
     * allow null path values.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Task/done-task/{TaskID}")
    fun doneTask(@Path("TaskID") taskId: Int?): Observable<BaseAppResponse<Any>>

    /**
     * DELETE here carries no body, and the schedule id travels only in the path.
     */
    @DELETE("/APIS/TaskgovmobileAPI/api/Schedule/deleteDataByID/{ScheduleID}")
    fun deleteCalendar(@Path("ScheduleID") calendarId: Int?): Observable<BaseAppResponse<Any>>

    /**
     * The reply's payload is a single Int.
     */
    @GET("/APIS/TaskgovmobileAPI/api/RatingSetting/max-rating/{TaskID}")
    fun getRatingSetting(@Path("TaskID") taskId: Int?): Observable<BaseAppResponse<Int>>

    @DELETE("/APIS/TaskgovmobileAPI/api/Task/deleteDataByID/{TaskID}")
    fun deleteTask(@Path("TaskID") taskId: Int?): Observable<BaseAppResponse<Any>>

    /**
     * This reads the user profile from the task service.
     */
    @GET("/APIS/TaskgovmobileAPI/api/User/userinfo")
    fun getUserInfo(): Observable<BaseAppResponse<User>>

    /**
     * This reads a User from the contact service, not from the task service used by getUserInfo.
     */
    @GET("/APIS/ContactMobileGovAPI/api/Employee/user-info")
    fun getContactUserInfo(): Observable<BaseAppResponse<User>>

    @GET("/APIS/TaskgovmobileAPI/api/User/GetbyID/{UserID}")
    fun getUserById(@Path("UserID") userId: String?): Observable<BaseAppResponse<User>>

    @GET("/APIS/TaskgovmobileAPI/api/OrganizationUnit/getorganizationunit")
    fun getOrganization(): Observable<BaseAppResponse<ArrayList<OrganizationEntity>>>

    /**
     * The method name and the path do not line up: this method calls getAllPermissionRequest and
     * is parsed into PermissionResponse. The next method, getAllUserPermission, calls
     * getAllPermission and keeps the payload as an untyped JsonObject.
     */
    @GET("/APIS/TaskgovmobileAPI/api/User/getAllPermissionRequest")
    fun getAllPermission(): Observable<BaseAppResponse<PermissionResponse>>

    @GET("/APIS/TaskgovmobileAPI/api/User/getAllPermission")
    fun getAllUserPermission(): Observable<BaseAppResponse<JsonObject>>

    @GET("/APIS/TaskgovmobileAPI/api/User/getBoss")
    fun getBoss(): Observable<BaseAppResponse<ArrayList<BossEntity>>>

    @POST("/APIS/TaskgovmobileAPI/api/User/user-permission")
    fun getExecutors(@Body executorParam: ExecutorParam): Observable<BaseAppResponse<BaseListResponse<EmployeeEntity>>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/reason-approval")
    fun reasonApproval(@Body param: ReasonApprovalParam): Observable<BaseAppResponse<ArrayList<ReasonApprovalEntity>>>

    /**
     * The body is a free-form JsonObject, so the caller alone decides which fields are sent.
     */
    @POST("/APIS/TaskgovmobileAPI/api/OrganizationUnit/all-permission")
    fun getOrganizationPermission(@Body param: JsonObject): Observable<BaseAppResponse<OrganizationData>>

    @POST("/APIS/ContactMobileGovAPI/api/Employee/data-paging")
    fun getContactPaging(@Body param: GetListContactParam): Observable<BaseAppResponse<BaseListResponse<Contact>>>

    @GET("/APIS/ContactMobileGovAPI/api/OrganizationUnit/getAllOrganizationByUser")
    fun getOrganizationForContact(): Observable<BaseAppResponse<ArrayList<OrganizationEntity>>>

    /**
     * The id is sent as a percent-encoded path segment, and the reply is a list even though one id
     * is requested.
     */
    @GET("/APIS/ContactMobileGovAPI/api/Employee/get-employee/{id}")
    fun getContactDetail(@Path("id") id: String): Observable<BaseAppResponse<ArrayList<Contact>>>

    /**
     * The URL fixes the "10" segment and the query temp=false, and Retrofit keeps that literal
     * query. A null part adds nothing to the body, and OkHttp refuses to build a multipart body
     * with no parts. Callers therefore need to supply a non-null part.
     */
    @Multipart
    @POST("/APIS/TaskgovmobileAPI/api/Upload/10?temp=false")
    fun uploadFile(
        @Part file: MultipartBody.Part? = null
    ): Observable<BaseAppResponse<ArrayList<SaveFileObject>>>

    /**
     * The JSON array body holds all entries in one request, and the reply payload is a list of
     * Int.
     */
    @POST("/APIS/TaskgovmobileAPI/api/attachment/save-list")
    fun saveListFile(@Body body: ArrayList<SaveListFileParam>): Observable<BaseAppResponse<ArrayList<Int>>>

    /**
     * The attachment id is a Long, while the other deletes take an Int.
     */
    @DELETE("/APIS/TaskgovmobileAPI/api/Attachment/deleteDataByID/{attachmentID}")
    fun deleteFile(@Path("attachmentID") attachmentId: Long?): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/save-executor")
    fun saveExecutor(
        @Body saveExecutorParam: SaveExecutorParam
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/task/process-setting")
    fun saveTaskWeight(@Body param: SaveTaskWeightParam): Observable<BaseAppResponse<Any>>

    /**
     * This posts to the same endpoint as getListCalendarByBoss, but sends CalendarParamEntity and
     * parses the reply as CalendarData. The two methods only differ in the shapes they serialize
     * and parse.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Schedule/getschedulepaging")
    fun getListCalendar(@Body param: CalendarParamEntity): Observable<BaseAppResponse<CalendarData>>

    /**
     * The whole TaskDetailEntity is serialized as the body, and the reply is parsed back into the
     * same type.
     */
    @POST("/APIS/TaskgovmobileAPI/api/task/save")
    fun saveTask(@Body taskItem: TaskDetailEntity): Observable<BaseAppResponse<TaskDetailEntity>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/duplicate")
    fun cloneTask(@Body param: CloneTaskParam): Observable<BaseAppResponse<TaskDetailEntity>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/forward-task")
    fun forwardTask(@Body param: ForwardTaskParam): Observable<BaseAppResponse<TaskDetailEntity>>

    @POST("/APIS/TaskgovmobileAPI/api/Report/task-situation")
    fun reportTask(@Body param: ReportParam): Observable<BaseAppResponse<DataReportEntity>>

    @POST("/APIS/TaskgovmobileAPI/api/Report/get-task")
    fun getReportDetail(@Body param: DetailReportParam): Observable<BaseAppResponse<BaseListResponse<TaskDetailEntity>>>

    /**
     * The token goes in the path and is percent-encoded. The reply is parsed as BaseAppResponse,
     * not streamed as raw bytes.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Download/{token}")
    fun downloadFile(@Path("token") token: String): Observable<BaseAppResponse<Any>>

    /**
     * This uses the same fixed "10" segment and temp=false query as uploadFile, and the reply
     * payload is a String.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Download/10/{fileID}?temp=false")
    fun tokenFile(@Path("fileID") fileID: String): Observable<BaseAppResponse<String>>

    @POST("/APIS/TaskgovmobileAPI/api/task/get-log")
    fun getLogTask(@Body body: ParamGetLog): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    @POST("/APIS/TaskgovmobileAPI/api/GroupCombination/paging")
    fun getGroups(@Body param: GetGroupsParam): Observable<BaseAppResponse<BaseListResponse<GroupEntity>>>

    @POST("/APIS/TaskgovmobileAPI/api/GroupDetail/get-members")
    fun getEmployeesOfGroup(@Body param: GetEmployeesOfGroupParam): Observable<BaseAppResponse<ArrayList<EmployeeEntity>>>

    /**
     * The reply is a paged BaseListResponse of employees, the same wrapper that getExecutors uses.
     */
    @POST("/APIS/TaskgovmobileAPI/api/User/getuserfortag")
    fun getActiveUsers(@Body body: ParamGetMentionUser): Observable<BaseAppResponse<BaseListResponse<EmployeeEntity>>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/update-field")
    fun updateField(@Body param: UpdateFieldParams): Observable<BaseAppResponse<Any>>

    /**
     * Unlike updateField, this reply carries a payload: a list of Int.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Task/update-combination")
    fun updateCombination(@Body param: UpdateCombinationsParam): Observable<BaseAppResponse<ArrayList<Int>>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/update-assigner")
    fun updateAssigner(@Body body: AssignerParam): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/task/update-enddate")
    fun updateEndDate(@Body updateEndDateParam: UpdateEndDateParam): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/TaskComment/getcomment")
    fun getComments(@Body body: ParamGetComment): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    /**
     * With a null body, Retrofit's body handling fails the request before any network call is
     * made.
     */
    @POST("/APIS/TaskgovmobileAPI/api/TaskComment/save")
    fun taskSaveComment(@Body body: CommentEntity?): Observable<BaseAppResponse<TaskActivityLogEntity>>

    @HTTP(method = "DELETE", path = "/APIS/TaskgovmobileAPI/api/TaskComment/delete", hasBody = true)
    fun taskDeleteComment(@Body body: ArrayList<ParamDeleteComment>): Observable<BaseAppResponse<Any>>

    /**
     * A null body fails in Retrofit before any network call is made, the same as taskSaveComment.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Task/update-remind")
    fun taskReminder(@Body body: RemindTask?): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/Task/update-rating-star")
    fun updateRating(@Body param: UpdateRatingBarParam): Observable<BaseAppResponse<Any>>

    @POST("/APIS/TaskgovmobileAPI/api/Attachment/clone-attachment")
    fun shareFile(@Body body: ShareFileParam): Observable<BaseAppResponse<Any>>

    /**
     * Retrofit leaves out each query parameter whose value is null. For example, userID = null,
     * skip = 0 and take = 20 send skip=0&take=20 plus any non-null remaining values. Since take is
     * non-null, it is always sent.
     */
    @GET("/APIS/NotificationAPI/api/Notification/list")
    fun getListNotification(
        @Query("userID") userID: String?,
        @Query("skip") skip: Int?,
        @Query("take") take: Int,
        @Query("appCode") appCode: String?,
        @Query("tenantID") tenantID: String?,
        @Query("isView") isView: String?
    ): Observable<BaseAppResponse<List<NotificationEntity>>>

    /**
     * This uses the same path template as updateViewNotificationV2. The two differ only in whether
     * the path value is a String or an Int, and both send the same ReadNotificationParam body.
     */
    @POST("/APIS/NotificationAPI/api/Notification/updateisviewed/{NotificationID}")
    fun updateViewNotification(
        @Path("NotificationID") notificationID: String,
        @Body body: ReadNotificationParam
    ): Observable<BaseAppResponse<Any>>

    @POST("/APIS/NotificationAPI/api/Notification/updateisviewed/{NotificationMongoID}")
    fun updateViewNotificationV2(
        @Path("NotificationMongoID") notificationMongoID: Int,
        @Body body: ReadNotificationParam
    ): Observable<BaseAppResponse<Any>>

    /**
     * This POST sends no body and no parameters, so the server must identify the user from request
     * data set outside this interface.
     */
    @POST("/APIS/NotificationAPI/api/Notification/markallasread")
    fun markAllAsRead(): Observable<BaseAppResponse<Any>>

    /**
     * The InternalAPIToken header is set per call from the argument. A null body fails before any
     * network call is made.
     */
    @POST("/APIS/NotificationAPI/api/Notification/insert-device")
    fun registerDevice(
        @Header("InternalAPIToken") internalAPIToken: String,
        @Body body: DeviceParamEntity?
    ): Observable<BaseAppResponse<Any>>

    /**
     * This sends the same header and body shape as registerDevice, but to the delete-device
     * endpoint.
     */
    @POST("/APIS/NotificationAPI/api/Notification/delete-device")
    fun unRegisterDevice(
        @Header("InternalAPIToken") internalAPIToken: String,
        @Body body: DeviceParamEntity?
    ): Observable<BaseAppResponse<Any>>

    /**
     * jsonType is a non-null Boolean, so it is always sent as true or false. The other query
     * values are left out whenever they are null.
     */
    @GET("/APIS/TaskgovmobileAPI/api/Notification/get-noti-ismac-htkh")
    fun getNotifyISMAC(
        @Query("uuid") uuid: String?,
        @Query("applicationId") applicationId: String?,
        @Query("jsonType") jsonType: Boolean,
        @Query("userId") userId: String?,
        @Query("app") app: Int?,
        @Query("module") module: String?
    ): Observable<BaseAppResponse<List<ISMACResponse>>>

    @POST("/APIS/TaskgovmobileAPI/api/TaskApproval/save")
    fun saveTaskApproval(@Body param: SaveTaskApprovalParam): Observable<BaseAppResponse<TaskApprovalEntity>>

    /**
     * This uses the same endpoint as getListCalendar, but sends ListCalendarParam and reads a
     * paged BaseListResponse.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Schedule/getschedulepaging")
    fun getListCalendarByBoss(@Body param: ListCalendarParam): Observable<BaseAppResponse<BaseListResponse<ListCalendarEntity>>>

    /**
     * This posts a JSON array of entries to save-list.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Schedule/save-list")
    fun addEditCalendarByBossID(@Body param: ArrayList<AddEditCalendarParam>): Observable<BaseAppResponse<ArrayList<Any>>>

    /**
     * This uses the same save-list path as addEditCalendarByBossID, but sends a single
     * CalendarEntity object instead of an array and parses a single CalendarEntity back.
     */
    @POST("/APIS/TaskgovmobileAPI/api/Schedule/save-list")
    fun addEditCalendar(@Body param: CalendarEntity): Observable<BaseAppResponse<CalendarEntity>>

    /*Phiên bản mobile*/
    @POST("/APIS/TaskgovmobileAPI/api/User/check-client-version")
    fun checkClientVersion(@Body param: CheckClientVersionParam): Observable<BaseAppResponse<CheckClientVersionRes>>
}
