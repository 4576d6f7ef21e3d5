package vn.cyretro.task.gso.ui.main.add.group

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.task.GroupEntity

interface IGroupContract {

    interface IGroupView : IBaseView {

        fun getGroupsDone(listItem: ArrayList<GroupEntity>?)

    }

    interface IGroupPresenter : IBasePresenter {

        /**
         * api load danh sách nhóm, đánh dấu các nhóm đã chọn trước đó
         */
        fun getGroups(keyWord: String, pageIndex: Int, listSelectedBefore: ArrayList<GroupEntity> )

    }
}
