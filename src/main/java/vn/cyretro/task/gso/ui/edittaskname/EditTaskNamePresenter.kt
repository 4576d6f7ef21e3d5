/*
 * Wires the edit-name view to a plain BaseModel; it adds no behaviour of its own.
 */
package vn.cyretro.task.gso.ui.edittaskname

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter

class EditTaskNamePresenter(
    view: IEditTaskNameView,
    disposable: CompositeDisposable
) : BasePresenter<IEditTaskNameView, BaseModel>(view, disposable),
    IEditTaskNamePresenter {
    override fun createModel() = BaseModel()
}
