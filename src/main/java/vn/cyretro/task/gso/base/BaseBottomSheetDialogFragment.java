/*
 * Base bottom sheet that inflates the layout a subclass names in getLayoutId and passes the root
 * view to initView once it exists. mActivity is set on attach only when the host is a
 * BaseActivity. Subclasses add their subscriptions to compositeDisposable. That container is
 * disposed in onDestroy, and the EventBus registration is removed at the same time. show(manager)
 * uses the subclass's simple name as the fragment tag.
 */
package vn.cyretro.task.gso.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import vn.cyretro.task.gso.base.activitites.BaseActivity;
import vn.cyretro.task.gso.utils.GovCommon;

/**
 * Base cho các bottom sheet dialog
 * */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public BaseActivity<?> mActivity;

    /**
     * quản lý api call
     * */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // For any other host, mActivity stays null, so subclasses that use it must allow for that.
        if (context instanceof BaseActivity) mActivity = (BaseActivity<?>) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("CurrentScreen", getClass().getSimpleName());
        // attachToRoot is false because the dialog attaches the inflated view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // An exception from a subclass's initView goes to handleException instead of crashing,
            // so the sheet still shows with whatever was set up.
            initView(view);
        } catch (Exception e) {
            GovCommon.INSTANCE.handleException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, RxJava disposes anything later added to this container at once, so no api
        // result reaches the sheet after destroy.
        compositeDisposable.dispose();
        // Only subclasses that registered themselves are subscribers, so the check keeps
        // unregister limited to them.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Hiện dialog từ manager
     * */
    public void show(@NonNull FragmentManager manager) {
        // Every instance of the same subclass gets the same tag.
        super.show(manager, getClass().getSimpleName());
    }

    /**
     * layout id của dialog
     * */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * khởi tạo view
     * */
    public abstract void initView(@NonNull View rootView);
}
