package vn.cyretro.task.gso.base.presenter;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import vn.cyretro.task.gso.base.model.BaseModel;
import vn.cyretro.task.gso.service.IApiService;
import vn.cyretro.task.gso.service.ServiceRetrofit;

/**
 * Presenter chung: giữ view, model, service gọi api và quản lý các observer
 * @param <V> lớp view
 * @param <M> lớp model
 * */
public abstract class BasePresenter<V extends IBaseView, M extends BaseModel> implements IBasePresenter {

    /**
     * context của màn hình, fragment gán khi tạo
     * */
    protected Context mContext;

    private final V mView;

    /**
     * quản lý api call
     * */
    private final CompositeDisposable mCompositeDisposable;

    /**
     * Service gọi api
     * */
    private final IApiService mApiService = ServiceRetrofit.INSTANCE.newInstance();

    private final M mModel;

    public BasePresenter(V view, CompositeDisposable compositeDisposable) {
        mView = view;
        mCompositeDisposable = compositeDisposable;
        mModel = createModel();
    }

    /**
     * khởi tạo model
     * */
    public abstract M createModel();

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    public IApiService getApiService() {
        return mApiService;
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
