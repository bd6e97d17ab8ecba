/*
 * Data-binding class for the fragment_new_main layout. It exposes the layout's views as fields and
 * holds the MainActivityViewModel that the layout's expressions read. The inflate and bind
 * factories all end in ViewDataBinding's generic inflate or bind with this layout id. The concrete
 * subclass, FragmentNewMainBindingImpl, is the one DataBinderMapperImpl creates when the root
 * view's tag matches.
 */
package com.norlavan.screenmirroring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norlavan.screenmirroring.R;

import info.dvkr.screenstream.viewModel.MainActivityViewModel;

/**
 * The class is abstract; setViewModel and the binding of expressions to views live in the
 * generated Impl subclass.
 */
public abstract class FragmentNewMainBinding extends ViewDataBinding {
  @NonNull
  public final Button btnStartStream;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final Button btnTutorial;

  @NonNull
  public final EditText editTextSubmit;

  @NonNull
  public final LinearLayout layoutMainView;

  @NonNull
  public final LinearLayout layoutSubmit;

  @NonNull
  public final LinearLayout layoutTextGuideLine;

  @NonNull
  public final RadioButton radioDirect;

  @NonNull
  public final RadioButton radioMiracast;

  @NonNull
  public final RadioButton radioWebBrowser;

  @NonNull
  public final TextView textGuide;

  @NonNull
  public final TextView textGuideline;

  @NonNull
  public final LinearLayout tutorialGroup;

  @NonNull
  public final TextView txtPortInUse;

  /**
   * The view model the layout's expressions read. It is null until setViewModel is called, and
   * getViewModel returns it as is.
   */
  @Bindable
  protected MainActivityViewModel mViewModel;

  /**
   * The view fields are filled once here and never change. _localFieldCount tells the base class
   * how many observable values the layout watches.
   */
  protected FragmentNewMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnStartStream, Button btnSubmit, Button btnTutorial, EditText editTextSubmit,
      LinearLayout layoutMainView, LinearLayout layoutSubmit, LinearLayout layoutTextGuideLine,
      RadioButton radioDirect, RadioButton radioMiracast, RadioButton radioWebBrowser,
      TextView textGuide, TextView textGuideline, LinearLayout tutorialGroup, TextView txtPortInUse) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnStartStream = btnStartStream;
    this.btnSubmit = btnSubmit;
    this.btnTutorial = btnTutorial;
    this.editTextSubmit = editTextSubmit;
    this.layoutMainView = layoutMainView;
    this.layoutSubmit = layoutSubmit;
    this.layoutTextGuideLine = layoutTextGuideLine;
    this.radioDirect = radioDirect;
    this.radioMiracast = radioMiracast;
    this.radioWebBrowser = radioWebBrowser;
    this.textGuide = textGuide;
    this.textGuideline = textGuideline;
    this.tutorialGroup = tutorialGroup;
    this.txtPortInUse = txtPortInUse;
  }

  /**
   * The Impl stores the model in mViewModel and schedules the bindings to run again.
   */
  public abstract void setViewModel(@Nullable MainActivityViewModel viewModel);

  @Nullable
  public MainActivityViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * These overloads without a component use the app's default binding component.
   */
  @NonNull
  public static FragmentNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is inflated and its binding object created in one step, so the returned object's
    // fields already point to the inflated views.
    return ViewDataBinding.<FragmentNewMainBinding>inflateInternal(inflater, R.layout.fragment_new_main, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNewMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, attachToRoot is false and the caller adds the root view itself.
    return ViewDataBinding.<FragmentNewMainBinding>inflateInternal(inflater, R.layout.fragment_new_main, null, false, component);
  }

  /**
   * bind wraps a view that was already inflated from fragment_new_main.
   */
  public static FragmentNewMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The view's tag must be "layout/fragment_new_main_0", or DataBinderMapperImpl throws
    // IllegalArgumentException.
    return (FragmentNewMainBinding)bind(component, view, R.layout.fragment_new_main);
  }
}
