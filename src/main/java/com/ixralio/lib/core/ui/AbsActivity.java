/*
 * Base activity that fixes the order of setup steps and adds fragment-aware back handling, toolbar
 * lookup and navigation helpers. Its base context is wrapped by LocaleManager so the current
 * language applies. onCreate inflates the layout, binds views, captures the decor view, then runs
 * initArgs. If initArgs returns false, onInitArgsFailure is called and the toolbar, widget and
 * data steps are skipped. Titles and extras travel between activities in a bundle stored under
 * Config.INTENT_OBJ.
 */
package com.ixralio.lib.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.ixralio.lib.core.Config;
import com.ixralio.lib.core.R;
import com.ixralio.lib.core.manager.locale.LocaleManager;

import java.util.List;

public abstract class AbsActivity extends AppCompatActivity implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

  protected Toolbar mToolbar;
  protected TextView mToolbarTitle, mToolbarSubtitle,
      mToolbarFunctionText;
  protected ImageView mToolbarFunctionIcon;
  protected LinearLayout mToolbarFunctionLayout;

  protected View mDecorView;
  protected String mTitle = "";

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleManager.getInstance().attachBaseContext(newBase));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layId = getLayoutId();
    // A layout id of 0 means no content view is set here, so the binding and toolbar lookups that
    // follow find nothing in it.
    if (layId != 0) {
      setContentView(layId);
    }

    // Binding follows setContentView so that bound views resolve against the inflated layout.
    ButterKnife.bind(this);
    initWindow();

    // initArgs receives the saved-state bundle, not the intent extras.
    boolean isSuccess = initArgs(savedInstanceState);
    if (!isSuccess) {
      onInitArgsFailure(savedInstanceState);
      return;
    }

    initToolbar();
    initWidget();
    initData();
  }

  /**
   * 初始化参数
   *
   * @param bundle 参数
   * @return true:成功，false:失败
   */
  protected boolean initArgs(Bundle bundle) {
    return true;
  }

  /**
   * 初始化相关参数失败时候的回调
   *
   * @param bundle 参数
   */
  protected void onInitArgsFailure(Bundle bundle) {

  }

  protected abstract int getLayoutId();

  protected void initWidget() {

  }

  protected void initData() {

  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation goes through the same fragment-first back handling as the back key.
    onBackPressed();
    return super.onSupportNavigateUp();
  }

  @Override
  public void onBackPressed() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments.size() > 0) {
      // Fragments are asked in the manager's list order. The first AbsFragment that returns true
      // consumes the event, and the activity's default back action is skipped.
      for (Fragment fragment : fragments) {
        if (fragment instanceof AbsFragment) {
          if (((AbsFragment) fragment).onBackPressed()) {
            return;
          }
        }
      }
    }
    super.onBackPressed();
  }

  protected void initWindow() {
    mDecorView = getWindow().getDecorView();
  }

  protected void initToolbar() {
    // Each lookup yields null when the layout lacks that id, so subclasses must null-check these
    // fields.
    mToolbar = findViewById(R.id.toolbar);
    mToolbarTitle = findViewById(R.id.toolbar_title);
    mToolbarSubtitle = findViewById(R.id.toolbar_subtitle);
    mToolbarFunctionLayout = findViewById(R.id.toolbar_function_layout);
    mToolbarFunctionIcon = findViewById(R.id.toolbar_function_ic);
    mToolbarFunctionText = findViewById(R.id.toolbar_function_tv);

    initTitle();

    // A non-empty title in the layout wins and overwrites mTitle; otherwise the intent title is
    // shown. Example: layout text Settings with intent title Profile displays Settings and leaves
    // mTitle as Settings.
    if (mToolbarTitle != null) {
      String xmlTitle = mToolbarTitle.getText().toString();
      if (TextUtils.isEmpty(xmlTitle)) {
        mToolbarTitle.setText(mTitle);
      } else {
        mTitle = xmlTitle;
      }
    }
  }

  protected void initTitle() {
    Intent intent = getIntent();
    if (intent != null) {
      // Reads the bundle that toActivity stores under the same Config.INTENT_OBJ key.
      Bundle bundle = intent.getBundleExtra(Config.INTENT_OBJ);
      if (bundle != null) {
        // A missing title key gives an empty string, so mTitle does not become null here.
        mTitle = bundle.getString(Config.INTENT_TITLE, "");
      }
    }
  }

  /**
   * Empty hooks; they fire only after SoftKeyBoardListener.setListener is called with this
   * activity.
   */
  @Override
  public void onKeyBoardShow(int keyBroadHeight) {

  }

  @Override
  public void onKeyBoardHide(int keyBroadHeight) {

  }

  protected void toActivity(Class<? extends Activity> intentClz) {
    toActivity(-1, intentClz, null);
  }

  protected void toActivity(Class<? extends Activity> intentClz, Bundle bundle) {
    toActivity(-1, intentClz, bundle);
  }

  protected void toActivity(int requestCode, Class<? extends Activity> intentClz) {
    toActivity(requestCode, intentClz, null);
  }

  protected void toActivity(int requestCode, Class<? extends Activity> intentClz, Bundle bundle) {
    Intent intent = new Intent(this, intentClz);
    if (bundle != null) {
      intent.putExtra(Config.INTENT_OBJ, bundle);
    }
    // The shorter overloads pass a request code of -1, which behaves like startActivity, so
    // onActivityResult is not called for them.
    startActivityForResult(intent, requestCode);
  }

  protected void hiddenKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // 隐藏软键盘
      if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  protected Activity getActivity() {
    return this;
  }
}
