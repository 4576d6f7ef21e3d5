/*
 * Builds an executor search request, sends it through the model's async call and hands the
 * resulting page to the view. getExecutors fills ExecutorParam and registers a callback. On
 * success, validateListSelected flags and reorders the page against the caller's earlier selection
 * before the view receives it. On error or a string failure, the view receives null.
 */
package vn.cyretro.task.gso.ui.main.add.executor

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.member.ExecutorParam
import vn.cyretro.task.gso.utils.GovCommon

class ExecutorPresenter constructor(view: IExecutorContract.IExecutorView, disposable: CompositeDisposable) :
    BasePresenter<IExecutorContract.IExecutorView, BaseModel>(view, disposable), IExecutorContract.IExecutorPresenter {
    // Marks items that were selected before and moves them to the top of the page
    private fun validateListSelected(
        listSelectedBefore: ArrayList<EmployeeEntity>,
        response: BaseListResponse<EmployeeEntity>?
    ) {
        try {
            if (listSelectedBefore.isNotEmpty()) {
                if (!response?.pageData.isNullOrEmpty()) {
                    // Matching is by userID only, and the flag is only ever set to true here, so
                    // unmatched items keep whatever isItemSelected value they arrived with.
                    response?.pageData?.onEach { item ->
                        listSelectedBefore.find { it.userID == item.userID }?.let {
                            item.isItemSelected = true
                        }
                    }
                    // sortBy is stable and false orders before true, so selected items lead and
                    // each group keeps its server order; for flags [false, true, false] the
                    // selected item moves first and the two others follow in their original order.
                    response?.pageData?.sortBy { !it.isItemSelected }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * Hàm thực hiện lấy dữ liệu Executor
     */
    override fun getExecutors(
        taskID: Int?, userID: String?,
        keyWord: String, pageIndex: Int, listSelectedBefore: ArrayList<EmployeeEntity>
    ) {
        try {
            val param = ExecutorParam().apply {
                customParam.apply {
                    // A null taskID falls back to ExecutorParam.TASK_ID_DEFAULT, while userID is
                    // passed as given, null included.
                    this.taskID = taskID ?: ExecutorParam.TASK_ID_DEFAULT
                    this.userID = userID
                }
                quickSearch.apply {
                    // A keyword padded with spaces searches the same as the bare keyword.
                    this.searchValue = keyWord.trim()
                }
                this.pageIndex = pageIndex
            }
            getModel()?.async(getCompositeDisposable(), getApiService().getExecutors(param),
                object :
                    ICallbackResponse<BaseListResponse<EmployeeEntity>> {
                    // Only this path and onFail(String) pass null to the view; the network,
                    // numeric-fail, start and finish callbacks just defer to the interface
                    // defaults.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        getView().getExecutorsDone(null)
                    }

                    override fun onErrorNetwork() {
                        super.onErrorNetwork()
                    }

                    override fun onFail(errorCode: Int) {
                        super.onFail(errorCode)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                    override fun onFail(error: String?) {
                        getView().getExecutorsDone(null)
                    }

                    override fun onSuccess(response: BaseListResponse<EmployeeEntity>?) {
                        // Runs before the view is notified, so the view gets the list already
                        // flagged and reordered; the response's pageData is changed in place.
                        validateListSelected(listSelectedBefore, response)
                        getView().getExecutorsDone(response?.pageData)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
