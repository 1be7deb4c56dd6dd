/*
 * Base Fragment that forwards most lifecycle callbacks to the FragmentLifecycle singleton, logging
 * most of them under the tag RootFragment. Between onResume and onPause it registers skyListener
 * with NetworkManager. That listener routes site, login and network events either to
 * SkyStatusDispatcher or to empty hook methods that subclasses override. Permission results are
 * passed to PermissionDispatcher, and screen-size changes are pushed down through child fragments
 * of the same type.
 */
package app.res;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.log.LogHelper;
import app.net.NetworkManager;
import app.sky.listener.SkyStatusDispatcher;
import app.sky.listener.SkyStatusListener;
import app.net.state.NetState;
import app.core.res.common.CommonStringRes;
import app.handler.MessageListener;
import app.core.util.permission.PermissionDispatcher;
import app.core.util.permission.PermissionHelper;

import com.selmetix.init.component.FragmentLifecycle;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;

public class LifecycleFragment extends Fragment implements MessageListener {

  /**
   * Inside this anonymous class, this is the listener, not the fragment, so the dispatcher calls
   * receive the listener. The status callbacks reach the fragment through LifecycleFragment.this.
   * Site changes, first-login interrupts and network changes go to SkyStatusDispatcher, while
   * login and status callbacks go to the overridable hooks further down.
   */
  public SkyStatusListener skyListener = new SkyStatusListener() {
    @Override public void onSkySiteChanged(SkyServerBlock from, SkyServerBlock to) {
      SkyStatusDispatcher.notifySkySiteChanged(this, from, to);
    }

    // Returns the dispatcher's answer unchanged, so whatever it decides about interrupting the
    // first login is what the caller sees.
    @Override public boolean onInterruptFirstLoginCall(boolean ageResolve, int domainResolve) {
      return SkyStatusDispatcher.notifyInterruptFirstLogin(this, ageResolve, domainResolve);
    }

    @Override public void onSkyLoginResp(int retCode) {
        LifecycleFragment.this.onSkyLoginResp(retCode);
    }

    @Override public void onSpeedStatusChange(int status, String message) {
        LifecycleFragment.this.onSpeedStatusChange(status, message);
    }

    @Override public void onSkyStatusChange(int status, String message) {
       LifecycleFragment.this.onSkyStatusChange(status, message);
    }

    @Override public void onCosmosStatusChange(int status, String message) {
       LifecycleFragment.this.onCosmosStatusChange(status, message);
    }

    @Override public void onImSkyStatusChange(int status, String message) {
       LifecycleFragment.this.onImSkyStatusChange(status, message);
    }

    @Override public void onNetWorKStatusChange(NetState netState, int status, int type) {
      SkyStatusDispatcher.notifyNetworkStatus(this, netState, status, type);
    }
  };

