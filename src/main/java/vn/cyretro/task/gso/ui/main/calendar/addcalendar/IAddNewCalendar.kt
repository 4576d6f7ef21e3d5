package vn.cyretro.task.gso.ui.main.calendar.addcalendar

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.calendar.AddEditCalendarParam
import vn.cyretro.task.gso.entity.calendar.BossEntity

interface IAddNewCalendar {
    // triển khai những method mà phải override
    interface IAddNewCalendarView : IBaseView {
        /**
         * add  lịch thành công
         */
        fun addOrEditCalendarSuccess()

        /**
         * get boss thành công
         */
        fun getBossSuccess(listBoss: ArrayList<BossEntity?>?)

        /**
         * get boss or add lịch thất bại
         */
        fun onFailed()
    }

    interface IAddNewCalendarPresenter : IBasePresenter {
        /**
         * add,update cuộc họp
         * @param data dữ liệu người dùng nhập
         * @param listBossSelected list userID của cửa cuộc họp
         */
        fun addOrEditCalendar(data: AddEditCalendarParam?, listBossSelected: ArrayList<BossEntity?>)

        /**
         * get boss
         */
        fun getBoss()
    }
}
