package vn.cyretro.task.gso.entity.calendar

import java.util.ArrayList

class CalendarData {
        var PageData : ArrayList<CalendarEntity>?=null
        var Total : Int?=null
}
