/*
 * Presenter implementing IBasePresenter that declares no members of its own.
 */
package vn.cyretro.task.gso.base.activitites

import vn.cyretro.task.gso.base.presenter.IBasePresenter

class AloneFragmentPresenter : IBasePresenter {
}
