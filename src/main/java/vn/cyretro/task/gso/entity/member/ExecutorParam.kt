package vn.cyretro.task.gso.entity.member

data class ExecutorParam(
    var UseSp: Boolean = false,
    var PageSize: Int = SIZE,
    var PageIndex: Int = 1,
    var QuickSearch: QuickSearch = QuickSearch(),
    var CustomParam: CustomParam = CustomParam()
) {
    companion object {
        const val SIZE = 15;
        const val TASK_ID_DEFAULT = -1;
    }
}
