/*
 * Requests active users for a task's mention list and hands the resulting page of employees to an
 * optional callback. getMentionUsers passes the service call and the caller's CompositeDisposable
 * to BaseModel's async, so the caller owns the subscription. The service is created when the model
 * is constructed.
 */
package vn.cyretro.task.gso.entity.comment

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.service.IApiService
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

class CommentModel : BaseModel() {
    private var apiService: IApiService = ServiceRetrofit.newInstance()
    fun getMentionUsers(
        compositeDisposable: CompositeDisposable,
        request: ParamGetMentionUser,
        complete: ((ArrayList<EmployeeEntity>?) -> Unit)? = null
    ) {
        try {
            async(
                compositeDisposable,
                apiService.getActiveUsers(request),
                object : ICallbackResponse<BaseListResponse<EmployeeEntity>?> {
                    override fun onFail(error: String?) {
                        complete?.invoke(null)
                    }

                    override fun onSuccess(response: BaseListResponse<EmployeeEntity>?) {
                        // A success with a null body also yields null, the same as a failure.
                        complete?.invoke(response?.pageData)
                    }

                })
        } catch (e: Exception) {
            // When this branch runs, complete is never called, so the caller gets no result at
            // all.
            GovCommon.handleException(e)
        }
    }
}
