/*
 * Hands a generic base view and a shared disposable container to the base presenter and supplies a
 * plain BaseModel, adding no further behaviour.
 */
package vn.cyretro.task.gso.ui.main.personal.product

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView

class ProductInfoPresenter(view: IBaseView, disposable: CompositeDisposable) : BasePresenter<IBaseView, BaseModel>(
	view,
	disposable
) {
	override fun createModel(): BaseModel {
		return BaseModel()
	}
}
