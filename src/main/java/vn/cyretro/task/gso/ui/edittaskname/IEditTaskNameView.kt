/*
 * Marks the edit-name screen as a view; it adds no methods.
 */
package vn.cyretro.task.gso.ui.edittaskname

import vn.cyretro.task.gso.base.presenter.IBaseView

interface IEditTaskNameView : IBaseView {
}
