package unnamed;

import sms.SmsService;

/**
 * Sends one payment SMS (service number, message text) on its own thread and tells the player
 * how it went.
 */
public final class PaymentSender implements Runnable {
	private String address;
	private String text;

	public final void send(String address, String text) {
		this.address = address;
		this.text = text;
		new Thread(this).start();
	}

	/**
	 * sent stays false when SmsService throws, so an exception shows the same notice as a failed
	 * send.
	 */
	public final void run() {
		boolean sent = false;
		try {
			sent = SmsService.send(this.address, this.text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Either notice stays up for 1000 ms.
		ScreenManager.getInstance().showNotice(sent ? "\u53d1\u9001\u6210\u529f" : "\u53d1\u9001\u5931\u8d25", 1000L);
	}
}
