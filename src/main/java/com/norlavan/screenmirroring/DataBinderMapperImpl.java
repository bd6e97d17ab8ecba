/*
 * Chooses the binding class for an inflated layout: the two layouts handled here map to their
 * generated binding classes, and the root view's tag must match the layout's expected tag.
 */
package com.norlavan.screenmirroring;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norlavan.screenmirroring.databinding.FragmentNewMainBindingImpl;
import com.norlavan.screenmirroring.databinding.ItemConnBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any other layout gets null rather than an exception, so a caller can try another mapper.
    if (layoutId != R.layout.fragment_new_main && layoutId != R.layout.item_conn) {
      return null;
    }
    final Object tag = view.getTag();
    // The tag is written into the layout's root view, so a missing tag means the view was not
    // inflated from a data-binding layout.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (layoutId == R.layout.fragment_new_main) {
      if ("layout/fragment_new_main_0".equals(tag)) {
        return new FragmentNewMainBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_new_main is invalid. Received: " + tag);
    }
    if ("layout/item_conn_0".equals(tag)) {
      return new ItemConnBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for item_conn is invalid. Received: " + tag);
  }
}
