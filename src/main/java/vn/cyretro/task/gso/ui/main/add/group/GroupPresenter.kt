package vn.cyretro.task.gso.ui.main.add.group

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.task.GroupEntity
import vn.cyretro.task.gso.entity.task.param.GetGroupsParam
import vn.cyretro.task.gso.utils.GovCommon

class GroupPresenter(
    view: IGroupContract.IGroupView,
    disposable: CompositeDisposable
) : BasePresenter<IGroupContract.IGroupView, BaseModel>(view, disposable),
    IGroupContract.IGroupPresenter {

    /**
     * function xử lí danh sách select trước đó ngay sau khi load danh sách nhóm
     */
    private fun validateListSelected(
        listSelectedBefore: ArrayList<GroupEntity>,
        response: BaseListResponse<GroupEntity>?
    ) {
        try {
            if (listSelectedBefore.isNotEmpty() && response?.pageData?.isNotEmpty() == true) {
                response.pageData?.forEach { item ->
                    listSelectedBefore.forEach {
                        if (item.groupID == it.groupID) {
                            item.isItemSelected = true
                            return@forEach
                        }
                    }
                }
                response.pageData?.sortBy {
                    !it.isItemSelected // dứa lên trên cùng esle không select
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun createModel(): BaseModel = BaseModel()

    override fun getGroups(keyWord: String, pageIndex: Int, listSelectedBefore: ArrayList<GroupEntity>) {
        try {
            val params = GetGroupsParam().apply {
                this.pageIndex = pageIndex
                this.quickSearch.searchValue = keyWord.trim()
            }
            this.model?.async(compositeDisposable, apiService.getGroups(params),
                object : ICallbackResponse<BaseListResponse<GroupEntity>?> {
                    override fun onFail(error: String?) {
                        view.getGroupsDone(null)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.getGroupsDone(null)
                    }

                    override fun onSuccess(response: BaseListResponse<GroupEntity>?) {
                        validateListSelected(listSelectedBefore, response) // xử lí mảng select trước khi bắn về client
                        view.getGroupsDone(response?.pageData)
                    }
                })
        } catch (e: Exception) {
            view.getGroupsDone(null)
            GovCommon.handleException(e)
        }
    }

}
