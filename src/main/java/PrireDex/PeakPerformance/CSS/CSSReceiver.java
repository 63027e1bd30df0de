/*
 * Subscribes one handler to a subject through the shared client proxy, and sends replies back
 * toward a message's sender. open must succeed before close or reply, since both use the proxy it
 * stores.
 */
package PrireDex.PeakPerformance.CSS;

public class CSSReceiver
{
	private String mySubject = "";
	
	private ICSSEvent cssEvent = null;
	private CSSClientProxy clientProxy = null;
	

    public void init()
    {
    }
    
	public void open(String p_subject, ICSSEvent p_cssEvent) throws CSSException
	{
		if (p_subject == null || p_subject.equals(""))
			throw new CSSException("Subject Name is incorrect", 0);
		
		// mySubject starts as "" and close sets it to null, so this rejects a second open only
		// while a handler is registered.
		if (mySubject != null && cssEvent != null)
			throw new CSSException("Already Opened, for reopen, close first", 0);

        
		this.mySubject = p_subject;
		clientProxy = CSSClientProxy.getClientProxy();
		
		// With a null handler, the subject and proxy are stored but nothing is registered.
		// Otherwise the connection is checked up to four times, 500 ms apart, about two seconds in
		// all, before the proxy is dropped and open fails.
		if(p_cssEvent != null)
		{
			int l_retryCount = 0;
			do
			{
				if(clientProxy.isConnected())
				{
					cssEvent = p_cssEvent;
					clientProxy.addReceiver(mySubject, cssEvent);
					return;
				}
				l_retryCount++;
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException ie)
				{
					// An interruption ends the wait at once and is wrapped with error code 1.
					throw new CSSException(ie, 1);
				}
				catch (Exception e) {
				}
			}
			while(l_retryCount != 4);
			clientProxy = null;
			throw new CSSException("Connection is not made. Please, retry to open again later.", 0);
		}
	}

	public void close() throws CSSException
	{
		clientProxy.removeReceiver(mySubject, cssEvent);
		
		clientProxy = null;
		cssEvent = null;
		mySubject = null;
	}
	
	public void reply(CSSMessage p_cssMessage) throws CSSException
	{
		String originName = "";
		String targetName = "";

		// Sends to the reply name when one is set, otherwise back to the origin; either way the
		// old destination becomes the origin. Example: dest A, origin B and no reply name give
		// dest B, origin A.
		if(!p_cssMessage.getReplyName().equals(""))
		{
			originName = p_cssMessage.getDestName();
			targetName = p_cssMessage.getReplyName();
			p_cssMessage.setDestName(targetName);
			p_cssMessage.setOriginName(originName);
		}
		else
		{
			if(p_cssMessage.getOriginName().equals(""))
				throw new CSSException("there is no destination subject", 0);
			
			originName = p_cssMessage.getDestName();
			targetName = p_cssMessage.getOriginName();
			p_cssMessage.setDestName(targetName);
			p_cssMessage.setOriginName(originName);
		}
		
		clientProxy.reply(p_cssMessage);
	}
}
