/*
 * Keeps one shared registry of daemon-type and client-type events, each stored by unique key, plus
 * an index from subject string to the events listed under it. Every map has its own lock. Adding
 * to the key maps and to the subject index are separate calls. Replacing or removing an event also
 * takes it out of every subject list it names. Removal by event drops the key entry only when the
 * stored object is that same instance.
 */
package PrireDex.PeakPerformance.CSS.Daemon;

import PrireDex.PeakPerformance.CSS.CSSLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EventPoolManager
{
	/**
	 * Built when the class loads, and getInstance returns it, so all callers share the maps below.
	 */
	private static EventPoolManager poolManager = new EventPoolManager();
	public static EventPoolManager getInstance()
	{
		return poolManager;
	}
	
	/**
	 * Each of these two maps goes from an event's unique key to the event, and subjectEvent goes
	 * from a subject to an ArrayList of events with no repeats.
	 */
	private HashMap clientEvent = new HashMap();
	private HashMap daemonEvent = new HashMap();
	private HashMap subjectEvent = new HashMap();
	
	/**
	 * Each map is guarded by its own lock, so updates to one map do not wait on another.
	 */
	private Object lockSubjectEvent = new Object();
	private Object lockSubject = new Object();
	private Object lockClient = new Object();
	private Object lockDaemon = new Object();
	
	public String[] getDaemonEventKeyList()
	{
		String[] l_result = null;
		synchronized(lockDaemon)
		{
			// The array is sized and filled under the lock, so it matches the map at that moment;
			// later changes do not show in it.
			l_result = new String[daemonEvent.size()];
			l_result = (String[])daemonEvent.keySet().toArray(l_result);
		}
		return l_result;
	}
	
	public void addDaemonEvent(CSSDaemonEvent p_event)
	{
		switch(p_event.getEventType().getType())
		{
			// Event types other than daemon and client are ignored. An existing entry with the
			// same unique key is overwritten.
			case CSSDaemonEvent.DaemonEventType.CSSDAEMON_TYPE :
				synchronized(lockDaemon)
				{
					daemonEvent.put(p_event.getUniqueKey(), p_event);
				}
				break;
			case CSSDaemonEvent.DaemonEventType.CSSCLIENT_TYPE :
				synchronized(lockClient)
				{
					clientEvent.put(p_event.getUniqueKey(), p_event);
				}
				break;
		}
	}
	
	public boolean hasDaemonEvent(String p_uniqueKey)
	{
		synchronized(lockDaemon)
		{
			return daemonEvent.containsKey(p_uniqueKey);
		}
	}
	
	public CSSDaemonEvent getDaemonEvent(String p_uniqueKey)
	{
		synchronized(lockDaemon)
		{
			return (CSSDaemonEvent) daemonEvent.get(p_uniqueKey);
		}
	}	
	
	public void replaceDaemonEvent(CSSDaemonEvent p_event)
	{
		CSSDaemonEvent l_event = null;
		synchronized(lockDaemon)
		{
			// The read and the put happen under one lock, so no other event can be stored under
			// this key between them.
			l_event = (CSSDaemonEvent)daemonEvent.get(p_event.getUniqueKey());
			daemonEvent.put(p_event.getUniqueKey(), p_event);
		}
		if(l_event != null)
		{	
			CSSLog.writeToLog(EventPoolManager.class.getSimpleName(), "replaceDaemonEvent", "INFORM", "[" + l_event.getUniqueKey() + "] Current Daemon Event is replaced", (short)10);
			// The old event is closed and taken out of its subjects after the lock is released;
			// the new event is not added to any subject here.
			l_event.close();
			removeDaemonEventFromSubjectEvent(l_event);
		}
	}
	
	void removeDaemonEvent(CSSDaemonEvent p_event)
	{
		CSSDaemonEvent l_event = null;
		synchronized(lockDaemon)
		{
			l_event = (CSSDaemonEvent)daemonEvent.get(p_event.getUniqueKey());
			// Compares by identity: if another event has already taken this key, that entry stays,
			// but p_event is still taken out of its subjects.
			if(l_event == p_event)
				daemonEvent.remove(p_event.getUniqueKey());
		}
		removeDaemonEventFromSubjectEvent(p_event);
	}
	
	private void removeDaemonEventFromSubjectEvent(CSSDaemonEvent p_event)
	{
		ArrayList l_subjectList = p_event.getSubjectList();
		ArrayList l_list = null;
		synchronized(lockSubjectEvent)
		{
			// Each subject comes from the event's own list and is looked up in the index, and the
			// event is taken out of that subject's list.
			for(int i=0; i<l_subjectList.size(); i++)
			{
				l_list = (ArrayList)subjectEvent.get(l_subjectList.get(i));
				l_list.remove(p_event);
			}
		}
	}
	
	
	public boolean hasClientEvent(String p_uniqueKey)
	{
		synchronized(lockClient)
		{
			return clientEvent.containsKey(p_uniqueKey);
		}
	}
	
	public void addClientEvent(CSSDaemonEvent p_event)
	{
		synchronized(lockClient)
		{
			clientEvent.put(p_event.getUniqueKey(), p_event);
		}
	}
	
	public String[] getClientEventKeyList()
	{
		String[] l_result = null;
		synchronized(lockClient)
		{
			l_result = new String[clientEvent.size()];
			l_result = (String[])clientEvent.keySet().toArray(l_result);
		}
		return l_result;
	}
	
	public CSSDaemonEvent getClientEvent(String p_key)
	{
		CSSDaemonEvent l_event = null;
		synchronized(lockClient)
		{
			l_event = (CSSDaemonEvent)clientEvent.get(p_key);
		}
		return l_event;
	}
	
	private CSSDaemonEvent removeClientEvent(String p_key)
	{
		CSSDaemonEvent l_event = null;
		synchronized(lockClient)
		{
			l_event = (CSSDaemonEvent)clientEvent.get(p_key);
			clientEvent.remove(p_key);
		}
		return l_event;
	}
	
	private void removeClientEventFromSubjectEvent(CSSDaemonEvent p_event)
	{
		ArrayList l_subjectList = p_event.getSubjectList();
		ArrayList l_list = null;
		synchronized(lockSubjectEvent)
		{
			for(int i=0; i<l_subjectList.size(); i++)
			{
				l_list = (ArrayList)subjectEvent.get(l_subjectList.get(i));
				l_list.remove(p_event);
			}
		}
	}
	
	public void removeClientEvent(CSSDaemonEvent p_event)
	{
		// As with daemon events, a newer event stored under the same key stays.
		synchronized(lockClient)
		{
			// The nested call takes lockClient again, which is allowed because synchronized locks
			// are reentrant.
			if(clientEvent.get(p_event.getUniqueKey()) == p_event)
				removeClientEvent(p_event.getUniqueKey());
		}
		removeClientEventFromSubjectEvent(p_event);
	}
	
	
	void addSubjectEvent(String p_subject, CSSDaemonEvent p_event)
	{
		synchronized(lockSubjectEvent)
		{
			ArrayList l_list = (ArrayList)subjectEvent.get(p_subject);
			// The first event for a subject creates its list. After that, contains (which uses
			// equals) keeps an equal event from being added twice.
			if(l_list == null)
			{
				l_list = new ArrayList();
				subjectEvent.put(p_subject, l_list);
				l_list.add(p_event);
			}
			else if(!l_list.contains(p_event))
			{
				l_list.add(p_event);
			}
		}
	}
	
	/**
	 * Returns a copy, so the caller can go through it while events are added or removed.
	 */
	ArrayList getSubjectEvent(String p_subject)
	{
		synchronized(lockSubjectEvent)
		{
			ArrayList l_list = (ArrayList)subjectEvent.get(p_subject);
			return l_list == null ? null : new ArrayList(l_list);
		}
	}
}
