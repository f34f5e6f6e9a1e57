/*
 * Base fragment mirroring AbsActivity. It caches the context and host activity from attach until
 * destroy, inflates getLayoutId without attaching to the container, and binds views with
 * ButterKnife. Once the view exists, it calls initArgs, initWidget and initData. The binding is
 * released in onDestroyView, matching the view's lifetime rather than the fragment's.
 * AbsActivity's back handling calls onBackPressed here, and returning true stops the activity from
 * going back.
 */
package com.ixralio.lib.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixralio.lib.core.Config;
import com.orhanobut.logger.Logger;

public abstract class AbsFragment extends Fragment implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
  protected Context mContext;
  protected FragmentActivity mActivity;
  protected Unbinder unbinder;
  protected View mRootView;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.mContext = context;
    this.mActivity = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(getLayoutId(), container, false);
    unbinder = ButterKnife.bind(this, mRootView);
    return mRootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initArgs gets the saved-state bundle, not getArguments, and unlike the activity's version it
    // cannot abort the later steps.
    initArgs(savedInstanceState);
    initWidget();
    initData();
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The view can be recreated while the fragment lives on, so unbinding here drops references to
    // the old view tree.
    unbinder.unbind();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.mActivity = null;
    this.mContext = null;
  }

  protected abstract int getLayoutId();

  protected void initArgs(Bundle bundle) {

  }

  protected void initWidget() {

  }

  protected void initData() {

  }

  @Override
  public void onKeyBoardShow(int keyBroadHeight) {

  }

  @Override
  public void onKeyBoardHide(int keyBroadHeight) {

  }

  protected void toActivity(int requestCode, Class<? extends Activity> intentClz) {
    toActivity(requestCode, intentClz, null);
  }

  protected void toActivity(int requestCode, Class<? extends Activity> intentClz, Bundle bundle) {
    Intent intent = new Intent(mContext, intentClz);
    if (bundle != null) {
      intent.putExtra(Config.INTENT_OBJ, bundle);
    }
    // Calling the fragment's own startActivityForResult routes the result back to this fragment's
    // onActivityResult.
    startActivityForResult(intent, requestCode);
  }

  protected void hiddenKeyBoard() {
    // mActivity is null before onAttach and after onDestroy.
    if (mActivity == null) {
      Logger.w("mActivity is null !");
      return;
    }
    InputMethodManager imm =
        (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // 隐藏软键盘
      if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null)
        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Return true to consume the back press; the default leaves it to the activity.
   */
  public boolean onBackPressed() {
    return false;
  }
}
