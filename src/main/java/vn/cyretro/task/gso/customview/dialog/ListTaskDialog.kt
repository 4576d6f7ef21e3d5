/*
 * Builds a dialog that lists six fixed reminder times and checks the one matching chooseOption.
 * Tapping a row, or pressing back, hands a BottomSheetModel and its list index to consumer and
 * then dismisses. Callers set title, chooseOption and consumer before the view is built, because
 * initView reads them only once.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.dialog_list_task.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.adapter.BaseItemViewAdapter
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.BottomSheetModel
import vn.cyretro.task.gso.entity.EBottomSheetType
import vn.cyretro.task.gso.entity.ETypeCustom
import vn.cyretro.task.gso.utils.CommonEnums.TaskRemind
import vn.cyretro.task.gso.utils.GovCommon

// thời gian nhắc nhở
class ListTaskDialog : BaseDialogFragment() {

    /**
     * Created in initView. Since it is lateinit, reading it before initView runs throws.
     */
    private lateinit var adapter: BaseItemViewAdapter
    /**
     * Gets the chosen model and its index in listData. If it is null, a selection only dismisses
     * the dialog.
     */
    var consumer: ((BottomSheetModel, Int) -> Unit)? = null


    override fun initView(view: View) {
        try {
            // If the fragment has no context, the !! throws. The catch below absorbs it, so no
            // list is shown.
            adapter = context?.let {
                BaseItemViewAdapter(it) { bottomSheetModel: BottomSheetModel, i: Int ->
                    consumer?.invoke(
                        bottomSheetModel,
                        i
                    )
                    dismissAllowingStateLoss()
                }
            }!!
            tvTitle.text = title
            rcvData.layoutManager = LinearLayoutManager(context)
            rcvData.adapter = adapter
            // If chooseOption was never set, thirty minutes is preselected. Calling
            // setOptionSelected(null) instead stores five minutes, which is neither null nor zero,
            // so five minutes stays checked.
            if (chooseOption == null || chooseOption == 0)
                chooseOption = TaskRemind.THIRTY_MINUTES.key

            // A row is checked only when its key equals chooseOption. If chooseOption matches no
            // key, every row is left unchecked.
            val listData = arrayListOf(
                BottomSheetModel(
                    getString(TaskRemind.FIVE_MINUTES.value),
                    value = TaskRemind.FIVE_MINUTES.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.FIVE_MINUTES.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(TaskRemind.FIFTH_MINUTES.value),
                    value = TaskRemind.FIFTH_MINUTES.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.FIFTH_MINUTES.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(TaskRemind.THIRTY_MINUTES.value),
                    value = TaskRemind.THIRTY_MINUTES.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.THIRTY_MINUTES.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(TaskRemind.ONE_HOUR.value),
                    value = TaskRemind.ONE_HOUR.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.ONE_HOUR.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(TaskRemind.FOUR_HOURS.value),
                    value = TaskRemind.FOUR_HOURS.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.FOUR_HOURS.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                ),
                BottomSheetModel(
                    getString(TaskRemind.ONE_DAY.value),
                    value = TaskRemind.ONE_DAY.key,
                    isSelected = (chooseOption != null && chooseOption == TaskRemind.ONE_DAY.key),
                    type = EBottomSheetType.TEXT_WITH_CHECK.code,
                    projectType = ETypeCustom.PROJECT_STATE
                )
            )
            adapter.setItems(listData)

            // khi quay lại, trả về lựa chọn đang được chọn
            ivBack.setOnClickListener {
                GovCommon.disableView(it)
                // Back re-reports the row whose value equals chooseOption. If no row matches,
                // consumer is not called and the dialog just closes.
                listData.forEachIndexed { index, bottomSheetModel ->
                    if (bottomSheetModel.value == chooseOption) {
                        consumer?.invoke(bottomSheetModel, index)
                    }
                }
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any exception during setup goes to GovCommon.handleException, and the dialog stays
            // as far as it was built.
            GovCommon.handleException(e)
        }
    }

    var title = ""

    var chooseOption: Int? = null
    /**
     * Returns this so calls can be chained. A null key becomes five minutes, not the thirty-minute
     * fallback used in initView.
     */
    fun setOptionSelected(key: Int?): ListTaskDialog {
        this.chooseOption = key ?: TaskRemind.FIVE_MINUTES.key
        return this
    }

    /**
     * The var consumer already creates a JVM setter named setConsumer that takes the same function
     * type. This function would clash with it on the JVM, so it is renamed there for Java callers.
     */
    @JvmName("setConsumerChained")
    fun setConsumer(consumer: (BottomSheetModel, Int) -> Unit): ListTaskDialog {
        this.consumer = consumer
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_list_task
    }

    override fun getLayoutWidth(): Int {
        // Four fifths of the screen width; for example, a 1080 px screen gives 1080 * 4 / 5 = 864
        // px. Calling this while detached throws at context!!.
        return GovCommon.getScreenWidth(context!!) * 4 / 5
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
