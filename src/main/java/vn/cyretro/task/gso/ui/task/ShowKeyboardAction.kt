/*
 * Opens the soft keyboard on the edit text held by a task entity, if it has one.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class ShowKeyboardAction(private val entity: TaskDetailEntity) : () -> Unit {

    override fun invoke() {
        val editTextElement = entity.editText
        // Does nothing when the view is absent or not focusable.
        if (editTextElement != null && editTextElement.isFocusable) {
            KeyboardUtils.showKeyboardWithEditText(editTextElement)
        }
    }
}
