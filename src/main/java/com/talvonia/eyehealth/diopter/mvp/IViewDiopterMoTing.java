/*
 * Marker view contract that adds nothing to IView.
 */
package com.talvonia.eyehealth.diopter.mvp;

import com.talvonia.common.base.mvp.IView;

public interface IViewDiopterMoTing extends IView {
}
