/*
 * Presenter for the update check. It passes its ICheckUpdateView and CompositeDisposable to
 * BasePresenter, is typed with CheckUpdateModel, and is exposed as ICheckUpdatePresenter.
 */
package vn.cyretro.task.gso.ui.checkupdate

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.presenter.BasePresenter

class CheckUpdateVersionPresenter(
        mView: ICheckUpdate.ICheckUpdateView,
        mDisposable: CompositeDisposable
) :
        BasePresenter<ICheckUpdate.ICheckUpdateView, CheckUpdateModel>(
                mView,
                mDisposable
        ),
        ICheckUpdate.ICheckUpdatePresenter {
    /**
     * Overrides BasePresenter's factory hook; each call returns a new CheckUpdateModel.
     */
    override fun createModel(): CheckUpdateModel {
        return CheckUpdateModel()
    }

}
