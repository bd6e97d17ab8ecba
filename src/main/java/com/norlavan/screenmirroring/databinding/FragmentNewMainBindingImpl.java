/*
 * Keeps the views of the main screen layout in step with a MainActivityViewModel that reports
 * property changes. setViewModel registers the model in observable slot 0, and each later property
 * notification arrives through onFieldChange and onChangeViewModel, which OR one bit into
 * mDirtyFlags and let the base class schedule a rebind. executeBindings then takes and clears
 * those bits, reads only the getters whose masks match, and writes the values into the start
 * button, the three mode radio buttons, the submit row and five text views. Every mask also
 * contains 0x1000, the bit invalidateAll writes, so a full invalidation refreshes every view.
 */
package com.norlavan.screenmirroring.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlavan.screenmirroring.BR;
import com.norlavan.screenmirroring.R;

public class FragmentNewMainBindingImpl extends FragmentNewMainBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids that carry no binding expression to slots 11 to 18 of the bindings array,
        // so mapBindings can place them there; slots 0 to 10 hold the views that do have bound
        // values.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txtPortInUse, 11);
        sViewsWithIds.put(R.id.layoutTextGuideLine, 12);
        sViewsWithIds.put(R.id.textGuideline, 13);
        sViewsWithIds.put(R.id.textGuide, 14);
        sViewsWithIds.put(R.id.editTextSubmit, 15);
        sViewsWithIds.put(R.id.btnSubmit, 16);
        sViewsWithIds.put(R.id.tutorialGroup, 17);
        sViewsWithIds.put(R.id.btnTutorial, 18);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Bound text views without an id: 5 shows the server address text and color, 6 the pin title
     * text and color, 7 the pin text and its visibility, 9 the resize text and color, and 10
     * (above) the connected clients text.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView9;
    // dirty flags
    private long mDirtyFlags = -1L;

    public FragmentNewMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sizes the bindings array at 19, so indices 0 to 18 cover both the bound views and the
        // id-only views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentNewMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count 1 gives one observable slot, used by the view model; each cast
        // must match the view type at that index and the order of the base constructor's
        // parameters, or construction fails with ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[18]
            , (android.widget.EditText) bindings[15]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the tags that mapBindings used to find the bound views, so they keep no binding
        // marker; setRootTag then associates the root view with this binding.
        this.btnStartStream.setTag(null);
        this.layoutMainView.setTag(null);
        this.layoutSubmit.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.radioDirect.setTag(null);
        this.radioMiracast.setTag(null);
        this.radioWebBrowser.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, so the first rebind sees 0x1000 and fills every
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing: 0x1000 is part of every mask in executeBindings, so
                // any single bits already pending are covered by it.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts at -1, all bits set, until the constructor's invalidateAll
            // replaces it with 0x1000.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any variable id other than viewModel returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((info.dvkr.screenstream.viewModel.MainActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable info.dvkr.screenstream.viewModel.MainActivityViewModel ViewModel) {
        // Moves the slot 0 listener onto the new model, dropping the one on the previous model, so
        // its property changes reach onFieldChange; a null model leaves the slot without a
        // listener.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every property mask, so a new model, or null, makes executeBindings
            // reread every getter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of running it now, after observers of this binding
        // have been told that viewModel changed.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, so any other slot id returns false and sets no bit.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((info.dvkr.screenstream.viewModel.MainActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(info.dvkr.screenstream.viewModel.MainActivityViewModel ViewModel, int fieldId) {
        // Property ids map to dirty bits. BR._all, the whole object, sets 0x1, which every mask
        // includes. Each other id sets one bit; for example, BR.streaming sets 0x2, which the
        // isStreaming masks 0x1007 and 0x1003 test.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.streaming) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.webmirror) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.serverAddressText) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.serverAddressColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.pinTitleText) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.pinTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.pinText) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.pinVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.resizeText) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.resizeTextColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.connectedClientsText) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // A property id not listed above sets no bit and returns false, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the same lock the setters use, so a change that arrives
        // while the views are being written sets a fresh bit for the next pass instead of being
        // wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model is null: isStreaming stays false, so the button
        // shows start_server with ic_start_server, the radio buttons stay enabled, the submit row
        // is GONE and the texts are set to null.
        java.lang.String viewModelResizeText = null;
        java.lang.String viewModelConnectedClientsText = null;
        boolean viewModelWebmirror = false;
        boolean viewModelIsStreaming = false;
        java.lang.String viewModelServerAddressText = null;
        java.lang.String viewModelPinTitleText = null;
        java.lang.String viewModelPinText = null;
        int viewModelResizeTextColor = 0;
        int viewModelServerAddressColor = 0;
        int viewModelPinVisibility = 0;
        boolean viewModelIsStreamingNot = false;
        int viewModelPinTitleColor = 0;
        java.lang.String btnStartStreamText = null;
        android.graphics.drawable.Drawable btnStartStreamDrawable = null;
        info.dvkr.screenstream.viewModel.MainActivityViewModel viewModel = mViewModel;

        // 0x1fff covers bits 0x1 through 0x1000; the isWebmirror read sits outside this block
        // because its bit 0x4000 is set inside it.
        if ((dirtyFlags & 0x1fffL) != 0) {


            if ((dirtyFlags & 0x1201L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.resizeText
                        viewModelResizeText = viewModel.getResizeText();
                    }
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.pinText
                        viewModelPinText = viewModel.getPinText();
                    }
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.serverAddressText
                        viewModelServerAddressText = viewModel.getServerAddressText();
                    }
            }
            if ((dirtyFlags & 0x1401L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.resizeTextColor
                        viewModelResizeTextColor = viewModel.getResizeTextColor();
                    }
            }
            if ((dirtyFlags & 0x1101L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.pinVisibility
                        viewModelPinVisibility = viewModel.getPinVisibility();
                    }
            }
            // 0x1007 adds the webmirror bit 0x4 to the streaming bit 0x2, because submit
            // visibility depends on both; 0x1003 leaves 0x4 out, since the button and radio
            // buttons depend only on isStreaming.
            if ((dirtyFlags & 0x1007L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isStreaming
                        viewModelIsStreaming = viewModel.isStreaming();
                    }
                // Bit 0x4000 is set only on this local copy and only when isStreaming is true, and
                // it alone gates the isWebmirror read below, so webmirror is read only in a pass
                // where streaming was true.
                if((dirtyFlags & 0x1007L) != 0) {
                    if(viewModelIsStreaming) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                // Example: a BR.streaming notification sets 0x2, which matches both 0x1007 and
                // 0x1003, so the button, radio buttons and submit row all update; a BR.webmirror
                // notification sets 0x4, which matches 0x1007 but not 0x1003, so only the submit
                // row changes.
                if((dirtyFlags & 0x1003L) != 0) {
                        // read !viewModel.isStreaming
                        viewModelIsStreamingNot = !viewModelIsStreaming;
                    if((dirtyFlags & 0x1003L) != 0) {
                        if(viewModelIsStreamingNot) {
                                dirtyFlags |= 0x40000L;
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x20000L;
                                dirtyFlags |= 0x80000L;
                        }
                    }
                        // read !viewModel.isStreaming ? @drawable/ic_start_server : @drawable/ic_stop
                        btnStartStreamDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(btnStartStream.getContext(), viewModelIsStreamingNot ? R.drawable.ic_start_server : R.drawable.ic_stop);
                        // read !viewModel.isStreaming ? @string/start_server : @string/stop_server
                        btnStartStreamText = viewModelIsStreamingNot ? btnStartStream.getResources().getString(R.string.start_server) : btnStartStream.getResources().getString(R.string.stop_server);
                }
            }
            if ((dirtyFlags & 0x1021L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.pinTitleText
                        viewModelPinTitleText = viewModel.getPinTitleText();
                    }
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.connectedClientsText
                        viewModelConnectedClientsText = viewModel.getConnectedClientsText();
                    }
            }
            if ((dirtyFlags & 0x1011L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.serverAddressColor
                        viewModelServerAddressColor = viewModel.getServerAddressColor();
                    }
            }
            if ((dirtyFlags & 0x1041L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.pinTitleColor
                        viewModelPinTitleColor = viewModel.getPinTitleColor();
                    }
            }
        }
        // When the model is null or isStreaming is false, viewModelWebmirror keeps its false
        // default.
        if ((dirtyFlags & 0x4000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isWebmirror
                    viewModelWebmirror = viewModel.isWebmirror();
                }
        }
        boolean viewModelIsStreamingViewModelWebmirrorBooleanFalse = false;
        int submitVisibility = 0;
        if ((dirtyFlags & 0x1007L) != 0) {

                // read viewModel.isStreaming ? viewModel.isWebmirror : false
                viewModelIsStreamingViewModelWebmirrorBooleanFalse = (viewModelIsStreaming) ? (viewModelWebmirror) : (false);
            if((dirtyFlags & 0x1007L) != 0) {
                if(viewModelIsStreamingViewModelWebmirrorBooleanFalse) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }

                // read (viewModel.isStreaming ? viewModel.isWebmirror : false) ? View.VISIBLE : View.GONE
                submitVisibility = (viewModelIsStreamingViewModelWebmirrorBooleanFalse) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x1003L) != 0) {

            // The radio buttons are enabled only while not streaming, and the button shows
            // stop_server with ic_stop while streaming, start_server with ic_start_server
            // otherwise.
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.btnStartStream, btnStartStreamDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnStartStream, btnStartStreamText);
            this.radioDirect.setEnabled(viewModelIsStreamingNot);
            this.radioMiracast.setEnabled(viewModelIsStreamingNot);
            this.radioWebBrowser.setEnabled(viewModelIsStreamingNot);
        }
        // Uses 0x1007 so that a webmirror change alone still updates the submit row.
        if ((dirtyFlags & 0x1007L) != 0) {

            this.layoutSubmit.setVisibility(submitVisibility);
        }
        // Each remaining write runs only when its own property bit, 0x1 or 0x1000 is set; for
        // example a BR.pinVisibility notification sets 0x100, which matches only 0x1101, so only
        // mboundView7's visibility changes.
        if ((dirtyFlags & 0x1801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, viewModelConnectedClientsText);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelServerAddressText);
        }
        // Text and color of the same view use separate masks, so a color change does not rewrite
        // the text.
        if ((dirtyFlags & 0x1011L) != 0) {

            this.mboundView5.setTextColor(viewModelServerAddressColor);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelPinTitleText);
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            this.mboundView6.setTextColor(viewModelPinTitleColor);
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelPinText);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            this.mboundView7.setVisibility(viewModelPinVisibility);
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, viewModelResizeText);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            this.mboundView9.setTextColor(viewModelResizeTextColor);
        }
    }
}
