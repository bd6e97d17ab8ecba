/*
 * Declares the binding type for the item_conn layout: it holds the ConnViewModel in mVm and offers
 * static inflate and bind factories that create a binding or attach one to an existing view
 * through ViewDataBinding. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take one explicitly.
 */
package com.norlavan.screenmirroring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norlavan.screenmirroring.R;
import com.norlavan.screenmirroring.main.viewModel.ConnViewModel;

public abstract class ItemConnBinding extends ViewDataBinding {
  /**
   * Set by setVm in the implementing class; getVm returns the last model set, or null before any
   * call.
   */
  @Bindable
  protected ConnViewModel mVm;

  protected ItemConnBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The implementation stores the model and schedules a rebind so the item text refreshes.
   */
  public abstract void setVm(@Nullable ConnViewModel vm);

  @Nullable
  public ConnViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ItemConnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemConnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_conn; with a null root or attachToRoot false, the new view is not
    // added to a parent.
    return ViewDataBinding.<ItemConnBinding>inflateInternal(inflater, R.layout.item_conn, root, attachToRoot, component);
  }

  @NonNull
  public static ItemConnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemConnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemConnBinding>inflateInternal(inflater, R.layout.item_conn, null, false, component);
  }

  public static ItemConnBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemConnBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to an existing view inflated from R.layout.item_conn and casts the result to this
    // type.
    return (ItemConnBinding)bind(component, view, R.layout.item_conn);
  }
}
