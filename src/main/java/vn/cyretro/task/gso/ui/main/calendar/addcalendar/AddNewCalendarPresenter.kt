/*
 * Loads the boss list and saves a meeting for the add-calendar screen, sending each result to the
 * view through callbacks passed to the model's async call. addOrEditCalendar expands one form
 * entry into one request item per selected boss, then makes a single API call, and shows a loading
 * dialog only around that save. Errors thrown while either call is being set up go to
 * GovCommon.handleException. If getModel() returns null, no request is made.
 */
package vn.cyretro.task.gso.ui.main.calendar.addcalendar

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.calendar.AddEditCalendarParam
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

/**
 * xử lý dữ liệu cho fragment thêm lịch
 */
class AddNewCalendarPresenter(
    view: IAddNewCalendar.IAddNewCalendarView,
    compositeDisposable: CompositeDisposable
) : BasePresenter<IAddNewCalendar.IAddNewCalendarView, BaseModel>(
    view, compositeDisposable
), IAddNewCalendar.IAddNewCalendarPresenter {
    /**
     * get data list boss tại đây
     */
    override fun getBoss() {
        try {
            // The response list, which may be null, is passed to the view unchanged.
            getModel()?.async(this, apiService.getBoss(), object : ICallbackResponse<ArrayList<BossEntity?>?> {
                override fun onSuccess(response: ArrayList<BossEntity?>?) {
                    view.getBossSuccess(response)
                }

                override fun onFail(error: String?) {
                    view.onFailed()
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lưu thông tin của cuộc họp
     * @param dataSaveCalendar dữ liệu người dùng nhập
     * @param listBossSelected dữ liệu id của những người họp
     */
    override fun addOrEditCalendar(dataSaveCalendar: AddEditCalendarParam?, listBossSelected: ArrayList<BossEntity?>) {
        try {
            // list để truyền param lên api
            val listParam = ArrayList<AddEditCalendarParam>()
            // Computed once before the loop, since the combined date-time is the same for every
            // boss.
            val startTimeDateFormat = mContext.getString(R.string.param_start_time_date)
            val startTimeDate =
                String.format(startTimeDateFormat, dataSaveCalendar?.startDate?.let { DateTimeUtil.convertDateTime(it, "yyyy-MM-dd") }, dataSaveCalendar?.startTime)
            // Each item shares the meeting fields from the form and carries that boss's name,
            // userID and job title. An empty selection sends an empty list.
            for (item in listBossSelected) {
                val param = AddEditCalendarParam(
                    dataSaveCalendar?.startDate,
                    dataSaveCalendar?.content,
                    dataSaveCalendar?.startTime,
                    dataSaveCalendar?.location,
                    dataSaveCalendar?.state,
                    item?.fullName,
                    item?.userID,
                    dataSaveCalendar?.scheduleID,
                    startTimeDate,
                    item?.jobTitleName
                )
                listParam.add(param)
            }
            getModel()?.async(this, apiService.addEditCalendarByBossID(listParam), object : ICallbackResponse<ArrayList<Any?>> {
                    override fun onStart() {
                        // The loading dialog appears before the request starts, and each outcome
                        // hides it after notifying the view.
                        view.showDialogLoading()
                        super.onStart()
                    }

                    override fun onSuccess(response: ArrayList<Any?>?) {
                        view.addOrEditCalendarSuccess()
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun createModel(): BaseModel {
        return BaseModel()
    }

}
