/*
 * Handles the buttons of the employee-choice dialog on the add-calendar screen. Closing dismisses
 * the dialog; confirming a choice dismisses it, stores the chosen bosses on the fragment and
 * redraws the fragment's attendee area. More than one boss switches to a row of avatars, filled
 * here for two or three people and handed to the fragment's setListBossData for four or more, with
 * a "+N" counter beyond four. One boss switches to a single-user panel with avatar, position and
 * name, and only that path calls validateButtonSave. Every view lookup goes through
 * fragment.view!!, so the fragment's view must exist when the dialog reports.
 */
package vn.cyretro.task.gso.ui.main.calendar.addcalendar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.ui.main.calendar.addcalendar.dialog.DialogChooseEmployee
import vn.cyretro.task.gso.utils.GovCommon

/*
 * lắng nghe sự kiện từ button dialog choose employee
 */
class ChooseBossDialogListener(
    private val dialog: DialogChooseEmployee,
    private val fragment: AddNewCalendarFragment
) : DialogChooseEmployee.IOnClickViewListener {
    /**
     * method đóng dialog
     *
     */
    override fun onCloseDialog() {
        dialog.dismiss()
    }

    /**
     * method bắt sự kiện sau khi chọn xong thành viên cho cuộc họp
     *
     * @param listBossSelected lisr thành viên
     */
    override fun onSelectedBoss(listBossSelected: ArrayList<BossEntity>) {
        dialog.dismiss()
        // The fragment keeps this same list object, typed to allow null entries, and every read
        // below goes through it.
        fragment.mListBossSelected = listBossSelected as ArrayList<BossEntity?>
        if (listBossSelected.size > 1) {
            fragment.view!!.findViewById<LinearLayout>(R.id.llListBoss).visibility = View.VISIBLE
            fragment.view!!.findViewById<LinearLayout>(R.id.lnInfoUser).visibility = View.GONE
            // Each avatar id prefers misaid and falls back to userID when misaid is null.
            val idPerson1 = if (fragment.mListBossSelected[0]?.misaid != null) {
                fragment.mListBossSelected[0]?.misaid
            } else {
                fragment.mListBossSelected[0]?.userID
            }
            val idPerson2 = if (fragment.mListBossSelected[1]?.misaid != null) {
                fragment.mListBossSelected[1]?.misaid
            } else {
                fragment.mListBossSelected[1]?.userID
            }
            // người thứ ba có thể không có khi chỉ chọn hai người
            val idPerson3 = if (fragment.mListBossSelected.getOrNull(2)?.misaid != null) {
                fragment.mListBossSelected[2]?.misaid
            } else {
                fragment.mListBossSelected.getOrNull(2)?.userID
            }
            // Sizes 2 and 3 fill the first avatars here and hide the rest. Sizes 4 and above leave
            // the avatar row to setListBossData.
            when (listBossSelected.size) {
                2 -> {
                    fragment.view!!.findViewById<LinearLayout>(R.id.vViewMore).visibility = View.GONE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent).visibility = View.VISIBLE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent1).visibility = View.VISIBLE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent2).visibility = View.GONE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent3).visibility = View.GONE
                    // setTextAvatar returns the AvatarView, so the image load for the same id
                    // chains onto it. The colour comes from a Member built from that id alone.
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent).setTextAvatar(
                        idPerson1,
                        GovCommon.getUserAvatarColor(Member(userID = idPerson1), fragment.mActivity)
                    ).setAvatarFromId(idPerson1)
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent1).setTextAvatar(
                        idPerson2,
                        GovCommon.getUserAvatarColor(Member(userID = idPerson2), fragment.mActivity)
                    ).setAvatarFromId(idPerson2)
                }
                3 -> {
                    fragment.view!!.findViewById<LinearLayout>(R.id.vViewMore).visibility = View.GONE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent).visibility = View.VISIBLE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent1).visibility = View.VISIBLE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent2).visibility = View.VISIBLE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent3).visibility = View.GONE
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent).setTextAvatar(
                        idPerson1,
                        GovCommon.getUserAvatarColor(Member(userID = idPerson1), fragment.mActivity)
                    ).setAvatarFromId(idPerson1)
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent1).setTextAvatar(
                        idPerson2,
                        GovCommon.getUserAvatarColor(Member(userID = idPerson2), fragment.mActivity)
                    ).setAvatarFromId(idPerson2)
                    fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent2).setTextAvatar(
                        idPerson3,
                        GovCommon.getUserAvatarColor(Member(userID = idPerson3), fragment.mActivity)
                    ).setAvatarFromId(idPerson3)
                }
                4 -> {
                    fragment.view!!.findViewById<LinearLayout>(R.id.vViewMore).visibility = View.GONE
                    fragment.setListBossData()
                }
                else -> {
                    fragment.view!!.findViewById<LinearLayout>(R.id.vViewMore).visibility = View.VISIBLE
                    // The counter shows the people beyond the first four; e.g. seven selected
                    // gives "+3".
                    fragment.view!!.findViewById<TextView>(R.id.tvTotalViewMore).text =
                        "+" + (listBossSelected.size - 4)
                    fragment.setListBossData()
                }
            }

        } else {
            // Reached for a size of one or less. Index 0 is read below, so at least one boss must
            // be selected. This path uses userID only, not misaid.
            fragment.view!!.findViewById<LinearLayout>(R.id.llListBoss).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.lnInfoUser).visibility = View.VISIBLE
            fragment.view!!.findViewById<AvatarView>(R.id.ivAvatarIntent)
                .setTextAvatar(
                    fragment.mListBossSelected[0]?.userID,
                    GovCommon.getUserAvatarColor(Member(userID = fragment.mListBossSelected[0]?.userID), fragment.mActivity)
                ).setAvatarFromId(fragment.mListBossSelected[0]?.userID)
            fragment.view!!.findViewById<AppCompatTextView>(R.id.tvPosition).text =
                "" + fragment.mListBossSelected[0]?.jobTitleName + " - " + fragment.mListBossSelected[0]?.organizationUnitName
            fragment.view!!.findViewById<AppCompatTextView>(R.id.tvName).text =
                fragment.mListBossSelected[0]?.fullName
            // Called only in the single-boss path; the multi-boss branches above do not call it.
            fragment.validateButtonSave()
        }
    }

}
