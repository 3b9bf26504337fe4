/*
 * Methods a caller uses to push diopter results onto a screen and to ask the screen to act.
 * Results include pupil distance, left and right eye readings as single objects, Integer-keyed
 * entries or lists, and the Se texts. Actions include save and finish. The caller can also query
 * the isEyeTest and isShortModel flags.
 */
package com.talvonia.eyehealth.diopter.mvp;

import com.talvonia.common.base.mvp.IView;
import com.talvonia.device.analysize.entity.OlEyes;
import com.talvonia.device.analysize.entity.OrEyes;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDiopterScreen extends IView {
    void remindWillCheck3Times(String times);


    void setPd(String pd);
    boolean isEyeTest();
    void setValueForOal(OlEyes data);  //左眼数据


    void setValueForOar(OrEyes data); //右眼数据

    void setIsMinusCyl(boolean isMinusCyl); // 单位轴向数据 -cyl 显示


    void finishActivity();

    void saveInvalidDataReminder();

    /**
     * fromTcp tells the implementation whether these Integer-keyed entries arrived over TCP; the
     * right-eye variant takes the same flag.
     */
    void setValueForLeft(Set<Map.Entry<Integer, OlEyes>> data, boolean fromTcp);  // 左眼数据 map

    void setValueForRight(Set<Map.Entry<Integer, OrEyes>> data, boolean fromTcp);  // 右眼数据

    void setValueForLeftList(List<OlEyes> data);

    void setValueForRightList(List<OrEyes> data);

    void saveDiopterData();

    void setLeftSe(String data);

    void setRightSe(String data);

    boolean isShortModel();
}
