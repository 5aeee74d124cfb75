/*
 * Callback that receives a list of avatar property beans in one call.
 */
package com.obrelia.notifyavatar.free.listeners;

import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;

import java.util.List;

public interface AvatarPropertyBeanListListener {
    void avatarPropertiesBean(List<AvatarPropertiesBean> properties);
}
