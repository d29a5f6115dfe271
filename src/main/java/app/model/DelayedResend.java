/*
 * When run, sends a device state request through CloudRpc for the listener's gateway, channel and
 * data[1], so data needs at least two entries.
 */
package app.model;

import app.cloud.CloudRpc;

public class DelayedResend implements Runnable {

	public final ResendListener listener;

	public DelayedResend(ResendListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		CloudRpc.INSTANCE.sendDeviceStateRequest(1, listener.device.gatewayId, listener.channel, listener.data[1], null, null);
	}
}
