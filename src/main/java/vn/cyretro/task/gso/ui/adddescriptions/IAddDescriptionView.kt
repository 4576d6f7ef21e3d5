/*
 * View contract for adding descriptions; it declares nothing beyond IBaseView.
 */
package vn.cyretro.task.gso.ui.adddescriptions

import vn.cyretro.task.gso.base.presenter.IBaseView

interface IAddDescriptionView : IBaseView {}
