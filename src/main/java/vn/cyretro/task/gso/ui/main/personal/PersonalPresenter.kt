/*
 * Builds the personal screen's presenter on BasePresenter, supplying a plain BaseModel and no
 * methods of its own beyond the inherited contract.
 */
package vn.cyretro.task.gso.ui.main.personal

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter

class PersonalPresenter(
    view: IPersonalContract.IPersonalView,
    disposable: CompositeDisposable,
) : BasePresenter<IPersonalContract.IPersonalView, BaseModel>(view, disposable)
        , IPersonalContract.IPersonalPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
