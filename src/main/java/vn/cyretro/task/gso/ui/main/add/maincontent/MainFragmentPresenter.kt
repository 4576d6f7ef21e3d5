package vn.cyretro.task.gso.ui.main.add.maincontent

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.notification.GetNotificationParam
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.utils.GovCommon

class MainFragmentPresenter(
    view: IMainFragmentContract.IMainFragmentView,
    disposable: CompositeDisposable
) : BasePresenter<IMainFragmentContract.IMainFragmentView, BaseModel>(view, disposable),
    IMainFragmentContract.IMainFragmentPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getListNotification() {
        try {
            // số thông báo chưa đọc (badge hiển thị tối đa 99+)
            val cacheUser = GovCommon.getCacheUser()
            val body = GetNotificationParam(cacheUser.userID, take = 100, tenantID = cacheUser.tenantID, isView = "false")
            model?.async(
                this,
                apiService.getListNotification(body.userID, body.skip, body.take, body.appCode, body.tenantID, body.isView),
                object : ICallbackResponse<List<NotificationEntity>> {
                    override fun onSuccess(response: List<NotificationEntity>?) {
                        view.updateNewNotifyNumber(response?.size ?: 0)
                    }

                    override fun onFail(error: String?) {
                    }
                }
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
