/*
 * Holds one connection's IP address as an observable value for binding.
 */
package com.norlavan.screenmirroring.main.viewModel;

import androidx.databinding.ObservableField;

public class ConnViewModel {
    public final ObservableField<String> connIp;

    public ConnViewModel(String ip) {
        connIp = new ObservableField<>(ip);
    }
}
