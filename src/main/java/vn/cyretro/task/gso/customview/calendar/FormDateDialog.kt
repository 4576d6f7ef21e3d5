/*
 * Shows a dialog where the user picks a single date or a start/end date range on a calendar,
 * optionally with start and end hours, and hands the result back through a callback. The caller
 * configures it through the chained setters, which store a JSON-made copy of the selection and the
 * mode flags. The caller then shows it, and initView reads that state to lay out the views.
 * Calendar taps, clear buttons and time dialogs all mutate the same currentSelected entity. Each
 * mutation is followed by setTextDate or setTextHour to redraw the labels. Tapping Finish checks
 * what the current ESelectDateType requires and then passes currentSelected and that type to the
 * consumer.
 */
package vn.cyretro.task.gso.customview.calendar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarViewApi
import com.archit.calendardaterangepicker.customviews.DateRangeMonthView
import com.archit.calendardaterangepicker.models.SelectionMode
import com.google.gson.Gson

import java.util.Calendar

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class FormDateDialog : BaseDialogFragment() {

    /**
     * Working copy that every listener edits; initView replaces a null value with a fresh entity,
     * so later code treats it as present.
     */
    private var currentSelected: RangeDateTimeEntity? = null
    /**
     * Receives the final selection and the mode in effect at that moment, which may differ from
     * the mode the caller set, because setTextDate and showOption can switch SINGLE_DATE to
     * START_END_DATE.
     */
    private var consumer: ((RangeDateTimeEntity?, ESelectDateType) -> Unit)? = null
    private var mTimeSelected: Int? = null
    private var isShowViewStartDate: Boolean = false
    private var isShowViewHour: Boolean = false
    /**
     * While true the dialog offers the single-date view with the option row; setTextDate sets it
     * false as soon as a start date exists.
     */
    var isOption: Boolean = true
    /**
     * Chooses which end a calendar tap edits: true writes endDate, false writes startDate;
     * setupView highlights the matching tab.
     */
    private var isChooseEndDate: Boolean = true
    private var selectDateType: ESelectDateType = ESelectDateType.SINGLE_DATE
    private var isEnableChooseHour: Boolean = true
    private var isEnableChooseStartDate: Boolean = false
    var title: String = ""
    override fun getLayoutId(): Int = R.layout.dialog_form_date

    /**
     * Integer math multiplies before dividing to keep precision, e.g. a 1080 px screen gives 1080
     * * 7 / 8 = 945 px.
     */
    override fun getLayoutWidth(): Int = GovCommon.getScreenWidth(requireContext()) * 7 / 8


    /**
     * Runs with the view already inflated, since every step uses requireView, which throws when no
     * view exists.
     */
    override fun initView(view: View) {
        setCanceledOnTouchOutside(false)
        // The mode is set on DateRangeMonthView itself, not on this calendar instance, so it is
        // reset here to single selection on every open.
        DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
        currentSelected = currentSelected ?: RangeDateTimeEntity()
        // Defaults the end date to now, so a new dialog opens with today marked and the end-date
        // check on Finish already passes.
        currentSelected?.endDate = currentSelected?.endDate ?: Calendar.getInstance()

        // Hour rows count as shown when either hour was preset on the incoming entity.
        isShowViewHour = (currentSelected?.isSelectStartHour() == true || currentSelected?.isSelectEndHour() == true)
        if (currentSelected?.startDate != null) {
            isShowViewStartDate = true
            // With a preset start date the calendar draws the full range; otherwise it marks only
            // the end date.
            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, currentSelected?.endDate)
        } else {
            isShowViewStartDate = false
            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.endDate, null)
        }
        if (this.isEnableChooseStartDate) {
            isShowViewStartDate = true
        }
        // setupView runs before setTextDate, so it uses the isShowViewStartDate value chosen just
        // above. setTextDate may then turn off isOption, which the option-row logic further down
        // reads.
        setupView()
        setTextDate()
        setTextHour()

        // Filter mode relabels the two tabs as from/to and hides the hour rows, the clear buttons
        // and the option row.
        if (this.selectDateType == ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE) {
            requireView().findViewById<TextView>(R.id.tvTitleStart).text = this.getString(R.string.from_date)
            requireView().findViewById<TextView>(R.id.tvEndDate).text = this.getString(R.string.to_date)
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).visibility = View.GONE
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).visibility = View.GONE
            requireView().findViewById<DateTimeView>(R.id.viewStartDate).setVisibleClear(View.INVISIBLE)
            requireView().findViewById<DateTimeView>(R.id.viewEndDate).setVisibleClear(View.INVISIBLE)
            requireView().findViewById<LinearLayout>(R.id.lnOption).visibility = View.GONE
        }
        // Calendar mode hides the start tab and labels the remaining tab from or to according to
        // isChooseFrom. The entity is non-null here because of the default assigned above.
        if (this.selectDateType == ESelectDateType.CALENDAR_DATE) {
            requireView().findViewById<TextView>(R.id.tvTitleStart).text = this.getString(R.string.from_date)
            if (currentSelected!!.isChooseFrom) {
                requireView().findViewById<TextView>(R.id.tvEndDate).text = this.getString(R.string.from_date)
            } else {
                requireView().findViewById<TextView>(R.id.tvEndDate).text = this.getString(R.string.to_date)
            }
            requireView().findViewById<LinearLayout>(R.id.lnStartDate).visibility = View.GONE
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).visibility = View.GONE
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).visibility = View.GONE
            requireView().findViewById<DateTimeView>(R.id.viewStartDate).setVisibleClear(View.INVISIBLE)
            requireView().findViewById<DateTimeView>(R.id.viewEndDate).setVisibleClear(View.INVISIBLE)
            requireView().findViewById<LinearLayout>(R.id.lnOption).visibility = View.GONE
        }
        requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setCalendarListener(object : DateRangeCalendarViewApi.CalendarListener {
            // Only the first tap of a selection is handled, and it is checked against the opposite
            // end. Example: start 10/05 while choosing the end date, and the user taps 08/05. The
            // tap is before the start, so endDate is cleared, the calendar shows only 10/05 and an
            // error toast appears.
            override fun onFirstDateSelected(date: Calendar) {
                if (isChooseEndDate) {
                    if (currentSelected?.startDate != null) {
                        if (date.before(currentSelected?.startDate!!)) {
                            DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
                            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, null)
                            currentSelected?.endDate = null
                            GovCommon.showToastError(requireContext(), getString(R.string.error_end_date_can_not_before_start_date), Toast.LENGTH_LONG)
                        } else {
                            currentSelected?.endDate = date
                            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, currentSelected?.endDate)
                        }
                    } else {
                        // With no start date, any tap is taken as the end date without an order
                        // check.
                        currentSelected?.endDate = date
                    }
                    setTextDate()
                } else {
                    // The start-date branch mirrors the end-date branch: a tap after the end date
                    // clears startDate and shows an error. The error text depends on whether the
                    // dialog is in filter mode.
                    if (currentSelected?.endDate != null) {
                        if (date.after(currentSelected?.endDate!!)) {
                            DateRangeMonthView.selectionMode = SelectionMode.MODE_SINGLE
                            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.endDate, null)
                            currentSelected?.startDate = null
                            GovCommon.showToastError(requireContext(), getString(if (selectDateType == ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE) R.string.error_from_date_more_than_to_date else R.string.error_start_date_can_not_after_end_date), Toast.LENGTH_LONG)
                        } else {
                            currentSelected?.startDate = date
                            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, currentSelected?.endDate)
                        }
                    } else {
                        currentSelected?.startDate = date
                    }
                    setTextDate()
                }
            }

            override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
            }
        })

        // Clearing the end date keeps the start date marked alone on the calendar; clearing the
        // start date below does the reverse.
        requireView().findViewById<DateTimeView>(R.id.viewEndDate).setConsumer {
            currentSelected?.endDate = null
            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, null)
        }
        requireView().findViewById<DateTimeView>(R.id.viewStartDate).setConsumer {
            currentSelected?.startDate = null
            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.endDate, null)
        }
        // Clearing an hour nulls both the hour and its minutes so the pair stays consistent.
        requireView().findViewById<DateTimeView>(R.id.viewStartHour).setConsumer {
            currentSelected?.startHour = null
            currentSelected?.startMinutes = null
        }
        requireView().findViewById<DateTimeView>(R.id.viewEndHour).setConsumer {
            currentSelected?.endHour = null
            currentSelected?.endMinutes = null
        }

        // Recomputed here so that it uses isOption after setTextDate has run. In filter and
        // calendar modes the row is INVISIBLE, so it keeps its space.
        requireView().findViewById<LinearLayout>(R.id.lnOption).visibility = if (isOption && this.selectDateType != ESelectDateType.LIST_TASK_FILTER_CUSTOM_DATE && this.selectDateType != ESelectDateType.CALENDAR_DATE)
            View.VISIBLE
        else View.INVISIBLE
        if (isOption) {
            requireView().findViewById<LinearLayout>(R.id.lnEndDate).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lnStartDate).visibility = View.VISIBLE
        }
        requireView().findViewById<DateRangeCalendarView>(R.id.calendar).apply {
            // Opens the calendar on the month of the end date, or the current month when none is
            // set.
            this.setCurrentMonth(currentSelected?.endDate ?: Calendar.getInstance())
        }
        initEvents()
    }

    /**
     * Wires the buttons; it is called once at the end of initView, after the selection state is
     * prepared.
     */
    private fun initEvents() {
        requireView().findViewById<TextView>(R.id.btnFinish).setOnClickListener {
            GovCommon.disableView(it)
            // Single-date mode returns the selection with no checks, even if the end date was
            // cleared.
            if (this.selectDateType == ESelectDateType.SINGLE_DATE) {
                consumer?.invoke(currentSelected, this.selectDateType)
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            // Every mode except calendar mode needs a start date; calendar mode only needs the end
            // date checked below.
            if (currentSelected?.startDate == null && this.selectDateType != ESelectDateType.CALENDAR_DATE) {
                GovCommon.showToastError(requireContext(), getString(R.string.error_not_select_start_date), Toast.LENGTH_LONG)
                return@setOnClickListener
            }
            if (currentSelected?.endDate == null) {
                GovCommon.showToastError(requireContext(), getString(R.string.error_not_select_end_date), Toast.LENGTH_LONG)
            } else {
                consumer?.invoke(currentSelected, this.selectDateType)
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.lnOption).setOnClickListener {
            GovCommon.disableView(it)
            showOption(it)
        }

        // Opening a time picker highlights the hour rows; the picker's dismiss listener restores
        // the date highlight.
        requireView().findViewById<DateTimeView>(R.id.viewEndHour).setOnClickListener {
            GovCommon.disableView(it)
            showEndTimeDialog()
            setBackgroundForDateView(true)
        }

        requireView().findViewById<DateTimeView>(R.id.viewStartHour).setOnClickListener {
            GovCommon.disableView(it)
            showStartTimeDialog()
            setBackgroundForDateView(true)
        }

        // Switching tabs only changes which end the next calendar tap writes; the stored dates are
        // left as they are.
        requireView().findViewById<LinearLayout>(R.id.lnEndDate).setOnClickListener {
            GovCommon.disableView(it)
            isChooseEndDate = true
            setupView()
        }
        requireView().findViewById<LinearLayout>(R.id.lnStartDate).setOnClickListener {
            GovCommon.disableView(it)
            isChooseEndDate = false
            setupView()
        }
        requireView().findViewById<AppCompatImageView>(R.id.tvCloseDialog).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Highlights one pair: true makes the hour views blue and the date views white, and false does
     * the opposite.
     */
    private fun setBackgroundForDateView(isTimeSelect: Boolean) {
        if (isTimeSelect) {
            requireView().findViewById<DateTimeView>(R.id.viewStartDate).setBackground(R.drawable.bg_white_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewEndDate).setBackground(R.drawable.bg_white_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).setBackground(R.drawable.bg_blue_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).setBackground(R.drawable.bg_blue_corner_8dp)
        } else {
            requireView().findViewById<DateTimeView>(R.id.viewStartDate).setBackground(R.drawable.bg_blue_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewEndDate).setBackground(R.drawable.bg_blue_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).setBackground(R.drawable.bg_white_corner_8dp)
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).setBackground(R.drawable.bg_white_corner_8dp)
        }
    }

    /**
     * The end date is always written, and an empty end date is passed to the formatter as null. A
     * non-null start date also switches the dialog to range mode, turning SINGLE_DATE into
     * START_END_DATE, which makes Finish require a start date.
     */
    private fun setTextDate() {
        requireView().findViewById<DateTimeView>(R.id.viewEndDate).setText(DateTimeUtil.convertDateToString(currentSelected?.endDate?.time, "dd/MM/yyyy"))
        if (currentSelected?.startDate != null) {
            requireView().findViewById<DateTimeView>(R.id.viewStartDate).setText(DateTimeUtil.convertDateToString(currentSelected?.startDate?.time, "dd/MM/yyyy"))
            isOption = false
            isShowViewStartDate = true
            if (selectDateType == ESelectDateType.SINGLE_DATE) selectDateType = ESelectDateType.START_END_DATE
        }
    }

    /**
     * Empty text is written when an hour is not selected, so a cleared hour does not leave its old
     * label.
     */
    private fun setTextHour() {
        if (currentSelected?.isSelectStartHour() == true) {
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).setText(DateTimeUtil.getTextHourFormat(currentSelected?.startHour, currentSelected?.startMinutes))
        } else
            requireView().findViewById<DateTimeView>(R.id.viewStartHour).setText("")
        if (currentSelected?.isSelectEndHour() == true) {
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).setText(DateTimeUtil.getTextHourFormat(currentSelected?.endHour, currentSelected?.endMinutes))
        } else
            requireView().findViewById<DateTimeView>(R.id.viewEndHour).setText("")
    }

    /**
     * Redraws the tab indicator, title colours and start/end panels for isChooseEndDate, and
     * resets the highlight to the date views. In the end-date branch the start panel is INVISIBLE,
     * which keeps its space, while the start-date branch hides the end panel with GONE.
     */
    private fun setupView() {
        setBackgroundForDateView(false)
        if (isChooseEndDate) {
            requireView().findViewById<View>(R.id.lineEndDate).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.lineStartDate).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnStart).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEnd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTitleStart).setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
            requireView().findViewById<TextView>(R.id.tvEndDate).setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
        } else {
            requireView().findViewById<View>(R.id.lineEndDate).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvTitleStart).setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlue))
            requireView().findViewById<TextView>(R.id.tvEndDate).setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack))
            requireView().findViewById<View>(R.id.lineStartDate).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnStart).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnEnd).visibility = View.GONE
        }
        // The start-date tab is shown only after a range is active, preset or turned on by option
        // or setEnableChooseStartDate.
        requireView().findViewById<LinearLayout>(R.id.lnStartDate).visibility = if (isShowViewStartDate) View.VISIBLE else View.GONE
    }

    /**
     * Opens a time picker preloaded with the current end hour and minute; picking writes both back
     * and refreshes the labels.
     */
    private fun showEndTimeDialog() {
        FormTimeDialog().setHour(currentSelected?.endHour).setMinute(currentSelected?.endMinutes).setConsumer { hour, minute ->
            currentSelected?.endHour = hour
            currentSelected?.endMinutes = minute
            setTextHour()
        }.setDismissListener {
            setBackgroundForDateView(false)
        }.show(childFragmentManager)
    }

    // Switches the dialog to start/end range selection
    private fun showOption(it: View) {
        // Puts the dialog into start-date editing. A missing start date is seeded from the end
        // date, so an end of 15/06 becomes the one-day range 15/06 to 15/06.
        try {
            isShowViewStartDate = true
            isChooseEndDate = false
            // Inside let, the lambda parameter shadows the method's view parameter it, so it here
            // is the entity.
            currentSelected?.let { it.startDate = it.startDate ?: it.endDate }
            requireView().findViewById<DateRangeCalendarView>(R.id.calendar).setSelectedDateRange(currentSelected?.startDate, currentSelected?.endDate)
            setTextDate()
            selectDateType = ESelectDateType.START_END_DATE
            setupView()
            requireView().findViewById<LinearLayout>(R.id.lnOption).visibility = View.INVISIBLE
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Same as the end-time picker, but for the start fields and with a start-hour title.
     */
    private fun showStartTimeDialog() {
        FormTimeDialog().setTitle(getString(R.string.start_hour)).setHour(currentSelected?.startHour).setMinute(currentSelected?.startMinutes).setConsumer { hour, minute ->
            currentSelected?.startHour = hour
            currentSelected?.startMinutes = minute
            setTextHour()
        }.setDismissListener {
            setBackgroundForDateView(false)
        }.show(childFragmentManager)
    }

    companion object {
        /**
         * Only stores timeSelected; the other settings come from the chained setters.
         */
        fun newInstance(timeSelected: Int? = null) =
            FormDateDialog().apply {
                this.mTimeSelected = timeSelected
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be called before the dialog is shown, because initView reads currentSelected. The round
     * trip yields a new object, so the dialog's edits do not touch the caller's instance. A null
     * or failing input leaves null, which initView replaces with an empty entity.
     */
    fun setCurrentTimeSelected(selected: RangeDateTimeEntity?): FormDateDialog {
        // Deep copy through JSON
        currentSelected = try {
            Gson().fromJson<RangeDateTimeEntity>(Gson().toJson(selected), RangeDateTimeEntity::class.java)
        } catch (e: Exception) {
            null
        }
        return this
    }

    /**
     * The setters return this so they can be chained, and each one only stores a flag that
     * initView or the Finish handler reads later.
     */
    fun setConsumer(consumer: (RangeDateTimeEntity?, ESelectDateType) -> Unit): FormDateDialog {
        this.consumer = consumer
        return this
    }

    fun setIsChooseEndDate(isChooseEndDate: Boolean): FormDateDialog {
        this.isChooseEndDate = isChooseEndDate
        return this
    }

    fun setSelectDateType(selectDateType: ESelectDateType): FormDateDialog {
        this.selectDateType = selectDateType
        return this
    }

    /**
     * When true, initView shows the start-date tab even without a preset start date.
     */
    fun setEnableChooseStartDate(isEnableChooseStartDate: Boolean): FormDateDialog {
        this.isEnableChooseStartDate = isEnableChooseStartDate
        return this
    }

    fun setEnableChooseHour(isEnableChooseHour: Boolean): FormDateDialog {
        this.isEnableChooseHour = isEnableChooseHour
        return this
    }
}