  public LifecycleFragment() {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FragmentLifecycle.getInstance().onFragmentActivityCreated(getFragmentManager(), this, savedInstanceState);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // FragmentLifecycle sees the result first. Only when it returns false does the default
    // Fragment handling run, so returning true consumes the result.
    if (!FragmentLifecycle.getInstance().onFragmentActivityResult(getFragmentManager(), this, requestCode, resultCode,
      data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Empty here, so messages are ignored unless a subclass overrides this.
   */
  @Override public void handleMessage(@NonNull Message msg) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LogHelper.d("RootFragment", getClass().getSimpleName() + " onAttach");
    FragmentLifecycle.getInstance().onFragmentAttached(getFragmentManager(), this, context);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // Only logs the new width and height in dp before calling super. Unlike most callbacks here,
    // it is not forwarded to FragmentLifecycle.
    LogHelper.d("RootFragment",
      getClass().getSimpleName() + " onConfigurationChanged, " +newConfig.screenWidthDp+"-"+newConfig.screenHeightDp);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // FragmentLifecycle is notified before super.onCreate runs. Teardown callbacks such as
    // onPause, onDestroyView and onDetach notify it after super instead.
    FragmentLifecycle.getInstance().onFragmentCreated(getFragmentManager(), this, savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onDestroyView() {
    LogHelper.d("RootFragment", getClass().getSimpleName() + " onDestroyView");
    super.onDestroyView();
    FragmentLifecycle.getInstance().onFragmentViewDestroyed(getFragmentManager(), this);
  }

  @Override
  public void onDetach() {
    LogHelper.d("RootFragment", getClass().getSimpleName() + " onDetach");
    super.onDetach();
    FragmentLifecycle.getInstance().onFragmentDetached(getFragmentManager(), this);
    NetworkManager.getInstance().unregisterListener(skyListener);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onHiddenChanged");
    FragmentLifecycle.getInstance().onFragmentHiddenChanged(getFragmentManager(), this, hidden);
  }

  @Override
  public void onLowMemory() {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onLowMemory");
    super.onLowMemory();
    FragmentLifecycle.getInstance().onFragmentLowMemory(getFragmentManager(), this);
  }

  @Override
  public void onPause() {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onPause");
    super.onPause();
    FragmentLifecycle.getInstance().onFragmentPaused(getFragmentManager(), this);
      // Pairs with the registration in onResume, so skyListener stays registered only from
      // onResume until onPause.
      NetworkManager.getInstance().unregisterListener(skyListener);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Below SDK level 23 the results are re-checked permission by permission.
    if (PermissionHelper.getTargetSdkVersion(getContext()) < 23) {
      // The loop indexes grantResults by permission position, so grantResults must be at least as
      // long as permissions, and each entry is overwritten in place. Example: with target SDK 22
      // and permissions {CAMERA}, grantResults[0] becomes PERMISSION_GRANTED if hasPermission
      // reports true and PERMISSION_DENIED otherwise, whatever the system passed in.
      for (int i = 0; i < permissions.length; ++i)
        grantResults[i] = PermissionHelper.hasPermission(getContext(), permissions[i]) ? PackageManager.PERMISSION_GRANTED
            : PackageManager.PERMISSION_DENIED;
    }

    // The possibly rewritten results go to the shared PermissionDispatcher, and
    // super.onRequestPermissionsResult is not called.
    PermissionDispatcher.getInstance().onPermissionsResult(permissions, grantResults);

  }

  @Override
  public void onResume() {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onResume");
    super.onResume();
    FragmentLifecycle.getInstance().onFragmentResumed(getFragmentManager(), this);
      // Registered after FragmentLifecycle is notified, and again on every resume, since onPause
      // removes it each time.
      NetworkManager.getInstance().registerListener(skyListener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onSaveInstanceState");
    super.onSaveInstanceState(outState);
    FragmentLifecycle.getInstance().onFragmentSaveInstanceState(getFragmentManager(), this, outState);
  }

  @Override
  public void onStart() {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onStart");
    super.onStart();
    FragmentLifecycle.getInstance().onFragmentStarted(getFragmentManager(), this);
  }

  @Override
  public void onStop() {
    LogHelper.d("RootFragment",
        getClass().getSimpleName() + " onStop");
    super.onStop();
    FragmentLifecycle.getInstance().onFragmentStopped(getFragmentManager(), this);
  }

  /**
   * Empty hooks fed by skyListener while it is registered. Subclasses override the ones they need.
   */
  public void onSkyLoginResp(int retCode) {}

  public void onSpeedStatusChange(int status, String message) {}

  public void onSkyStatusChange(int status, String message) {}

  public void onImSkyStatusChange(int status, String message) {}

  public void onCosmosStatusChange(int status, String message) {}

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentLifecycle.getInstance().onFragmentViewCreated(getFragmentManager(), this, view, savedInstanceState);
    // Tags the root view with the fragment's view lifecycle owner.
    view.setTag(CommonStringRes.lifecycleflag, getViewLifecycleOwner());
  }

    public void notifyScreenSizeChange(){
        Logger.getInstance().logInfo("UIScreen",getClass().getSimpleName() + " onScreenSizeChange");
        // Recurses depth-first through child fragments. Only children that are LifecycleFragment
        // are notified, and the children of any other fragment type are not reached.
        for(Fragment f: getChildFragmentManager().getFragments()){
            if(f instanceof LifecycleFragment)
                ((LifecycleFragment)f).notifyScreenSizeChange();
        }
    }

}
