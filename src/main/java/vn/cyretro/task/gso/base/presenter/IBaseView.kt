package vn.cyretro.task.gso.base.presenter

/**
 * View chung của các màn hình (mvp)
 * */
interface IBaseView {
    /**
     * hiện loading
     * */
    fun showDialogLoading()

    /**
     * ẩn loading
     * */
    fun hideDialogLoading()

    /**
     * hiện thông báo lỗi
     * */
    fun showToastError(error: String?)

    /**
     * ẩn dialog done
     * */
    fun hideDiaLogDone() {}
}
