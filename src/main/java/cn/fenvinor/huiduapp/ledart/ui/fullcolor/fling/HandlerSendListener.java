/*
 * Forwards the send service's progress and failure callbacks to a Handler as Messages, so they are
 * handled on that Handler's thread. Each callback puts uuid and path (under the key "url") into a
 * Bundle, and progress messages also carry the progress value.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HandlerSendListener implements ThrowImageService.SendListener {
	private static final String logTag = "b";

	private Handler handler;

	public HandlerSendListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSendProgress(String uuid, String path, int progress) {
		Log.i(logTag, "onSendStateUpdate!!!");
		// The message is bound to the handler here, so sendToTarget needs no further routing;
		// receivers must tell the two kinds apart by what, 1 here and 2 for failures.
		Message msg = Message.obtain(handler, 1); // 1-> state

		Bundle data = new Bundle();
		data.putString("uuid", uuid);
		data.putString("url", path);
		data.putInt("progress", progress);

		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void onSendFailed(String uuid, String path) {
		Log.i(logTag, "onSendImageFailed!!!!");
		Message msg = Message.obtain(handler, 2);// 2 -> fail
		Bundle data = new Bundle();
		data.putString("uuid", uuid);
		data.putString("url", path);
		msg.setData(data);
		msg.sendToTarget();
	}
}
