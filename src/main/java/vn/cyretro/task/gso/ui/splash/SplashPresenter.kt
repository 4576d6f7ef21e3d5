/*
 * Holds a BaseModel and lets the splash screen give it a Context.
 */
package vn.cyretro.task.gso.ui.splash

import android.content.Context
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.IBasePresenter

class SplashPresenter: IBasePresenter {
    val model: BaseModel = BaseModel()
    fun setContext(context: Context) {
        model.context = context
    }
}
