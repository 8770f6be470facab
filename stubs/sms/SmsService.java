package sms;

/**
 * STAND-IN for the operator's SMS billing service, which this machine lacks. It sends nothing
 * and answers every payment message as unpaid. Only a test may set paid.
 */
public final class SmsService {
	public static boolean paid = false;

	/** Sends text to address; true when the payment went through. */
	public static boolean send(String address, String text) {
		return paid;
	}
}
