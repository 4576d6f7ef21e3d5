package vn.cyretro.task.gso.ui.main.add.maincontent

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter

class MainFragmentPresenter(
    view: IMainFragmentContract.IMainFragmentView,
    disposable: CompositeDisposable
) : BasePresenter<IMainFragmentContract.IMainFragmentView, BaseModel>(view, disposable),
    IMainFragmentContract.IMainFragmentPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getListNotification() {
    }
}
