/*
 * View contract that hands out the ConnectService binder.
 */
package com.talvonia.eyehealth.main;

import com.talvonia.common.base.mvp.IView;

public interface IMain extends IView {
    ConnectService.ConnectBinder getConnectServiceBinder();
}
