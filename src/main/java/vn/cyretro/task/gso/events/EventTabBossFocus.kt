package vn.cyretro.task.gso.events

/**
 * Event đặt focus vào tab boss
 *
 * @property bossID
 */
data class EventTabBossFocus(var bossID: String? = null)
