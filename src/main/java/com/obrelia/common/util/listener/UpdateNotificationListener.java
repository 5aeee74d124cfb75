/*
 * Callback handed an UpdateNotificationVO when an update check replies.
 */
package com.obrelia.common.util.listener;

import com.obrelia.common.util.vo.UpdateNotificationVO;

public interface UpdateNotificationListener {

	void responseReceived(UpdateNotificationVO updateInfo);
}
