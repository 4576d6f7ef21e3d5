/*
 * Presenter for adding descriptions. It passes its view and CompositeDisposable to BasePresenter
 * and is typed with plain BaseModel.
 */
package vn.cyretro.task.gso.ui.adddescriptions

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter

class AddDesciptionPresenter(mView: IAddDescriptionView, mDisposable: CompositeDisposable) :
    BasePresenter<IAddDescriptionView, BaseModel>(mView, mDisposable), IAddDesciptionPresenter {
    /**
     * Overrides BasePresenter's model factory. Each call returns a new BaseModel, not a subclass.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
