package vn.cyretro.task.gso.ui.main.calendar

import com.google.gson.JsonObject
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.calendar.CalendarEntity
import vn.cyretro.task.gso.entity.calendar.CalendarParamEntity

interface ICalendarContract {
    interface ICalendarView : IBaseView {
        fun getBossSuccess(listBoss: ArrayList<BossEntity>?)

        fun onFailed()

        fun successTokenFile(token: String) {
            // Get Data to View
        }

        /**
         * Get data success
         * @param data: Data
         * **/
        fun successGetListCalendar(data: ArrayList<CalendarEntity>) {
            // Get Data to View
        }

        /**
         * Delete calendar success
         * @param success: Boolean
         * **/
        fun successDeleteCalendar(success: Boolean) {
            // Get Data to View
        }

        /**
         * Add calendar success
         * @param calendar: CalendarEntity
         * **/
        fun successAddEditCalendar(calendar: CalendarEntity?) {
            // Get Data to View
        }

        fun successGetUserPermission(data: JsonObject) {
            // Get Data to View
        }
    }

    interface ICalendarPresenter : IBasePresenter {
        fun getBoss()

        /**
         * Get file name token
         * @param fileID : string uuid file
         * **/
        fun getFileToken(fileID: String) {
            // get token file to call presenter
        }

        /**
         * Get data
         *
         * **/
        fun getData(param: CalendarParamEntity) {
            // Get data to call presenter
        }

        /**
         * Delete calendar
         * @param id: Int
         * **/
        fun deleteCalendar(id: Int?) {
            // Delete calendar to call presenter
        }

        /**
         * Add calendar
         * @param param: CalendarEntity
         * **/
        fun addEditCalendar(param: CalendarEntity) {
            // Add calendar to call presenter
        }

        fun getUserPermission() {
            // Get user permission to call presenter
        }
    }
}
