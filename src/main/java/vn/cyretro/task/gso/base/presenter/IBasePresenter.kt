package vn.cyretro.task.gso.base.presenter

/**
 * Presenter chung của các màn hình (mvp)
 * */
interface IBasePresenter
