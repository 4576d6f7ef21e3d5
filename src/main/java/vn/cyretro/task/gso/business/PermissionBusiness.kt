/*
 * Decides whether the user returned by GovCommon.getCacheUser() may perform each task action, by
 * comparing that user's userID with the role ids on a TaskDetailEntity. Most checks pass when the
 * user matches one of the listed roles. Otherwise they pass only if authorizedPerson is non-empty,
 * and on denial they show the you_not_permission toast through GovApplication.mInstance before
 * returning false. Calling a check only to probe permission therefore still shows the toast to the
 * user.
 */
package vn.cyretro.task.gso.business

import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon

object PermissionBusiness {

    /**
     * Passes for the owner or the assigner. For example, with ownerID "u1" and assignerID "u2",
     * userID "u2" passes at once, while userID "u3" passes only if authorizedPerson is non-empty.
     */
    fun hasAcceptAndCancelApproval(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        // Kotlin == on nullable strings means a null role id matches only a null userID.
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            // This is the fallback for users who have an authorizedPerson value: any non-null,
            // non-empty value grants the action whatever the task roles are.
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the same owner-or-assigner rule, fallback and denial toast as
     * hasAcceptAndCancelApproval.
     */
    fun hasAssigner(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Adds executorID to the role list, so the executor passes as well as the owner and assigner.
     */
    fun hasCombination(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID, task.executorID
        )

        // Any role match grants the action at once; the fallback and toast work as in the
        // owner-or-assigner checks.
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    fun hasCreateChildTask(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID, task.executorID
        )
        // Also matches when userID appears in any entry of getCombination(). A null list counts as
        // no match because of the == true comparison.
        val isCombination = task.getCombination()?.any { it.userID == GovCommon.getCacheUser().userID } == true

        return if (approvers.any { GovCommon.getCacheUser().userID == it } || isCombination) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    fun hasDeleteTask(task: TaskDetailEntity): Boolean {
        // Allowed directly only when the user is both owner and assigner
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        // all needs both ids to equal userID. With ownerID "u1" and assignerID "u2" no user passes
        // here, so the result depends only on authorizedPerson.
        return if (approvers.all { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasDueDate(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasEditDescription(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasEditTaskName(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasExecutor(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * The owner, assigner, executor or any combination member passes, the same set as
     * hasCreateChildTask.
     */
    fun hasForwardTask(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID, task.executorID
        )
        val isCombination = task.getCombination()?.any { it.userID == GovCommon.getCacheUser().userID } == true

        return if (approvers.any {
                GovCommon.getCacheUser().userID == it
            } || isCombination) {
            true
        } else {
            // The authorizedPerson fallback still applies, but a denied user gets false with no
            // toast, unlike the other fallback checks.
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()){
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasPriority(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * The executor, assigner or owner passes. The order of the list changes only which comparison
     * matches first, not the result.
     */
    fun hasProcessTask(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.executorID, task.assignerID, task.ownerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Only the executor passes. There is no authorizedPerson fallback, so every other user gets
     * the toast and false.
     */
    fun hasSendApproval(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.executorID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            GovCommon.showToastError(
                GovApplication.mInstance,
                GovApplication.mInstance.getString(R.string.you_not_permission)
            )
            false
        }
    }

    /**
     * Uses the owner-or-assigner rule with the authorizedPerson fallback and a toast on denial.
     */
    fun hasSendTask(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.ownerID, task.assignerID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            if (GovCommon.getCacheUser().authorizedPerson.isNullOrEmpty()) {
                GovCommon.showToastError(
                    GovApplication.mInstance,
                    GovApplication.mInstance.getString(R.string.you_not_permission)
                )
                false
            } else {
                true
            }
        }
    }

    /**
     * Uses the same executor-only rule as hasSendApproval, again with no authorizedPerson
     * fallback.
     */
    fun hasUndoApproval(task: TaskDetailEntity): Boolean {
        val approvers = listOf<String?>(
            task.executorID
        )
        return if (approvers.any { GovCommon.getCacheUser().userID == it }) {
            true
        } else {
            GovCommon.showToastError(
                GovApplication.mInstance,
                GovApplication.mInstance.getString(R.string.you_not_permission)
            )
            false
        }
    }

    /**
     * Ignores the task and always returns true, so this check never shows a toast.
     */
    fun hasWatchReason(task: TaskDetailEntity): Boolean {
        return true
    }

}
