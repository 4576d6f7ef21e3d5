package vn.cyretro.task.gso.events

import vn.cyretro.task.gso.customview.bottomnavigation.ETabSelect

/**
 * Event đăng ký chọn vào 1 tab
 *
 */
class EventReselectTab(val typeTab : ETabSelect)
