/*
 * Reply of the setevent GET: event id, notification title and body, display text and a numeric
 * message type.
 */
package co.selrevo.network.model;

public class EventNotificationMessage
{
	public String eventId ;
	public String notificationTitle ;
	public String notificationBody ;
	public String displayMessage ;
	public Integer messageType;

	public enum Type
	{
		UNKNOWN, FRAUD, UNFRAUD, REFERRAL_PAYOUT
	}
}
