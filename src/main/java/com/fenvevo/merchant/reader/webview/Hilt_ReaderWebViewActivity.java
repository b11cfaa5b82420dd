/*
 * Base activity that gives ReaderWebViewActivity its Hilt component and its injection. The
 * constructor registers a context-available listener, and when the context arrives, inject() asks
 * the lazily built ActivityComponentManager for the component. It casts that component to
 * ReaderWebViewActivity_GeneratedInjector and injects the activity once. The same manager also
 * backs generatedComponent() and the wrapped ViewModel factory.
 */
package com.fenvevo.merchant.reader.webview;

import androidx.activity.contextaware.OnContextAvailableListener;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.base.common.ui.SumUpBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReaderWebViewActivity extends SumUpBaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the double-checked lock in componentManager() never hands another thread a
   * partly built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public Hilt_ReaderWebViewActivity() {
    _initHiltInternal();
  }

  public void inject() {
    if (!injected) {
      // Set before injecting, so a second context-available call or a direct inject() call skips
      // injection.
      injected = true;
      ((ReaderWebViewActivity_GeneratedInjector) generatedComponent()).injectReaderWebViewActivity(UnsafeCasts.<ReaderWebViewActivity>unsafeCast(this));
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the activity's usual factory so that ViewModels resolve through this activity's
    // component.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
